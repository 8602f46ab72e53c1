/*
 * Sends GET and POST requests through a HurlStack on a pool of three daemon threads and delivers
 * every listener callback on the main thread through a Handler. The single instance is created
 * lazily by initXRequest, which getInstance also calls. send first posts onRequestPrepare, then
 * runs the exchange in the pool, turns a status outside 200–299 or an IOException into an
 * HttpException, and posts a second runnable that calls either onRequestFailed or the three
 * success callbacks. The Request that send returns is the same object handed to every callback.
 */
package com.veldedor.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldedor.request.base.Request;
import com.veldedor.request.config.DataType;
import com.veldedor.request.ex.RequestParams;
import com.veldedor.request.interfaces.OnRequestListener;
import com.veldedor.request.network.HttpException;
import com.veldedor.request.network.HttpResponse;
import com.veldedor.request.network.HttpStack;
import com.veldedor.request.network.HurlStack;
import com.veldedor.request.response.NetworkResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests on a small pool of background threads and hands every callback to the main
 * thread. No cache and no retries: each call reaches the server once.
 */
public class XRequest {
    /**
     * Written only inside the synchronized initXRequest; getInstance goes through that method too,
     * so two threads cannot create two instances.
     */
    private static XRequest sInstance;

    /**
     * One stack is shared by all pool threads; HurlStack's only field is a static constant, so
     * concurrent calls share no per-request state.
     */
    private final HttpStack mStack = new HurlStack();
    /**
     * At most three requests run at once and later ones wait in the executor's queue; daemon
     * threads do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "XRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Creates the instance on the first call only; later calls return without change, whatever
     * context they pass.
     */
    public static synchronized void initXRequest(Context context) {
        if (sInstance == null) {
            sInstance = new XRequest();
        }
    }

    /**
     * initXRequest never reads its argument, so passing null here is accepted.
     */
    public static XRequest getInstance() {
        initXRequest(null);
        return sInstance;
    }

    /**
     * The params travel on the Request, but HurlStack writes a body only for POST, so a GET must
     * carry its query in the url.
     */
    public Request<?> sendGet(Object tag, String url, RequestParams params, OnRequestListener<String> listener) {
        return send(new Request<String>(tag, Request.GET, url, params), listener);
    }

    public Request<?> sendPost(Object tag, String url, RequestParams params, OnRequestListener<String> listener) {
        return send(new Request<String>(tag, Request.POST, url, params), listener);
    }

    private Request<?> send(final Request<String> request, final OnRequestListener<String> listener) {
        // Both posts go to this one main-looper Handler without delay, so onRequestPrepare, posted
        // before the task starts, always runs before the result callbacks.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestPrepare(request);
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                HttpException error = null;
                try {
                    // Passing null adds no extra headers.
                    response = mStack.performRequest(request, null);
                    // Any status outside 200–299 fails with that code, for example 404 or even
                    // 304; the response body is then not passed to the listener.
                    if (response.statusCode < 200 || response.statusCode >= 300) {
                        error = new HttpException("服务器错误(" + response.statusCode + ")", response.statusCode);
                    }
                } catch (IOException e) {
                    // Connect or read timeouts (15 s in HurlStack), a malformed url and an
                    // unreachable host all end here with code -1.
                    error = new HttpException("网络异常，请检查网络", -1);
                }
                // Copied into final locals so the anonymous Runnable below can capture them.
                final HttpResponse result = response;
                final HttpException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure result may be null after an IOException, so returning here
                        // keeps the success path from reading it.
                        if (failure != null) {
                            listener.onRequestFailed(request, failure);
                            return;
                        }
                        // The boolean that onParseNetworkResponse returns is not read; onDone and
                        // onRequestFinish run after it in every success case.
                        listener.onParseNetworkResponse(request,
                                new NetworkResponse(result.statusCode, result.headers, result.body), result.body);
                        listener.onDone(request, result.headers, result.body, DataType.NETWORK_DATA);
                        listener.onRequestFinish(request, result.headers, result.body);
                    }
                });
            }
        });
        // Returned at once, before any callback has run.
        return request;
    }
}
