/*
 * Collects a visitor account and password, prefilled from the platform's stored visitor info,
 * validates them and signs the visitor in through a two-step HTTP exchange. A login click checks
 * the agreement flag, empty fields, length and character rules and network availability, then
 * stores the credentials in UserInfoApplication and asks the server whether registration is
 * allowed. The shared callback chains on success: a completed allow-register reply issues the
 * register request with the stored credentials, and a completed register reply records the user
 * id, token and name, notifies the login listener and finishes the hosting WrapperActivity. The
 * back buttons and the back key re-show the previous dialog, if one was given, before dismissing.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.custom.HyperLinkTextView;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 游客登录界面
 *
 */
public class VisitorLoginDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private EditText mUserid;
    private EditText mUserPassword;
    private Button mVisitorLogin;
    private Button mBack;
    private ImageButton backButton;
    private WrapperActivity mWrapperActivity;
    /**
     * Set only by the two-argument constructor and null otherwise; the back paths re-show it so
     * the user returns to the screen that opened this one.
     */
    private Dialog mLastDialog;

    private ProgressBar mProgressBar;

    private String TAG = "MGAndroidSDK";
    private String mUsername = "";
    private String mPassword = "";

    private CheckBox mCheckBox;
    /**
     * Starts true and is toggled on every check change instead of being read from isChecked; login
     * is refused while it is false.
     */
    private boolean mRegulationChecked = true;
    private HyperLinkTextView agreement;

    /**
     * The previous dialog is dismissed at once, so lastDialog must not be null; a failed cast to
     * WrapperActivity is swallowed and leaves mWrapperActivity null.
     */
    public VisitorLoginDialog(Activity context, Dialog lastDialog) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        this.mLastDialog = lastDialog;
        lastDialog.dismiss();
        try {
            mWrapperActivity = (WrapperActivity) context;
        } catch (Exception e) {
        }
        mActivity = context;
    }

    /**
     * Without a previous dialog, back only dismisses this one.
     */
    public VisitorLoginDialog(Activity context) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        try {
            mWrapperActivity = (WrapperActivity) context;
        } catch (Exception e) {
        }
        mActivity = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Views are found by tag rather than id, so the tags in the layout must match the strings
        // used here and in onClick.
        View contentView = getLayoutInflater().inflate(ResourceManager.mg_sdk_visitor_dialog_xml, null);
        // Portrait selects the regular dialog width; any other orientation uses the
        // orientation-specific width.
        if (UserInfoApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setContentView(contentView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(contentView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        mUserid = contentView.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));

        // Prefills each field only when the stored visitor value is non-empty, leaving the
        // layout's default text otherwise.
        if (!StringUtil.isNullOrEmpty(MGSdkPlatform.getInstance().getVisitorInfo().getAccount())) {
            mUserid.setText(MGSdkPlatform.getInstance().getVisitorInfo().getAccount());
        }

        mUserPassword = contentView.findViewWithTag("mg_sdk_login_dialog_password_edittext");
        mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));


        if (!StringUtil.isNullOrEmpty(MGSdkPlatform.getInstance().getVisitorInfo().getPsd())) {
            mUserPassword.setText(MGSdkPlatform.getInstance().getVisitorInfo().getPsd());
        }
        mUserPassword.setTypeface(Typeface.DEFAULT);


        mProgressBar = contentView.findViewWithTag("mg_sdk_visitor_login_progressbar");

        // Stays hidden; progress during requests is shown through WrapperActivity's loading dialog
        // instead.
        mProgressBar.setVisibility(View.INVISIBLE);


        /**
         * 登录、返回
         */
        this.mVisitorLogin = contentView.findViewWithTag("mg_sdk_visitor_login_button");
        this.mBack = contentView.findViewWithTag("mg_sdk_visitor_back_button");
        this.backButton = contentView.findViewWithTag("mg_sdk_btn_back");

        this.mCheckBox = contentView.findViewWithTag("mg_sdk_check_item");
        this.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the flag on each change, so it tracks the box only while the two start in
                // agreement.
                mRegulationChecked = !mRegulationChecked;
            }
        });
        View delete = contentView.findViewWithTag("mg_sdk_delete_content_text");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserid.setText("");
            }
        });

        // Looked up by id on the dialog, which works only after setContentView has installed the
        // content view.
        agreement = findViewById(R.id.agreement);

        mVisitorLogin.setOnClickListener(this);
        mBack.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mUserid.requestFocus();

        // Fills the agreement text once during creation; the method can be called again later to
        // refresh it.
        onPrivacyUrlUpdated();
    }

    /**
     * Posts to the wrapper activity's UI thread so it may be invoked from any thread; the privacy
     * URL is formatted into the string resource and rendered as HTML in the agreement view.
     */
    public void onPrivacyUrlUpdated() {
        mWrapperActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
                String str = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy, url);
                agreement.setHtmlText(str);
            }
        });
    }


    /**
     * Dispatches by view tag; only the login button and the two back buttons are registered here.
     */
    public void onClick(View v) {
        if (v.getTag().equals("mg_sdk_visitor_login_button")) {
            mUsername = mUserid.getText().toString();
            mPassword = mUserPassword.getText().toString();

            // Checks run in order and the first failure shows its own toast and returns:
            // agreement, empty fields, account format, password format, network.
            if (!mRegulationChecked) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term), Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtil.isNullOrEmpty(mUsername) ||
                    StringUtil.isNullOrEmpty(mPassword)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
                return;
            }

            // Each validator shows its own toast, so a false result needs no further message here.
            if (!ValidateAccountChar(mUsername)) {
                return;
            }
            if (!ValidatePasswordChar(mPassword)) {
                return;
            }
            Log.d(TAG, "网络连接状态===" + Utils.isNetworkAvailable(mActivity));
            if (!Utils.isNetworkAvailable(mActivity)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            // Saved globally because the callback reads the credentials from UserInfoApplication,
            // not from this dialog's fields, when it issues the register request.
            UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
            UserInfoApplication.getInstance().setPassword(mUserPassword.getText().toString());
            WrapperActivity.getInstance().showLoadingDialog();
            // Starts the chain with the allow-register request; the register request is sent only
            // from the callback.
            HttpRequest.getInstance().doRequestAllowRegister(requestDataCallBack);

        } else if (v.getTag().equals("mg_sdk_visitor_back_button") || v.getTag().equals("mg_sdk_btn_back")) {

            // Same behaviour as the back key in onKeyDown.
            if (mLastDialog != null) {
                mLastDialog.show();
            }
            dismiss();
        }
    }


    /**
     * Accepts lengths 6 to 30 inclusive, so a 5-character account is rejected and a 30-character
     * one passes on to the character check.
     */
    private boolean ValidateAccountChar(String account) {
        int length = account.length();
        if (length < 6 || length > 30) {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            R.string.login_view_sign_up_account_len_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtil.checkUserName(account) == false) {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            R.string.login_view_sign_up_user_name_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Same 6 to 30 inclusive length rule as the account, with a separate error message.
     */
    private boolean ValidatePasswordChar(String psd) {
        int length = psd.length();

        if (length < 6 || length > 30) {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            R.string.login_view_sign_up_password_length_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // The Chinese-character test reads the mPassword field rather than psd; onClick assigns
        // that field just before calling, so both hold the same text.
        if (StringUtil.checkPassword(psd) == false ||
                Utils.isChinese(mPassword) == true) {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            R.string.login_view_sign_up_password_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * One callback serves both requests and branches on requestType to continue the chain.
     */
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        //http request data callback
        public void onRequestResult(int requestType, int requestState, Element element, AsyncError error) {
            // Hidden on every result; the allow-register branch shows it again before the
            // follow-up request.
            WrapperActivity.getInstance().hideLoadingDialog();
            AsyncResult retData = null;

            // REQUEST_SUCCESS means the request itself succeeded; any other value reports the
            // AsyncError instead.
            if (requestState == HttpRequest.REQUEST_SUCCESS) {
                switch (requestType) {
                    case HttpRequest.REQUEST_TYPE_REGISTER:
                        // On a completed parse, id, token and account are read back from the
                        // platform's current UserInfo.
                        retData = XmlParser.ParseUserInfo(element);
                        if (retData.getIsCompleted() == true) {
                            UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
                            String _userID = userInfo.getId();
                            String _userLoginID = userInfo.getToken();
                            String _userLoginName = userInfo.getAccount();

                            // The JSON holds keys userId, token and userName and becomes the
                            // callback data passed to the login listener's onSuccess.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("userId", _userID);
                                object.put("token", _userLoginID);
                                object.put("userName", _userLoginName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            LogUtil.i(TAG, "visitorLogin success");
                            UserInfoApplication.getInstance().setUserID(_userID);
                            UserInfoApplication.getInstance().setUserToken(_userLoginID);
                            UserInfoApplication.getInstance().setUserLoginName(_userLoginName);
                            UserInfoApplication.getInstance().setmCallBackData(object.toString());
                            // Marks the session logged in with the visitor login type before the
                            // listener is notified.
                            UserInfoApplication.getInstance().setLogin(true);

                            UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_VISITOR);

                            Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT).show();
                            if (UserInfoApplication.getInstance().getLoginListener() != null) {
                                UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                            }

                            // Dismisses the dialog, then finishes the hosting activity, ending the
                            // login flow.
                            dismiss();
                            mWrapperActivity.finish();

                        }
                        break;
                    case HttpRequest.REQUEST_TYPE_ALLOW_REGISTER:
                        retData = XmlParser.ParseAllowRegister(element);

                        // A completed reply means registration is allowed, so the register request
                        // is sent with the credentials saved in onClick.
                        if (retData.getIsCompleted() == true) {
                            WrapperActivity.getInstance().showLoadingDialog();
                            HttpRequest.getInstance().doRequestRegister(UserInfoApplication.getInstance().getAccountId(), UserInfoApplication.getInstance().getPassword(), requestDataCallBack);
                        } else {
                            // The incomplete result also falls through to the error handling
                            // below, which toasts its error info.
                            LogUtil.w(TAG, "不允许游客注册", false);
                        }
                        break;
                    default:
                        break;
                }

                // For either request type, an incomplete result's error info is stored as the
                // callback message and shown as a toast.
                if (retData.getIsCompleted() == false) {
                    Log.d(TAG, "onRequestResult: " + retData.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(retData.getErrorInfo());

                    Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();

                }

            } else {
                // A failed request wraps the AsyncError so its error info goes through the same
                // store-and-toast path.
                retData = new AsyncResult(error);
                Log.d(TAG, "onRequestResult: " + retData.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(retData.getErrorInfo());
                Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles only the first back press, with repeat count 0, consuming it; repeats and other keys
     * return false and are left unhandled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mLastDialog != null) {
                mLastDialog.show();
            }
            dismiss();
            return true;
        }
        return false;
    }
}
