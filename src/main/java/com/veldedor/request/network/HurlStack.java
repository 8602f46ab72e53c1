/*
 * Performs one HTTP exchange per call over HttpURLConnection: it sets timeouts and turns caching
 * off, applies extra headers, writes the JSON body for a POST, then reads the status, the first
 * value of each header and the whole body as text. The connection is disconnected in a finally
 * block whether the exchange succeeds or throws. read drains any stream into a UTF-8 string and
 * closes it, and performRequest uses it for both the normal and the error stream.
 */
package com.veldedor.request.network;

import com.veldedor.request.base.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpStack over HttpURLConnection. A POST sends the RequestParams JSON as its body with
 * Content-Type application/json; charset=utf-8. Nothing is cached.
 */
public class HurlStack implements HttpStack {
    /**
     * Applied both to establishing the connection and to each wait for data while reading.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        // A malformed url throws before the try, so there is no connection to disconnect in that
        // case.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            // An unknown method name makes this throw a ProtocolException, which is an
            // IOException.
            conn.setRequestMethod(request.getMethod());
            if (additionalHeaders != null) {
                for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // With no params or a null JSON string the POST still goes out, with an empty body of
            // length 0.
            if (Request.POST.equals(request.getMethod())) {
                String json = request.getParams() == null ? null : request.getParams().getParams();
                byte[] body = (json == null ? "" : json).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // body.length counts bytes, not characters: two Chinese characters take 6 bytes in
                // UTF-8, so a fixed length taken from the String would be wrong.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Sends the request if it has not gone out yet and blocks until the status line
            // arrives.
            int code = conn.getResponseCode();
            // For 4xx and 5xx getInputStream throws, so the error stream is read instead; it can
            // be null when there is no body, which yields "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            Map<String, String> headers = new HashMap<String, String>();
            // The entry with a null key holds the status line and is skipped; for repeated headers
            // such as several Set-Cookie only the first value is kept.
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // The body is read here, before the finally block disconnects.
            return new HttpResponse(code, headers, in == null ? "" : read(in));
        } finally {
            conn.disconnect();
        }
    }

    /** The whole stream as UTF-8 text; closes it. */
    public static String read(InputStream in) throws IOException {
        // The finally block closes the stream even when a read fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding all bytes at once keeps a multibyte character that was split across two
            // 4096-byte reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
