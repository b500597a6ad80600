package com.mg.usercentersdk.assi.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The SDK's hold on a game's WebView: pages call into the SDK through an interface, and the SDK
 * runs script in the page.
 */
public class MgWebViewProxy {

    private final WebView webView;

    public MgWebViewProxy(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void addJavascriptInterface(Object object, String name) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Evaluates the script on the WebView's thread.
     */
    public void executeJS(final String js, final ValueCallback<String> callback) {
        new Handler(webView.getWebViewLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, callback);
            }
        });
    }
}
