/*
 * Callback for creating a folder: onSuccess gets the new MailFolder, and onFail gets an error
 * code.
 */
package com.galvenia.maillibrary.listener;

import com.galvenia.maillibrary.model.entity.MailFolder;

public interface CreateMailFolderListener {
	public void onSuccess(MailFolder folder);

	public void onFail(int errorCode);
}
