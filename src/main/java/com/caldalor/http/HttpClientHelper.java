package com.caldalor.http;

import android.content.Context;

import com.caldalor.api.ApiConfig;
import com.veldedor.request.network.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for worker threads. The String calls return the body (UTF-8), or null when
 * the status is not 200.
 */
public class HttpClientHelper {
    private static final int TIMEOUT_MS = 15000;

    /**
     * POST of the params as a form (application/x-www-form-urlencoded, UTF-8).
     */
    public static String getStringFromPost(Context context, String url, Map<String, String> params) throws IOException {
        HttpURLConnection conn = open(url);
        byte[] body = encodeParams(params).getBytes("UTF-8");
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readString(conn);
    }

    /**
     * GET with the params appended as a query string.
     */
    public static String getStringFromGet(Context context, String url, Map<String, String> params) throws IOException {
        return getStringFromGet(context, ApiConfig.setParam4get(url, params));
    }

    /**
     * GET of a full URL (query string already built).
     */
    public static String getStringFromGet(Context context, String url) throws IOException {
        return readString(open(url));
    }

    /**
     * GET of a full URL, returning the raw body; a status other than 200 throws IOException.
     */
    public static InputStream getStreamFromGet(Context context, String url) throws IOException {
        HttpURLConnection conn = open(url);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn.getInputStream();
    }

    /**
     * "k=v&k=v..." with keys and values URL-encoded in UTF-8; a null value is sent as "".
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        return conn;
    }

    private static String readString(HttpURLConnection conn) throws IOException {
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return HurlStack.read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
