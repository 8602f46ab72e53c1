/*
 * Holds the status, headers and body text of a successful answer; XRequest builds it from an
 * HttpResponse's fields and passes the same header map.
 */
package com.veldedor.request.response;

import java.util.Map;

/**
 * The network answer handed to onParseNetworkResponse.
 */
public class NetworkResponse {
    public final int statusCode;
    public final Map<String, String> headers;
    public final String data;

    public NetworkResponse(int statusCode, Map<String, String> headers, String data) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
    }
}
