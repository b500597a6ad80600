/*
 * Signs a request's arguments. They are joined with "&" in list order, passed with the key to
 * HMAC-SHA1, and the result is Base64 encoded. ValidateSign recomputes the same value to check a
 * given signature. Because of the join, argument order changes the result.
 */
package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.util.EncryptUtil;
import com.mg.usercentersdk.util.mix.StringUtil;

import java.util.ArrayList;

public class HttpSignature {

    private ArrayList<HttpArg> _Args;
    private String _Key = null;

    /**
     * Rejects null or empty arguments and a null or empty key, so Sign always has content and a
     * key to work with.
     */
    public HttpSignature(ArrayList<HttpArg> args, String key) {
        if (args == null) {
            throw new RuntimeException("args must not be null.");
        }
        if (args.isEmpty()) {
            throw new RuntimeException("args must not be empty.");
        }
        if (StringUtil.isNullOrEmpty(key)) {
            throw new RuntimeException("key must not be null or an empty string.");
        }
        _Args = args;
        _Key = key;
    }

    public String Sign() {
        return Sign(GetContent(), _Key);
    }

    private String GetContent() {
        return StringUtil.join("&", _Args.toArray());
    }

    /**
     * Uses HMAC-SHA1, then Base64. A failure is thrown, never turned into a signature.
     */
    private static String Sign(String content, String key) {
        String sign = null;
        try {
            sign = EncryptUtil.getSignature_HmacSHA1(content, key);
            sign = EncryptUtil.encodeToBase64String(sign);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return sign;
    }

    private final String Head = "MGSDK";

    public static Boolean ValidateSign(String sign, String content, String key) {
        // A null signature yields false rather than an exception, and any difference in content or
        // key yields false.
        return sign != null && sign.equals(Sign(content, key));
    }

}
