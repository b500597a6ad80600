package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.util.EncryptUtil;

/**
 * One text argument of a request; it reads as key=URL-encoded value. An argument without a value
 * is invalid and stays out of the request.
 */
public class HttpArg {

    public String Key;
    private String value;

    public HttpArg(String key, String value) {
        Key = key;
        this.value = value;
    }

    /**
     * Every argument is text: no request sends binary data.
     */
    public boolean getIsBinary() {
        return false;
    }

    public boolean getIsInvalid() {
        return Key == null || value == null;
    }

    @Override
    public String toString() {
        return Key + "=" + EncryptUtil.encodeToUrlEncodeString(value);
    }
}
