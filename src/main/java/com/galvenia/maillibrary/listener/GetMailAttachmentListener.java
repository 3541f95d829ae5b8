/*
 * Callbacks for fetching an attachment over IMAP: the fetch operation itself, progress counts, the
 * fetched bytes, or an error code.
 */
package com.galvenia.maillibrary.listener;

import com.libmailcore.IMAPFetchContentOperation;

public interface GetMailAttachmentListener {
	public void onProgress(long current, long maximum);

	/**
	 * 
	 * @param operation 可以取消
	 */
	public void onPrepare(IMAPFetchContentOperation operation);

	public void onFail(int errorCode);

	public void onSuccess(byte[] data);
}
