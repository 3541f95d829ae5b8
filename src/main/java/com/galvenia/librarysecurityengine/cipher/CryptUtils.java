package com.galvenia.librarysecurityengine.cipher;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.galvenia.librarysecurityengine.SecurityEngineManager;
import com.galvenia.librarysecurityengine.SecuritySpUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Device-bound secrets: the device id, the HMAC key that authorises it, and checkFinger, which
 * turns a password into a key bound to this device (the account databases and the gesture).
 */
public class CryptUtils {

    /**
     * ANDROID_ID, kept in SecuritySpUtil the first time so it does not change later; a random id
     * when the system gives none.
     */
    public static String getDeviceId(Context context) {
        SecuritySpUtil sp = SecuritySpUtil.getInstance();
        String id = sp.getAndroidId();
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            sp.setAndroidId(id);
        }
        return id;
    }

    /** Bound to this app and device. */
    public static String getXauthKey() {
        Context context = SecurityEngineManager.context;
        return encryptHMAC(getDeviceId(context), context.getPackageName());
    }

    /** HMAC-SHA256 of data under key, as lower-case hex. */
    public static String encryptHMAC(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PBKDF2 of passwd and the device id. With jsonKey null a new salt is made and returned as
     * [derived, jsonKey]; with that jsonKey the same derived value comes back as [derived].
     */
    public static List<String> checkFinger(Context context, String passwd, String jsonKey) {
        List<String> result = new ArrayList<>();
        try {
            byte[] salt;
            if (jsonKey == null) {
                salt = new byte[16];
                new SecureRandom().nextBytes(salt);
            } else {
                salt = Base64.decode(new JSONObject(jsonKey).getString("salt"), Base64.NO_WRAP);
            }
            PBEKeySpec spec = new PBEKeySpec((passwd + getDeviceId(context)).toCharArray(), salt, 10000, 256);
            result.add(hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()));
            if (jsonKey == null) {
                result.add(new JSONObject().put("salt", Base64.encodeToString(salt, Base64.NO_WRAP)).toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
