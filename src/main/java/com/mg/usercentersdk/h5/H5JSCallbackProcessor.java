/*
 * Bridges a web page shown in a MgWebViewProxy to the SDK's login and payment flows. The
 * constructor picks one of two page protocols, and the no-argument constructor picks the UWP
 * style. addJavascriptInterface must run first: it creates the matching bridge object, registers
 * it under the name external and keeps the web view. Page calls then reach showLogin or
 * showPayment on h5JSCallbackMgSdk. The SDK's results come back through onLoginSuccess and
 * onPaymentResult, and only the UWP-style bridge turns them into JavaScript calls on the page.
 */
package com.mg.usercentersdk.h5;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mg.usercentersdk.assi.webview.MgWebViewProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5JSCallbackProcessor {

    /**
     * Receiver of page requests; while it is null, page calls are ignored, except that the H5
     * store call still parses its JSON first.
     */
    public IH5JSCallbackMgSdk h5JSCallbackMgSdk;

    public static int JS_INTERFACE_TYPE_UWP = 1;

    public static int JS_INTERFACE_TYPE_H5 = 2;

    /**
     * Chooses which bridge addJavascriptInterface creates; both constructors overwrite the initial
     * -1.
     */
    int jsInterfaceType = -1;

    IMgSdkJavascriptInterface mgSdkJavascriptInterface;


    public H5JSCallbackProcessor(int type) {
        jsInterfaceType = type;
    }

    public H5JSCallbackProcessor() {
        jsInterfaceType = JS_INTERFACE_TYPE_UWP;
    }

    MgWebViewProxy webview;

    public void addJavascriptInterface(MgWebViewProxy webview) {
        if (jsInterfaceType == JS_INTERFACE_TYPE_H5) {
            mgSdkJavascriptInterface = new H5AppWebviewMgSdkJavascriptInterface();
        } else if (jsInterfaceType == JS_INTERFACE_TYPE_UWP) {
            mgSdkJavascriptInterface = new H5AppWebviewMgSdkUWPJavascriptInterface();
        }
        webview.addJavascriptInterface(mgSdkJavascriptInterface, "external");
        this.webview = webview;
    }

    /**
     * Forwards to the bridge created in addJavascriptInterface, so calling this earlier throws a
     * NullPointerException.
     */
    public void onLoginSuccess(String account, String userId, String userLoginID) {
        mgSdkJavascriptInterface.onLoginSuccess(account, userId, userLoginID);
    }

    public void onPaymentResult(String digitalGoodsKey, String callbackId, String comment, String onlyMS) {
        mgSdkJavascriptInterface.onPaymentResult(digitalGoodsKey, callbackId, comment, onlyMS);
    }

    /**
     * Escapes a value for use inside a double-quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the escapes added for quotes and line breaks are
        // not doubled again; for example a"b becomes a\"b. A null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    interface IMgSdkJavascriptInterface {
        void onLoginSuccess(String account, String userId, String userLoginID);

        void onPaymentResult(String digitalGoodsKey, String callbackId, String comment, String onlyMS);
    }

    /**
     * 和H5 game页面进行交互回调接口
     */
    class H5AppWebviewMgSdkJavascriptInterface implements IMgSdkJavascriptInterface {

        @JavascriptInterface
        public void OpenMgLogin() {
            if (h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showLogin();
        }

        @JavascriptInterface
        public void OpenMgStore(String data) throws JSONException {
            JSONObject jsonObject = new JSONObject(data);
            String goodsKey = jsonObject.getString("goodsKey");
            String callbackId = jsonObject.getString("callback");
            String comment = jsonObject.getString("comment");

            try {
                comment = URLEncoder.encode(comment, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("H5JSCallbackProcessor", e.getMessage() + "\n" + e.getStackTrace());
            }

            if (h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showPayment(goodsKey, comment, callbackId);
        }

        /**
         * Empty for this protocol, so login and payment results are not passed back to the page.
         */
        @Override
        public void onLoginSuccess(String account, String userId, String userLoginID) {


        }

        @Override
        public void onPaymentResult(String digitalGoodsKey, String callbackId, String comment, String onlyMS) {

        }
    }

    class H5AppWebviewMgSdkUWPJavascriptInterface implements IMgSdkJavascriptInterface {

        @Override
        @JavascriptInterface
        public String toString() {
            return "H5AppWebviewMgSdkUWPJavascriptInterface";
        }

        @JavascriptInterface
        public void notify(String data) throws JSONException {
            if (h5JSCallbackMgSdk == null) return;

            if ("login".equals(data)) {//login
                h5JSCallbackMgSdk.showLogin();
                return;
            }

            if ("advertisement".equals(data)) {//广告
                return;
            }

            JSONObject jsonObject = new JSONObject(data);

            String goodsKey = jsonObject.getString("DigitalGoodsKey");
            String callbackId = jsonObject.getString("CallbackId");
            String comment = jsonObject.getString("Comment");

            try {
                comment = URLEncoder.encode(comment, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("H5JSCallbackProcessor", e.getMessage() + "\n" + e.getStackTrace());
            }
            h5JSCallbackMgSdk.showPayment(goodsKey, comment, callbackId);
        }

        @Override
        public void onLoginSuccess(String account, String userId, String userLoginID) {
            StringBuilder stringBuilder = new StringBuilder();
            // Builds a call such as MG_CallBack("u1","42","abc") with each value escaped, so a
            // quote in a value cannot end the string literal.
            stringBuilder.append("MG_CallBack(")
                    .append("\"").append(escapeJs(account)).append("\",")
                    .append("\"").append(escapeJs(userId)).append("\",")
                    .append("\"").append(escapeJs(userLoginID)).append("\"")
                    .append(")");
            // Runs on the web view saved by addJavascriptInterface, with no result callback
            // passed.
            webview.executeJS(stringBuilder.toString(), null);
        }

        @Override
        public void onPaymentResult(String digitalGoodsKey, String callbackId, String comment, String onlyMS) {
            StringBuilder stringBuilder = new StringBuilder();
            // Same pattern with four escaped arguments, in the order goods key, callback id,
            // comment, onlyMS.
            stringBuilder.append("MG_PayBack(")
                    .append("\"").append(escapeJs(digitalGoodsKey)).append("\",")
                    .append("\"").append(escapeJs(callbackId)).append("\",")
                    .append("\"").append(escapeJs(comment)).append("\",")
                    .append("\"").append(escapeJs(onlyMS)).append("\"")
                    .append(")");
            webview.executeJS(stringBuilder.toString(), null);
        }
    }
}
