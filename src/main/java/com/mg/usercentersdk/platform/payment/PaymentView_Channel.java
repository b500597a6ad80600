/*
 * Hosts a JavaScript-enabled WebView with an "external" bridge. The page's notify call is moved
 * onto the UI thread and counts as a success only when the message starts with "success". The
 * outcome goes to the game's pay listener, if one is set, and isSendPaymentResult is raised in
 * either case. The host activity has to forward its resume, pause and destroy calls, which are
 * passed on to the WebView.
 */
package com.mg.usercentersdk.platform.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;

/**
 * 支付渠道页面: the store page of one pay channel, in a WebView. The page reports the payment's
 * result through external.notify("success,…") or any other message for a failure.
 */
public class PaymentView_Channel extends FrameLayout {

    /**
     * Raised by OnScriptNotify and never cleared in this class, so it stays true after the first
     * reported result.
     */
    public boolean isSendPaymentResult = false;

    private final Activity mActivity;
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public PaymentView_Channel(Activity activity) {
        super(activity);
        mActivity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page navigates to inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Object() {
            // Bridge methods are called on a WebView background thread, so the result is posted to
            // the UI thread before it reaches the listener.
            @JavascriptInterface
            public void notify(final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The prefix match is case-sensitive. For example, "success,42" counts as
                        // a success, while "Success" or "failed" count as failures.
                        OnScriptNotify(message.startsWith("success"), message);
                    }
                });
            }
        }, "external");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void show(String url) {
        setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Tells the game's pay listener the result.
     */
    public void OnScriptNotify(boolean success, String message) {
        LogUtil.i(LogUtil.TAG, "payment result: " + message);
        // Set before the listener check, so it is raised even when no pay listener is registered.
        isSendPaymentResult = true;
        UserInfoApplication.ResultListener listener = UserInfoApplication.getInstance().getPayListener();
        if (listener == null)
            return;
        if (success) {
            listener.onSuccess(message);
        } else {
            listener.onFail(message);
        }
    }

    public void onStart() {
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    /**
     * After destroy the WebView cannot be used again, so show must not be called afterwards.
     */
    public void onDestroy() {
        webView.destroy();
    }
}
