package com.veldedor.request.interfaces;

import com.veldedor.request.base.Request;
import com.veldedor.request.config.DataType;
import com.veldedor.request.network.HttpException;
import com.veldedor.request.response.NetworkResponse;

import java.io.File;
import java.util.Map;

/**
 * Request callbacks, all delivered on the main thread. XRequest calls onRequestPrepare, then
 * either onRequestFailed, or onParseNetworkResponse, onDone and onRequestFinish. It has no
 * upload, download progress, retry or cache, so the other callbacks are never called.
 */
public interface OnRequestListener<T> {
    void onRequestPrepare(Request<?> request);

    boolean onParseNetworkResponse(Request<?> request, NetworkResponse response, T data);

    void onRequestFailed(Request<?> request, HttpException error);

    void onDone(Request<?> request, Map<String, String> headers, T data, DataType dataType);

    void onRequestUploadProgress(Request<?> request, long currentBytesSent, long totalFileSize,
                                 int currentFileIndex, File currentFile);

    void onRequestDownloadProgress(Request<?> request, long currentBytesReceived, long totalFileSize);

    void onRequestFinish(Request<?> request, Map<String, String> headers, T data);

    void onRequestRetry(Request<?> request, int currentRetryCount, HttpException error);

    void onCacheDataLoadFinish(Request<?> request, Map<String, String> headers, T data);
}
