/*
 * Reports download progress as current and maximum counts, then either the bytes or an error code.
 */
package com.galvenia.maillibrary.listener;

public interface DownloadAttachmentListener {
	public void onSuccess(byte[] data);

	public void onProgress(long current, long maximum);

	public void onFail(int errorCode);
}
