/*
 * Plain stand-in for com.velrolor.UnionTools of the vendor SDK: the engine's device id (a random id
 * kept under the engine's base path, so it stays the same) and a hex SHA-256.
 */
package com.velrolor;

import java.security.MessageDigest;

public class UnionTools {

    public static String getDeviceId() {
        try {
            return SecurityEngine.deviceId();
        } catch (SecurityEngineException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getSHA256StrJava(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
