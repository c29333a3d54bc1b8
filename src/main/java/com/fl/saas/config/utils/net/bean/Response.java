package com.fl.saas.config.utils.net.bean;

/**
 * The data a request delivered.
 */
public class Response<T> {
    /**
     * Holds whatever the request delivered. YdHttp puts the open body stream here.
     */
    private final T date;

    public Response(T date) {
        this.date = date;
    }

    public T getDate() {
        return date;
    }
}
