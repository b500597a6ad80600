package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.w3c.dom.Element;

/**
 * 账号登录界面
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private WrapperActivity mWrapperActivity;
    private Dialog mLastDialog;
    private EditText mUserid;
    private EditText mUserPassword;

    /**
     * Hides the previous dialog while this one is open; back shows it again.
     */
    public LoginDialog(Activity context, Dialog lastDialog) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        mLastDialog = lastDialog;
        lastDialog.dismiss();
        mWrapperActivity = (WrapperActivity) context;
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = getLayoutInflater().inflate(ResourceManager.mg_sdk_login_dialog_xml, null);
        if (UserInfoApplication.getInstance().getmScreenOrientation() == 1) {
            setContentView(contentView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(contentView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        mUserid = contentView.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));
        mUserPassword = contentView.findViewWithTag("mg_sdk_login_dialog_password_edittext");
        mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
        mUserPassword.setTypeface(Typeface.DEFAULT);

        contentView.findViewWithTag("mg_sdk_login_button").setOnClickListener(this);
        contentView.findViewWithTag("mg_sdk_btn_back").setOnClickListener(this);
        mUserid.requestFocus();
    }

    public void onClick(View v) {
        if (v.getTag().equals("mg_sdk_login_button")) {
            String username = mUserid.getText().toString();
            String password = mUserPassword.getText().toString();
            if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(password)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Utils.isNetworkAvailable(mActivity)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT).show();
                return;
            }
            // Stored before the request: ParseUserInfo saves them with the signed-in account.
            UserInfoApplication.getInstance().setAccountId(username);
            UserInfoApplication.getInstance().setPassword(password);
            mWrapperActivity.showLoadingDialog();
            HttpRequest.getInstance().doRequestLogin(username, password, requestDataCallBack);
        } else if (v.getTag().equals("mg_sdk_btn_back")) {
            back();
        }
    }

    private void back() {
        mLastDialog.show();
        dismiss();
    }

    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        public void onRequestResult(int requestType, int requestState, Element element, AsyncError error) {
            mWrapperActivity.hideLoadingDialog();
            AsyncResult retData = requestState == HttpRequest.REQUEST_SUCCESS
                    ? XmlParser.ParseUserInfo(element) : new AsyncResult(error);
            if (retData.getIsCompleted()) {
                dismiss();
                mWrapperActivity.onLoginSuccess(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
            } else {
                mWrapperActivity.showError(retData);
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return false;
    }
}
