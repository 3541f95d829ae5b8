/*
 * Holds per-build channel settings. The static block switches on the compile-time CURRENT_CHANNEL
 * and fills the public static fields once, when the class initialises. Setting CURRENT_CHANNEL to
 * another CHANNEL_ constant selects that branch's values, and an unknown value takes the default
 * branch, whose values equal CHANNEL_MJY's. The fields are not final, so other code can overwrite
 * them later.
 */
package com.galvenia.maillibrary.utils;

public class ChannelUtil {
	public static final String IBC = "www.mail-server.example";
	public static final int CHANNEL_MJY = 100;
	public static final int CHANNEL_IGW = 101;
	public static final int CHANNEL_HTKG = 102;

	/**
	 * With CHANNEL_MJY, SPECIAL_MAIL_SUFFIX and KEYS_PREFIX are null, so any code reading them
	 * must handle null.
	 */
	public static final int CURRENT_CHANNEL = CHANNEL_MJY;

	public static String SPECIAL_MAIL_SUFFIX;
	public static boolean REINFORCE_AUTH;
	public static boolean QRCODE;
	public static boolean GESTURE_PROTECT;
	public static String DEFAULT_IBC;
	public static boolean NEED_KEYS;
	public static String KEYS_PREFIX;

	static {
		switch (CURRENT_CHANNEL) {
		case CHANNEL_MJY:
			SPECIAL_MAIL_SUFFIX = null;
			REINFORCE_AUTH = false;
			QRCODE = false;
			GESTURE_PROTECT = false;
			DEFAULT_IBC = "www.mail-server.example";
			NEED_KEYS = false;
			KEYS_PREFIX = null;
			break;
		case CHANNEL_IGW:
			SPECIAL_MAIL_SUFFIX = "@mail-domain.example";
			REINFORCE_AUTH = false;
			QRCODE = false;
			GESTURE_PROTECT = false;
			DEFAULT_IBC = "www.mail-server.example";
			NEED_KEYS = false;
			KEYS_PREFIX = null;
			break;
		case CHANNEL_HTKG:
			SPECIAL_MAIL_SUFFIX = "@partner-mail.example";
			REINFORCE_AUTH = true;
			QRCODE = true;
			GESTURE_PROTECT = true;
			// This is the only branch whose DEFAULT_IBC is a host:port pair rather than the bare
			// host name held in IBC.
			DEFAULT_IBC = "203.0.113.10:18445";
			NEED_KEYS = false;
			KEYS_PREFIX = "htcw.";
			break;
		default:
			SPECIAL_MAIL_SUFFIX = null;
			REINFORCE_AUTH = false;
			QRCODE = false;
			GESTURE_PROTECT = false;
			DEFAULT_IBC = "www.mail-server.example";
			NEED_KEYS = false;
			KEYS_PREFIX = null;
			break;
		}
	}
}
