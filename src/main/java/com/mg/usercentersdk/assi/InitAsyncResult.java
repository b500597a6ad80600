/*
 * Result of the init request: it carries only the error and is completed when that error is null.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;

public class InitAsyncResult extends AsyncResult<Object> {

    public InitAsyncResult(AsyncError error) {
        super(error);
    }
}
