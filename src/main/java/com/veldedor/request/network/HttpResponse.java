package com.veldedor.request.network;

import java.util.Map;

/**
 * What an HttpStack returns: status code, headers and the body decoded as UTF-8.
 */
public class HttpResponse {
    public final int statusCode;
    public final Map<String, String> headers;
    public final String body;

    public HttpResponse(int statusCode, Map<String, String> headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
