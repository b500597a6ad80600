/*
 * Hosts the SDK's screens in one activity. onCreate records itself as the shared instance and the
 * platform's context, stores the orientation, then initializes the SDK over HTTP unless that is
 * already done. On success showContent picks either the register dialog or a payment view. Login
 * paths end in onLoginSuccess, which fills UserInfoApplication, calls the game's listener and
 * finishes the activity; failed replies go to showError. Lifecycle events, the back key and
 * activity results are passed on to the payment view when there is one.
 */
package com.mg.usercentersdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.AccountRegisterDialog;
import com.mg.usercentersdk.platform.model.PaymentGoodsInfo;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.payment.PaymentView;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * The SDK's start: a game starts this activity with its app key, and with a goods key to pay. It
 * initializes the SDK when needed, then shows the register dialog or the payment view.
 */
public class WrapperActivity extends Activity {

    /**
     * The names of the Intent extras a game passes. goodsCount is read as an int; the others are
     * read as strings.
     */
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_GOODS_KEY = "goodsKey";
    public static final String EXTRA_GOODS_COUNT = "goodsCount";
    public static final String EXTRA_COMMENT = "comment";
    public static final String EXTRA_CALLBACK_ID = "callbackId";

    /**
     * A view shown in the activity that takes the back key first.
     */
    public interface BackKeyListener {
        /**
         * Returns true when the view handled the key, so the activity must not take its default
         * action.
         */
        boolean onBackKey();
    }

    /**
     * The latest activity whose onCreate has run. ThirdPartyLogin reaches the loading dialog and
     * the login steps through it, so a sign-in needs this activity created first.
     */
    private static WrapperActivity instance;

    /**
     * Created lazily by showLoadingDialog and reused for every later request.
     */
    private ProgressDialog loadingDialog;
    private AccountRegisterDialog registerDialog;
    private PaymentView paymentView;

    public static WrapperActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that callbacks and logins started from the dialogs find this activity.
        instance = this;
        // The context must be in place before the dialogs inflate, because ResourceManager reads
        // its pixel sizes through it.
        MGSdkPlatform.getInstance().setContext(this);
        // Maps the Configuration value to an ActivityInfo one: portrait gives
        // SCREEN_ORIENTATION_PORTRAIT, and any other value, undefined included, gives landscape.
        UserInfoApplication.getInstance().setmScreenOrientation(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // When the SDK is already initialized in this process, e.g. on a second start to pay, the
        // init request is skipped.
        if (MGSdkPlatform.getInstance().getAppInfo().getIsInitialized()) {
            showContent();
            return;
        }
        // Shown before the request, and hidden in the callback on both outcomes.
        showLoadingDialog();
        HttpRequest.getInstance().doRequestInitSDK(getIntent().getStringExtra(EXTRA_APP_KEY), new HttpRequest.RequestDataCallBack() {
            @Override
            public void onRequestResult(int requestType, int requestState, Element result, AsyncError asyncError) {
                hideLoadingDialog();
                // A request that didn't succeed becomes an AsyncResult carrying its AsyncError; a
                // reply that did arrive is parsed, and the parse decides completion.
                AsyncResult asyncResult = requestState == HttpRequest.REQUEST_SUCCESS
                        ? XmlParser.ParseInitialize(result) : new AsyncResult(asyncError);
                if (asyncResult.getIsCompleted()) {
                    showContent();
                } else {
                    // Without initialization nothing can be shown, so the error is toasted and the
                    // activity closes.
                    Toast.makeText(WrapperActivity.this, asyncResult.getErrorInfo(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void showContent() {
        Intent intent = getIntent();
        String goodsKey = intent.getStringExtra(EXTRA_GOODS_KEY);
        // getStringExtra returns null only when the extra is absent, so even an empty goods key
        // opens the payment view.
        if (goodsKey == null) {
            registerDialog = new AccountRegisterDialog(this);
            registerDialog.show();
        } else {
            // The count defaults to 1 when goodsCount is missing; the comment and callback id may
            // be null.
            paymentView = new PaymentView(this, new PaymentGoodsInfo(goodsKey, intent.getIntExtra(EXTRA_GOODS_COUNT, 1),
                    intent.getStringExtra(EXTRA_COMMENT), intent.getStringExtra(EXTRA_CALLBACK_ID)));
            // The payment view becomes the activity's content, while the register dialog is shown
            // over the activity without any content view.
            setContentView(paymentView);
        }
    }

    /**
     * The steps after any login: the session for the game, a toast, the listener's JSON
     * (userId, token, userName), then the activity closes.
     */
    public void onLoginSuccess(int loginType) {
        // Reads the platform's current UserInfo. The third-party path calls this method only after
        // XmlParser.ParseUserInfo reports completion.
        UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userInfo.getId());
            data.put("token", userInfo.getToken());
            data.put("userName", userInfo.getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(LogUtil.TAG, "Login success");
        UserInfoApplication app = UserInfoApplication.getInstance();
        app.setUserID(userInfo.getId());
        app.setUserToken(userInfo.getToken());
        app.setUserLoginName(userInfo.getAccount());
        app.setmCallBackData(data.toString());
        app.setLogin(true);
        app.setmLoginType(loginType);
        Toast.makeText(this, R.string.mg_sdk_login_success, Toast.LENGTH_SHORT).show();
        // The listener may be unset; the session is filled and the toast shown either way.
        if (app.getLoginListener() != null) {
            app.getLoginListener().onSuccess(app.getmCallBackData());
        }
        // The game learns the result only through the listener; no setResult is made before
        // finishing.
        finish();
    }

    /**
     * Shows a failed reply's message.
     */
    public void showError(AsyncResult asyncResult) {
        // Keeps the message where the game can read it. The activity stays open, so the user can
        // try again.
        UserInfoApplication.getInstance().setmCallBackMessage(asyncResult.getErrorInfo());
        Toast.makeText(this, asyncResult.getErrorInfo(), Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.mg_sdk_loading));
            // Not cancelable, so the back key can't close it while a request is pending; only
            // hideLoadingDialog dismisses it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden, so both the
        // callbacks and onDestroy may call it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The payment view sees the back key first; when it returns true, the activity stays.
        if (paymentView != null && paymentView.onBackKey())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events reach the payment view only in payment mode. On the way up they are forwarded
        // after super; in onPause and onStop they are forwarded before super.
        if (paymentView != null)
            paymentView.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (paymentView != null)
            paymentView.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paymentView != null)
            paymentView.onResume();
    }

    @Override
    protected void onPause() {
        if (paymentView != null)
            paymentView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (paymentView != null)
            paymentView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // a third-party login finishes the activity while the register dialog is still up
        if (registerDialog != null)
            registerDialog.dismiss();
        // Dismisses a loading dialog that is still up as the activity's window goes away.
        hideLoadingDialog();
        if (paymentView != null)
            paymentView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from here go on to the payment view, when there is one.
        if (paymentView != null)
            paymentView.onActivityResult(requestCode, resultCode, data);
    }
}
