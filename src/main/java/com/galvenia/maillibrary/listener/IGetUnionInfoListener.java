/*
 * onSuccess passes the result as a string, and onFail carries no error detail.
 */
package com.galvenia.maillibrary.listener;

/**
 * 获取Union分片私钥的监听器
 */
public interface IGetUnionInfoListener {
	public void onSuccess(String unionInfo);

	public void onFail();
}
