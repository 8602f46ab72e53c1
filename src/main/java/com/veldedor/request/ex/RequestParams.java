package com.veldedor.request.ex;

/**
 * Request parameters: the raw JSON body of a POST.
 */
public class RequestParams {
    private String json;

    /**
     * Sets the POST body (a JSON string).
     */
    public void putParams(String json) {
        this.json = json;
    }

    public String getParams() {
        return json;
    }
}
