package com.veldedor.request.network;

import com.veldedor.request.base.Request;

import java.io.IOException;
import java.util.Map;

/**
 * An HTTP stack abstraction.
 * Interface handling all network operations through HTTP.
 */
public interface HttpStack {

    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request Request to process
     * @param additionalHeaders Extra headers to be added to the request
     * @return HttpResponse returned by the server
     * @throws IOException
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException;
}
