/*
 * Carries an error as an immutable pair of code and message; instances come only from create, and
 * toString prints both fields.
 */
package com.fl.saas.config.exception;

/**
 * An error code with its message.
 */
public class YdError {
    public final int code;
    public final String msg;

    private YdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static YdError create(int code, String msg) {
        return new YdError(code, msg);
    }

    @Override
    public String toString() {
        return "YdError{code=" + code + ", msg=" + msg + "}";
    }
}
