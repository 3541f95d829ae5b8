package com.galvenia.maillibrary.listener;

/**
 * Folder update callback; both counts arrive as long values.
 */
public interface UpdateFolderInfoListener {
	/**
	 * 
	 * @param messageCount 信件数量
	 * @param unseenMessageCount 未读信件数量
	 */
	public void onSuccess(long messageCount, long unseenMessageCount);

	public void onFail(int errorCode);
}
