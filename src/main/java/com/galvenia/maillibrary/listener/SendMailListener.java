/*
 * Callback for sending mail: onSuccess gets a byte array, and onFail gets an integer error code.
 */
package com.galvenia.maillibrary.listener;

public interface SendMailListener {
	public void onSuccess(byte[] data);

	public void onFail(int errorCode);
}
