package com.mg.usercentersdk.assi.http;

/**
 * A failed request or a refused reply: the message to show, the server's code and the cause.
 */
public class AsyncError {

    private final String message;
    private int errorCode;
    private final Exception exception;

    public AsyncError(String message) {
        this(message, 0, null);
    }

    public AsyncError(String message, int errorCode) {
        this(message, errorCode, null);
    }

    public AsyncError(String message, int errorCode, Exception exception) {
        this.message = message;
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
