/*
 * Callback that returns a mail's HTML body as a string, or an integer error code.
 */
package com.galvenia.maillibrary.listener;

public interface GetMailHtmlContentListener {
	public void onSuccess(String htmlStr);

	public void onFail(int errorCode);
}
