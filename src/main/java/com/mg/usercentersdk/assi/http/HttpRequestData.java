/*
 * Holds a request's target URL, headers and arguments, and turns them into a signed GET URL. The
 * constructor fixes the URL and creates empty header and argument collections. Callers fill those
 * collections through the getters, which return the live objects. CreateUri then keeps the
 * non-binary, valid arguments, appends a timestamp, rejects duplicate keys and adds a signature
 * computed by HttpSignature. From copies a request so the copy can be varied without touching the
 * source.
 */
package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.EncryptUtil;
import com.mg.usercentersdk.util.mix.CollectionUtil;
import com.mg.usercentersdk.util.mix.StringUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HttpRequestData {


    public String getUrl() {
        return _Url;
    }

    private String _Url;

    public LinkedHashMap<String, String> getHeaders() {
        return _Headers;
    }

    private LinkedHashMap<String, String> _Headers;

    public ArrayList<HttpArg> getHttpArgs() {
        return _HttpArgs;
    }

    private ArrayList<HttpArg> _HttpArgs;

    public HttpRequestData(String url) {
        if (StringUtil.isNullOrEmpty(url))
            throw new RuntimeException("url must not be null or an empty string.");
        _Headers = new LinkedHashMap<>();
        _HttpArgs = new ArrayList<HttpArg>();
        _Url = url;
    }

    /**
     * Throws on the first key seen twice, and a null list passes. The check scans a list, so its
     * cost grows with the square of the argument count.
     */
    private void ValidateHttpArgs(ArrayList<HttpArg> args) {
        if (args == null)
            return;

        ArrayList<String> keys = new ArrayList<String>();
        for (HttpArg item : args) {
            if (keys.contains(item.Key))
                throw new RuntimeException("A web request can not contains same key.");
            keys.add(item.Key);
        }
    }

    /**
     * Filter used by CreateUri: only arguments that are neither binary nor invalid go into the
     * query string.
     */
    CollectionUtil.Func<HttpArg, Boolean> createUriFunc = new CollectionUtil.Func<HttpArg, Boolean>() {
        @Override
        public Boolean apply(HttpArg arg) {
            return !arg.getIsBinary() && !arg.getIsInvalid();
        }
    };

    public URL CreateUri() {
        try {
            // Only plain text, valid arguments go into the query string
            ArrayList<HttpArg> txtArg = CollectionUtil.subArrayList(_HttpArgs, createUriFunc);
            // The "_" argument carries the current time in milliseconds, so each built URL differs
            // and the signature covers it; a caller-supplied "_" key makes the duplicate check
            // throw.
            txtArg.add(new HttpArg("_", String.valueOf(System.currentTimeMillis())));
            ValidateHttpArgs(txtArg);
            StringBuilder url = new StringBuilder(_Url);
            url.append("?");
            url.append(StringUtil.join("&", txtArg.toArray()));
            if (!url.toString().contains("&sign=")) {
                // The signing key is the app key followed by the base URL, so the same arguments
                // sign differently for each endpoint.
                String key = MGSdkPlatform.getInstance().getAppInfo().getAppKey() + _Url;
                HttpSignature signature = new HttpSignature(txtArg, key);
                String sign = signature.Sign();
                url.append("&sign=").append(EncryptUtil.encodeToUrlEncodeString(sign));
            }

            return new URL(url.toString());
        } catch (Exception ex) {
            // Any failure, from signing or from building a malformed URL, surfaces as an unchecked
            // exception.
            throw new RuntimeException(ex);
        }
    }

    public static HttpRequestData From(HttpRequestData data) {
        if (data == null)
            throw new RuntimeException("data must not be null.");

        // The copy gets new collections but shares the same HttpArg objects, so changing one of
        // those objects affects both requests.
        HttpRequestData newData = new HttpRequestData(data._Url);
        newData._HttpArgs.addAll(data._HttpArgs);
        newData._Headers.putAll(data._Headers);
        return newData;
    }
}
