/*
 * Callback that delivers a list of MailFolder objects on success, or an integer error code on
 * failure.
 */
package com.galvenia.maillibrary.listener;

import com.galvenia.maillibrary.model.entity.MailFolder;

import java.util.List;

public interface GetAllFoldersListener {

	public void onSuccess(List<MailFolder> folders);

	public void onFail(int errorCode);
}
