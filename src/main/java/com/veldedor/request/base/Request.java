package com.veldedor.request.base;

import com.veldedor.request.ex.RequestParams;

/**
 * One request sent by XRequest: method, url, params and the caller's tag. T is the type of the
 * data handed to the listener.
 */
public class Request<T> {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private final Object tag;
    private final String method;
    private final String url;
    private final RequestParams params;

    public Request(Object tag, String method, String url, RequestParams params) {
        this.tag = tag;
        this.method = method;
        this.url = url;
        this.params = params;
    }

    public Object getTag() {
        return tag;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }
}
