package com.veldedor.request.network;

/**
 * A failed request: a message for the user and the HTTP status code (-1 when no answer came).
 */
public class HttpException extends Exception {
    private final int httpErrorCode;

    public HttpException(String msg, int code) {
        super(msg);
        this.httpErrorCode = code;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }
}
