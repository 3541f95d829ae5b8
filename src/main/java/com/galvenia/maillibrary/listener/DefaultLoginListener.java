/*
 * Gives empty bodies to three LoginListener callbacks, so subclasses only have to implement
 * onSuccess and onFail.
 */
package com.galvenia.maillibrary.listener;

public abstract class DefaultLoginListener implements LoginListener {

	@Override
	public void onFactorAuth(String factor) {

	}

	@Override
	public void onNoConfig() {

	}

	@Override
	public void onForceKey() {

	}

}
