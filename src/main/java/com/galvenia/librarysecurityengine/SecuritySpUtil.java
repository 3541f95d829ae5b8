/*
 * Lazily created singleton that stores a few device-related strings in the SharedPreferences file
 * named sp_app through SPUtils: a Bluetooth address, a MAC address, display metrics, an Android id
 * and a display version. Each getter returns an empty string for a key that was never set.
 */
package com.galvenia.librarysecurityengine;

public class SecuritySpUtil {
    private SPUtils spUtils;
    private static final String KEY_BLUETOOTH = "bluetooth";
    private static final String KEY_MACADDRESS = "macaddress";
    private static final String KEY_DisplayMetrics = "display_metrics";
    private static final String KEY_ANDROIDID = "android_id";
    private static final String KEY_DISPLAYVERSION = "display_version";

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile SecuritySpUtil instance;

    private SecuritySpUtil() {
        // Reads SecurityEngineManager.context, so initLibrary must have run before the first
        // getInstance call; that context is kept for the singleton's whole life.
        spUtils = new SPUtils(SecurityEngineManager.context, "sp_app");
    }

    public static SecuritySpUtil getInstance() {
        if (null == instance) {
            synchronized (SecuritySpUtil.class) {
                if (instance == null) {
                    instance = new SecuritySpUtil();
                }
            }
        }
        return instance;
    }

    public void setBluetooth(String address) {
        spUtils.put(KEY_BLUETOOTH, address);
    }

    public String getBluetooth() {
        return spUtils.getString(KEY_BLUETOOTH, "");
    }

    public void setMacAddress(String address) {
        spUtils.put(KEY_MACADDRESS, address);
    }

    public String getMacAddress() {
        return spUtils.getString(KEY_MACADDRESS, "");
    }

    public void setDisplayMetrics(String displayMetrics) {
        spUtils.put(KEY_DisplayMetrics, displayMetrics);
    }

    public String getDisplayMetrics() {
        return spUtils.getString(KEY_DisplayMetrics, "");
    }

    public void setAndroidId(String androidId) {
        spUtils.put(KEY_ANDROIDID, androidId);
    }

    public String getAndroidId() {
        return spUtils.getString(KEY_ANDROIDID, "");
    }

    public void setKeyDisplayVersion(String displayVersion) {
        spUtils.put(KEY_DISPLAYVERSION, displayVersion);
    }

    public String getKeyDisplayVersion() {
        return spUtils.getString(KEY_DISPLAYVERSION, "");
    }
}
