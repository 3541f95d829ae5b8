/*
 * Sets up the mail library and wraps a few security-engine calls. init records the shared context,
 * starts logging and the security engine, copies ICU data if needed, and hands its directory to
 * the native layer. The other methods query key status, run an auth request on a pooled thread and
 * report back through a listener, or pass passwords to CryptUtils.
 */
package com.galvenia.maillibrary;

import android.content.Context;

import com.libmailcore.MainThreadUtils;
import com.velrolor.Olym_UnionSign_SecurityEngine;
import com.galvenia.librarysecurityengine.SecurityEngineManager;
import com.galvenia.librarysecurityengine.ToastUtils;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;
import com.galvenia.maillibrary.listener.MailOperationListener;
import com.galvenia.maillibrary.manager.AccountManager;
import com.galvenia.maillibrary.utils.AssetsUtil;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.LogUtil;

import java.io.File;
import java.util.List;

public class MailLibManager {

	/**
	 * Set by init; getEncryptedPass and checkEncryptedPass read it, so init must run before either
	 * is called.
	 */
	public static Context context;
	public static void init(Context context, boolean isDebug) {
		LogUtil.init(context, isDebug);
		MailLibManager.context = context;
		SecurityEngineManager.initLibrary(context, null, 0, null);
		// copyIcu4cDat runs before SetupNative, so the ICU data file is in the files directory
		// before the native layer gets that path.
		MainThreadUtils.singleton().SetupNative(copyIcu4cDat(context));
	}

	/**
	 * Copies the ICU data file from assets into the files directory if it is missing.
	 * @return the files directory path
	 */
	private static String copyIcu4cDat(Context context) {
		String filePath = context.getFilesDir().getAbsolutePath();
		File icudt = new File(filePath, "icudt54l.dat");
		// The file is copied only when absent, so an existing copy is kept and never refreshed.
		if (!icudt.exists()) {
			AssetsUtil.writeFile(context, "icudt54l.dat");
		}
		return filePath;
	}

	/**
	 * 
	 * @param userName
	 * @return
	 * 	1：安全引擎登录 
	 * 	2：未找到证书 
	 * 	3:安全引擎未登录
	 */
	public static int getKeyStatus(String userName) {
		// Every branch below overwrites this 0. A key that is logged in gives KEY_STATUS_NORMAL, a
		// key that is not logged in gives KEY_STATUS_PRE, and no key gives KEY_STATUS_NULL.
		int status = 0;
		if (SecurityEngineManager.hasKey(userName)) {
			if (SecurityEngineManager.isLogined(userName)) {
				status = AccountManager.KEY_STATUS_NORMAL;
			} else {
				status = AccountManager.KEY_STATUS_PRE;
			}
		} else {
			status = AccountManager.KEY_STATUS_NULL;
		}
		LogUtil.i("---------getKeyStatus---- " + status);
		return status;
	}

	public static void doAuthAction(final String currentUser, final String jsonResponse, boolean union, 
			final MailOperationListener mailOperationListener) {
		// The listener is called on this pool thread, not the caller's thread.
		CachedThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.i("------是否是分片私钥 返回union---- " + union);
				String result = Olym_UnionSign_SecurityEngine.getInstance()
						.doAuthAction(currentUser, jsonResponse, union);
						LogUtil.i("------doAuthAction----- " + result);
				// A null result means success. Any non-null string is treated as an error message:
				// it is shown as a toast, and onFail always gets 0.
				if (result == null) {
					mailOperationListener.onSuccess();
				} else {
					mailOperationListener.onFail(0);
					ToastUtils.showShortToastSafe(result);
				}
			}
		});
	}

	/**
	 * Same check as checkEncryptedPass, but with no jsonKey.
	 */
	public static List<String> getEncryptedPass(String passwd) {
		return CryptUtils.checkFinger(context, passwd, null);
	}

	public static List<String> checkEncryptedPass(String passwd, String jsonKey) {
		return CryptUtils.checkFinger(context, passwd, jsonKey);
	}

}
