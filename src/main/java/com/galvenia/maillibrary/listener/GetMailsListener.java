/*
 * Callback that delivers fetched Mail objects as a list, or an integer error code on failure.
 */
package com.galvenia.maillibrary.listener;

import com.galvenia.maillibrary.model.entity.Mail;

import java.util.List;

public interface GetMailsListener {
	public void onSuccess(List<Mail> mails);

	public void onFail(int errorCode);
}
