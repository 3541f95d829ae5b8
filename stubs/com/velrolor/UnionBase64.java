/*
 * Plain stand-in for com.velrolor.UnionBase64 of the vendor SDK: Base64 of the first len bytes.
 */
package com.velrolor;

import android.util.Base64;

public class UnionBase64 {

    public static String encode(byte[] data, int len) {
        return Base64.encodeToString(data, 0, len, Base64.NO_WRAP);
    }
}
