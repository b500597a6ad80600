package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;

/**
 * The outcome of parsing a reply: completed when there is no error.
 */
public class AsyncResult<T> {

    private final AsyncError error;

    public AsyncResult(AsyncError error) {
        this.error = error;
    }

    public boolean getIsCompleted() {
        return error == null;
    }

    public String getErrorInfo() {
        return error == null ? null : error.getMessage();
    }
}
