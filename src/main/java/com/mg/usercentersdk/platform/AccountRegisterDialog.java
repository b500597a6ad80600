/*
 * A dialog for creating an account with a username and password, which also offers visitor login,
 * a switch to account login and a row of third-party login icons. Submitting first checks the
 * terms box, input rules and network. It then stores the credentials in the UserInfoApplication
 * singleton and asks the server whether registration is allowed. The shared requestDataCallBack
 * gets that answer and sends the real register request with the stored credentials. A completed
 * register response records the login state, notifies the client listener, and closes both this
 * dialog and the wrapper activity.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.thirdparty.FacebookLogin;
import com.mg.usercentersdk.thirdparty.GoogleLogin;
import com.mg.usercentersdk.thirdparty.QQLogin;
import com.mg.usercentersdk.thirdparty.WeiXinLogin;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.android.IPredicate;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 接受用户注册信息，发送请求并处理注册返回的数据
 */
public class AccountRegisterDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Log tag for this class's log lines.
     */
    private String TAG = "MGAndroidSDK";
    private WrapperActivity mWrapperActivity;
    private Activity mActivity;
    /**
     * Dialog to return to on back; null when built with the single-argument constructor.
     */
    private Dialog mLastDialog;
    /**
     * Hold the last submitted input; onClick fills them before the validators run.
     */
    private String mUsername = "", mPassword = "";
    private EditText mUserid, mUserPassword;
    private ProgressBar mProgressBar;
    private Button mQuickRegister;
    private ImageButton backButton;
    private CheckBox mCheckBox;
    /**
     * Starts true and is flipped by the checkbox listener, so it matches the box only while the
     * box also starts checked.
     */
    private boolean mRegulationChecked = true;

    private HyperLinkTextView agreement;

    private Button mVisitorLoginButton;
    private Button mAccountLoginButton;

    private LinearLayout dividingLine;
    private LinearLayout gridOtherSignIn;

    /**
     * Hides the previous dialog at once; the back button shows it again.
     */
    public AccountRegisterDialog(Activity context, Dialog lastDialog) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        mLastDialog = lastDialog;
        lastDialog.dismiss();
        try {
            // If the context is not a WrapperActivity, the cast exception is swallowed and
            // mWrapperActivity stays null, while mActivity still holds the context for toasts.
            mWrapperActivity = (WrapperActivity) context;
        }catch(Exception e){

        }
        mActivity = context;
    }
    public AccountRegisterDialog(Activity context) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        try {
            mWrapperActivity = (WrapperActivity) context;
        }catch(Exception e){

        }
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //加载布局文件
        this.setCanceledOnTouchOutside(false);

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mLayoutInflater = getLayoutInflater();
        View v = mLayoutInflater.inflate(
                ResourceManager.mg_sdk_register_dialog_xml, null);
        // The dialog width follows the orientation recorded in UserInfoApplication: one width
        // resource for portrait and another for any other value.
        if (UserInfoApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setContentView(v, new RelativeLayout.LayoutParams(
                    ResourceManager.mg_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(v, new RelativeLayout.LayoutParams(
                    ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        // Views are looked up by tag, so the tags in the layout must match these strings exactly.
        mUserid = v.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));
        mUserPassword = v
                .findViewWithTag("mg_sdk_login_dialog_password_edittext");

        mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
        mUserPassword.setTypeface(Typeface.DEFAULT);

        mProgressBar = v.findViewWithTag("mg_sdk_overseas_register_progressbar");
        mProgressBar.setVisibility(View.INVISIBLE);

        mQuickRegister = v.findViewWithTag("mg_sdk_quick_register_button");
        backButton = v.findViewWithTag("mg_sdk_btn_back");
        mCheckBox = v.findViewWithTag("mg_sdk_check_item");
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips rather than reading isChecked: from true, unchecking gives false and
                // rechecking gives true again.
                mRegulationChecked = !mRegulationChecked;
            }
        });

        // Found by id through the dialog after setContentView, unlike the tag lookups above.
        agreement = findViewById(R.id.agreement);

        //给按钮设置监听函数
        mQuickRegister.setOnClickListener(this);
        backButton.setOnClickListener(this);
        //设置焦点
        mUserid.requestFocus();
        //给文本框设置监听函数
        View deleteContent = v.findViewWithTag("mg_sdk_delete_content_text");
        deleteContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserid.setText("");
            }
        });

        mVisitorLoginButton = v.findViewWithTag("mg_sdk_visitor_login_button");
        mVisitorLoginButton.setOnClickListener(this);

        mAccountLoginButton = v.findViewWithTag("mg_sdk_account_login_button");
        mAccountLoginButton.setOnClickListener(this);

        dividingLine = v.findViewWithTag("mg_sdk_third_party_dividing_line");
        gridOtherSignIn  = v.findViewWithTag("mg_sdk_login_thirdViewLayout");
        // Both need the views found above, so they run last.
        onPrivacyUrlUpdated();
        initThirdView();
    }

    /**
     * Posts to the wrapper activity's UI thread, so a caller on any thread can refresh the
     * agreement text after the privacy URL changes.
     */
    public void onPrivacyUrlUpdated(){
        mWrapperActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String privacyUrl = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
                // The privacy URL is filled into the string resource's format argument, and the
                // result is rendered as HTML by the link text view.
                String text = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy, privacyUrl);
                agreement.setHtmlText(text);
            }
        });
    }

    /*
        第三方登录界面
     */
    public void initThirdView(){

        // Clears earlier icons first, so calling this again rebuilds the row instead of adding
        // duplicates.
        AndroidUtil.removeChildren(gridOtherSignIn, new IPredicate<View>() {
            @Override
            public boolean test(View view) {
                return view instanceof ImageView;
            }
        }, false);


        ArrayList<ThirdLogin> LstThirdLogin = MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin();
        final int LstThirdLogin_size = LstThirdLogin.size();
        // The icon row and its divider are shown together only when the app info lists at least
        // one provider.
        if(LstThirdLogin_size>0){
            gridOtherSignIn.setVisibility(View.VISIBLE);
            dividingLine.setVisibility(View.VISIBLE);
        }else{
            gridOtherSignIn.setVisibility(View.GONE);
            dividingLine.setVisibility(View.GONE);
        }
        for(int i=0; i<LstThirdLogin_size; i++){
            ThirdLogin thirdLogin = LstThirdLogin.get(i);
            ImageView image = new ImageView(this.getContext());

            FrameLayout.LayoutParams params;
            // Copies the container's layout params, then forces wrap-content size, top-left
            // gravity and 20-pixel side margins.
            params  = new FrameLayout.LayoutParams(gridOtherSignIn.getLayoutParams());
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.setMarginStart(20);
            params.setMarginEnd(20);
            image.setLayoutParams(params);

            // The provider id becomes the tag that onThirdLoginClick parses to choose the login
            // flow.
            image.setTag(thirdLogin.getId());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onThirdLoginClick(image);
                }
            });

            thirdLogin.getIconLoader().attachBitmapTo(image);
            gridOtherSignIn.addView(image);

        }
    }

    /**
     * Reads the tag as either "id" or "id_WxH". For example, "Google_100X50" splits into "Google"
     * and "100X50", giving the id "Google". A tag with three or more parts, or a size part without
     * exactly one "X", ends the method with nothing done.
     */
    public void onThirdLoginClick(ImageView thirdLogin){
        String id = "";
        String tag = (String) thirdLogin.getTag();

        String[] StringSplit = tag.split("_");
        if( StringSplit.length == 1){
            id = StringSplit[0];
        }else if( StringSplit.length == 2){
            id = StringSplit[0];
            String[] RectSplit = StringSplit[1].split("X");
            if( RectSplit.length != 2){
                return ;
            }

            // A size part that is not numeric makes Double.parseDouble throw before any login
            // starts.
            double width =  Double.parseDouble(RectSplit[0]);
            double height =  Double.parseDouble(RectSplit[1]);
        }else{
            return;
        }
        // The id "ZhiJi" and any id not matched below start no login.
        if(!id.equals("ZhiJi")){
            if(id.equals("QQ")){
                QQLogin.getInstance().login();
            }else if(id.equals("WeiXin")){
                WeiXinLogin.getInstance().login();
            }else if(id.equals("FaceBook")) {
                String[] permissions = {"public_profile", "user_friends"};// 设置登录/接口访问权限参数。
                FacebookLogin.getInstance().login(permissions);
            }else if(id.equals("Google")) {
                LogUtil.d(TAG, "点击google登录");
                // Boolean.valueOf gives true only for the text "true" in any case; a missing
                // preference gives false, so Google login goes straight to login.
                boolean hasLogoutBefore = Boolean.valueOf(MGSDKAccountStore.getPreference(mWrapperActivity,"com.mg.logout"));
                Log.d(TAG,"hasLogoutBefore===" + hasLogoutBefore);

                if (!hasLogoutBefore){
                    GoogleLogin.getInstance().login();
                }
                else {
                    // After an earlier logout, signs out of Google first and then starts login
                    // again.
                    GoogleLogin.getInstance().logout();
                    GoogleLogin.getInstance().login();
                }
            }else if(id.equals("Phone")) {
                // Phone login reuses the bind dialog, switched to phone mode before it is shown.
                BindEmailDialog bindEmailDialog = new BindEmailDialog(mWrapperActivity,this);
                bindEmailDialog.bindType = BindEmailDialog.BIND_TYPE_PHONE;
                bindEmailDialog.show();
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Each branch compares the tag with a different string, so at most one branch runs per
        // click. Views without a tag are not expected here.
        if (v.getTag().equals("mg_sdk_btn_back")) {
            if (mLastDialog!= null){
                mLastDialog.show();
            }
            dismiss();
        }
        //快速注册按钮
        if (v.getTag().equals("mg_sdk_quick_register_button")) {
            mUsername = mUserid.getText().toString();
            mPassword = mUserPassword.getText().toString();
            // Checks run in order: terms accepted, fields non-empty, account rules, password
            // rules, then network. The first failure shows its toast and stops.
            if (!mRegulationChecked) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term), Toast.LENGTH_SHORT).show();
                return;
            }

            if (StringUtil.isNullOrEmpty(mUsername) || StringUtil.isNullOrEmpty(mPassword)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ValidateAccountChar(mUsername)) {
                return;
            }
            if (!ValidatePasswordChar(mPassword)) {
                return;
            }
            Log.d(TAG, "网络连接状态===" + Utils.isNetworkAvailable(mActivity));
            if (!Utils.isNetworkAvailable(mActivity)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The credentials are kept in the singleton because the register request is only sent
            // later, from the allow-register callback.
            UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
            UserInfoApplication.getInstance().setPassword(mUserPassword.getText().toString());
            WrapperActivity.getInstance().showLoadingDialog();
            // Only asks whether registration is allowed; the account is created in the
            // REQUEST_TYPE_ALLOW_REGISTER case of the callback.
            HttpRequest.getInstance().doRequestAllowRegister(requestDataCallBack);
        }

        if (v.getTag().equals("mg_sdk_visitor_login_button")) {
            WrapperActivity.getInstance().showLoadingDialog();
            HttpRequest.getInstance().doRequestGetVisitorAccount(requestDataCallBack);
        }
        if (v.getTag().equals("mg_sdk_account_login_button")) {
            Dialog loginDialog = new LoginDialog(mWrapperActivity, this);
            loginDialog.show();
        }
    }

    /**
     * Accepts lengths 6 to 30 inclusive that also pass StringUtil.checkUserName. For example,
     * "abc" has length 3 and gets the length error toast, while a 10-character name failing the
     * character check gets the name error toast.
     */
    private boolean ValidateAccountChar(String account) {
        int len = account.length();
        if (len >= 6 && len <= 30) {

            if (!StringUtil.checkUserName(account)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_user_name_error), Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_account_len_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same 6 to 30 length range as the account. The Chinese-character check reads the mPassword
     * field, which onClick sets to this same text just before calling.
     */
    private boolean ValidatePasswordChar(String psd) {
        int len = psd.length();
        if (len < 6 || len > 30) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_password_length_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtil.checkPassword(psd) || Utils.isChinese(mPassword)) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_password_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /* --------------------- 请求数据的回调 ----------------- */
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {

        @Override
        public void onRequestResult(int requestType, int requestState, Element result, AsyncError asyncError) {
            AsyncResult asyncResult = null;
            // Every response hides the loading dialog first. The allow-register branch shows it
            // again for the follow-up request.
            WrapperActivity.getInstance().hideLoadingDialog();
            // 0: 请求成功
            if (requestState == HttpRequest.REQUEST_SUCCESS) {

                switch (requestType) {
                    // 注册
                    case HttpRequest.REQUEST_TYPE_REGISTER:
                        asyncResult = XmlParser.ParseUserInfo(result);
                        //如果解析完成
                        if (asyncResult.getIsCompleted()) {
                            // After parsing, the user id, token and account name are read from the
                            // platform's user info and packed into the JSON passed to the client.
                            UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
                            String _userID = userInfo.getId();
                            String _userLoginID = userInfo.getToken();
                            String _userLoginName = userInfo.getAccount();
                            JSONObject data = new JSONObject();
                            try {
                                data.put("userId",_userID);
                                data.put("token",_userLoginID);
                                data.put("userName",_userLoginName);
                            } catch (JSONException e) {
                                // A JSON failure is only printed, so the login continues with
                                // whatever keys were added.
                                e.printStackTrace();
                            }
                            LogUtil.i(TAG, "Login success");
                            //编辑传递的数据信息
                            UserInfoApplication.getInstance().setUserID(_userID);
                            UserInfoApplication.getInstance().setUserToken(_userLoginID);
                            UserInfoApplication.getInstance().setUserLoginName(_userLoginName);
                            UserInfoApplication.getInstance().setmCallBackData(data.toString());
                            UserInfoApplication.getInstance().setLogin(true);
                            UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);

                            //提示注册成功
                            Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_register_success), Toast.LENGTH_SHORT)
                                    .show();
                            //告知客户端
                            if (UserInfoApplication.getInstance().getLoginListener() != null) {
                                // The listener gets the same JSON text stored as callback data
                                // just above.
                                UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                            }
                            dismiss();
                            // Registration ends the whole SDK activity, not just this dialog.
                            mWrapperActivity.finish();
                        }

                        break;
                    // 是否允许注册
                    case HttpRequest.REQUEST_TYPE_ALLOW_REGISTER:
                        asyncResult = XmlParser.ParseAllowRegister(result);
                        if (asyncResult.getIsCompleted()) {
                            WrapperActivity.getInstance().showLoadingDialog();
                            // Sends the stored credentials, and this same callback receives the
                            // register response.
                            HttpRequest.getInstance().doRequestRegister(UserInfoApplication.getInstance().getAccountId(),
                                    UserInfoApplication.getInstance().getPassword(), requestDataCallBack);
                        } else {
                            LogUtil.w(TAG, "不允许游客注册", false);
                        }
                        break;
                    // 获取游客账户
                    case HttpRequest.REQUEST_TYPE_GET_VISITOR_ACCOUNT:

                        asyncResult = XmlParser.ParseNewAccount(result);
                        if (asyncResult.getIsCompleted()) {
                            LogUtil.i(TAG, "获取游客账户完成", false);
                            // The visitor dialog gets this dialog as its parent.
                            Dialog visitorLogin = new VisitorLoginDialog(mWrapperActivity, AccountRegisterDialog.this);
                            visitorLogin.show();
                        }
                        break;
                    default:
                        break;

                }
                //告知客户端错误信息
                if (!asyncResult.getIsCompleted()) {
                    Log.d(TAG, "onRequestResult: " + asyncResult.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(asyncResult.getErrorInfo());
                    Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(),
                            Toast.LENGTH_SHORT).show();

                }
            } else {
                // For a failed request, the error comes from asyncError instead of the response
                // body.
                asyncResult = new AsyncResult(asyncError);
                Log.d(TAG, "onRequestResult: " + asyncResult.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(asyncResult.getErrorInfo());
                Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Returns false for every key without calling the superclass, so Dialog's default key-down
     * handling, including its back-key tracking, is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }
}
