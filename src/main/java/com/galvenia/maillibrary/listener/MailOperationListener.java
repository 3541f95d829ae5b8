package com.galvenia.maillibrary.listener;

/**
 * doAuthAction in MailLibManager always passes 0 to onFail.
 */
public interface MailOperationListener {

	/**
	 * 操作成功回调
	 */
	public void onSuccess();

	/**
	 * 操作失败回调
	 * 
	 * @param errorCode
	 */
	public void onFail(int errorCode);
}
