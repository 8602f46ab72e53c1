/*
 * Sends GET or POST requests through the shared XRequest instance and turns each reply into a
 * typed result for a registered listener. Subclasses build the URL and parameters, call startLoad
 * or startLoadPost, and supply paserJSON to map the reply text to T. A request raises OnStart when
 * it is prepared. On failure it then raises OnError; on completion it raises OnSucceed, parses the
 * reply on a background AsyncTask, and ends with OnEnd carrying the parsed value. The listener
 * field is read at each callback, so whichever listener is set when an event fires receives it.
 */
package com.caldalor.manager;

import android.os.AsyncTask;

import com.veldedor.request.XRequest;
import com.veldedor.request.base.Request;
import com.veldedor.request.config.DataType;
import com.veldedor.request.ex.RequestParams;
import com.veldedor.request.interfaces.OnRequestListener;
import com.veldedor.request.network.HttpException;
import com.veldedor.request.response.NetworkResponse;

import java.io.File;
import java.util.Map;

/**
 * 描述: 网络请求Manager类
 */
public abstract class AbstractWebLoadManager<T> {
    private static String ENCODING = "UTF-8";
    /**
     * Tag attached to every request this manager sends; it is the manager instance itself, so all
     * requests from one manager share a single tag.
     */
    private Object mRequestTag = this;
    /**
     * Read when each callback fires, not captured at send time; while it is null every
     * notification is skipped, but onDone still starts parsing.
     */
    private OnWebLoadListener<T> mOnWebLoadListener;

    /**
     * Called on the AsyncTask background thread with the raw reply text; any exception it throws
     * is caught in doInBackground and becomes a null result for OnEnd.
     */
    protected abstract T paserJSON(String str);

    /**
     * 获得请求接口方法
     */
    protected String getMethod() {
        // Derived from the runtime subclass, not this class: for example LoginManager gives
        // "loginmanager".
        return getClass().getSimpleName().toLowerCase();
    }


    /**
     * 设置网络请求监听器
     */
    public void setOnWebLoadListener(OnWebLoadListener<T> onWebLoadListener) {
        // Requests already sent report to whichever listener is set when their callbacks fire, not
        // the one set when they were started.
        mOnWebLoadListener = onWebLoadListener;
    }

    /**
     * 开始请求网络数据
     */
    public void startLoad(String url, RequestParams params) {
        /**
         * 发送网络请求
         * */
        XRequest.getInstance().sendGet(mRequestTag,
                url, params, new OnRequestListener<String>() {
                    // First event the listener sees for a request.
                    @Override
                    public void onRequestPrepare(Request<?> request) {
                        if (mOnWebLoadListener != null) {
                            mOnWebLoadListener.OnStart();
                        }
                    }

                    @Override
                    public boolean onParseNetworkResponse(Request<?> request,
                                                          NetworkResponse response, String data) {
                        return false;
                    }

                    // On failure only OnError is raised, with the exception message and HTTP code;
                    // no parsing runs and OnEnd is not called for this request.
                    @Override
                    public void onRequestFailed(Request<?> request, HttpException error) {
                        if (mOnWebLoadListener != null) {
                            mOnWebLoadListener.OnError(error.getMessage(),
                                    error.getHttpErrorCode());
                        }
                    }

                    // OnSucceed is raised before parsing starts, so the listener hears of success
                    // before the typed result exists; OnEnd follows later from JSONPaserTask.
                    @Override
                    public void onDone(Request<?> request, Map<String, String> header,
                                       String data, DataType dataType) {
                        if (mOnWebLoadListener != null) {
                            mOnWebLoadListener.OnSucceed();
                        }
                        startPaserJSON(data);
                    }

                    // The progress, finish, retry and cache callbacks below are left empty, so
                    // these events reach no listener.
                    @Override
                    public void onRequestUploadProgress(Request<?> request, long currentBytesSent,
                                                        long totalFileSize, int currentFileIndex, File currentFile) {
                        //文件上传

                    }

                    @Override
                    public void onRequestDownloadProgress(Request<?> request, long currentBytesReceived,
                                                          long totalFileSize) {

                    }

                    @Override
                    public void onRequestFinish(Request<?> request, Map<String, String> header,
                                                String data) {
                    }

                    @Override
                    public void onRequestRetry(Request<?> request, int currentRetryCount,
                                               HttpException error) {

                    }

                    @Override
                    public void onCacheDataLoadFinish(Request<?> request,
                                                      Map<String, String> header, String data) {

                    }
                });
    }

    /**
     * Same callback wiring as startLoad, but sent through sendPost; the shown subclasses pass a
     * serialized JSON object in params.
     */
    public void startLoadPost(String url, RequestParams params) {
        /**
         * 发送网络请求
         * */
        XRequest.getInstance().sendPost(mRequestTag,
                url, params, new OnRequestListener<String>() {
                    @Override
                    public void onRequestPrepare(Request<?> request) {
                        if (mOnWebLoadListener != null) {
                            mOnWebLoadListener.OnStart();
                        }
                    }

                    @Override
                    public boolean onParseNetworkResponse(Request<?> request,
                                                          NetworkResponse response, String data) {
                        return false;
                    }

                    @Override
                    public void onRequestFailed(Request<?> request, HttpException error) {
                        if (mOnWebLoadListener != null) {
                            mOnWebLoadListener.OnError(error.getMessage(),
                                    error.getHttpErrorCode());
                        }
                    }

                    @Override
                    public void onDone(Request<?> request, Map<String, String> header,
                                       String data, DataType dataType) {
                        if (mOnWebLoadListener != null) {
                            mOnWebLoadListener.OnSucceed();
                        }
                        startPaserJSON(data);
                    }

                    @Override
                    public void onRequestUploadProgress(Request<?> request, long currentBytesSent,
                                                        long totalFileSize, int currentFileIndex, File currentFile) {
                        //文件上传

                    }

                    @Override
                    public void onRequestDownloadProgress(Request<?> request, long currentBytesReceived,
                                                          long totalFileSize) {

                    }

                    @Override
                    public void onRequestFinish(Request<?> request, Map<String, String> header,
                                                String data) {
                    }

                    @Override
                    public void onRequestRetry(Request<?> request, int currentRetryCount,
                                               HttpException error) {

                    }

                    @Override
                    public void onCacheDataLoadFinish(Request<?> request,
                                                      Map<String, String> header, String data) {

                    }
                });
    }


    /**
     * 使用线程异步解析JSON数据
     */
    private void startPaserJSON(String str) {
        // A new task is created for each reply because an AsyncTask instance can be executed only
        // once.
        JSONPaserTask task = new JSONPaserTask();
        task.execute(str);
    }

    /**
     * 监听器
     */
    public interface OnWebLoadListener<T> {
        void OnStart();

        void OnSucceed();

        /**
         * statusCode is the value of HttpException.getHttpErrorCode for the failed request.
         */
        void OnError(String msg, int statusCode);

        /**
         * Receives null when the reply was empty, when paserJSON threw, or when the subclass
         * returned null.
         */
        void OnEnd(T result);
    }

    /**
     * JSON异步解析类
     */
    class JSONPaserTask extends AsyncTask<String, Void, T> {

        @Override
        protected T doInBackground(String... params) {
            // Stays null if paserJSON throws, so a malformed reply reaches OnEnd as null instead
            // of ending the background work with an exception.
            T result = null;
            try {
                result = paserJSON(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(T result) {
            super.onPostExecute(result);
            // onPostExecute runs on the Android main thread, so OnEnd may update views directly.
            if (mOnWebLoadListener != null) {
                mOnWebLoadListener.OnEnd(result);
            }
        }

    }

}
