/*
 * Plain stand-in for com.velrolor.UnionRequest of the vendor SDK: an HTTP(S) GET, or a POST with a
 * JSON body, through HttpURLConnection. Any failure (refused connection, error status) returns null.
 */
package com.velrolor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnionRequest {

    public static String doGET(String url) {
        return request(url, null);
    }

    public static String doPOST(String url, String json) {
        return request(url, json);
    }

    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(SecurityEngine.readAll(in), "UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
