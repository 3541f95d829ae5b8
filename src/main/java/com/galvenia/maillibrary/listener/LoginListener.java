package com.galvenia.maillibrary.listener;

/**
 * Login outcome callbacks: success, failure with a code, a factor string, missing configuration,
 * and a forced-key case.
 */
public interface LoginListener {
	public void onSuccess();

	public void onFail(int error);

	public void onFactorAuth(String factor);

	/**
	 * 没有配置信息
	 */
	public void onNoConfig();

	public void onForceKey();
}
