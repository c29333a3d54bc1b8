package com.fl.saas.config.utils.net;

import com.fl.saas.config.utils.net.bean.Response;

/**
 * Receives the result of a request: the response, or a failure code with its message.
 */
public interface IJsonDataTrans<T> {
    /**
     * YdHttp.getFile calls one of these per request, on its background thread.
     */
    void onSuccess(Response<T> response);

    void onFailure(int code, String msg);
}
