/*
 * Account sign-in dialog. A click on the login button checks that both fields are filled and that
 * the network is available, stores the credentials, shows the loading dialog and sends the login
 * request. The callback parses the reply as user info: on success it dismisses the dialog and
 * reports an account login to WrapperActivity, otherwise it shows the error. Back returns to the
 * dialog this one was opened from.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import org.w3c.dom.Element;

/**
 * 账号登录界面
 */
public class LoginDialog extends ChildDialog implements View.OnClickListener {

    private EditText mUserid;
    private EditText mUserPassword;

    public LoginDialog(Activity context, Dialog lastDialog) {
        super(context, lastDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentView = setContent(ResourceManager.mg_sdk_login_dialog_xml);
        mUserid = contentView.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));
        mUserPassword = contentView.findViewWithTag("mg_sdk_login_dialog_password_edittext");
        mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
        // Restores the default typeface, because a password input type can switch the field to a
        // monospace face.
        mUserPassword.setTypeface(Typeface.DEFAULT);

        contentView.findViewWithTag("mg_sdk_login_button").setOnClickListener(this);
        contentView.findViewWithTag("mg_sdk_btn_back").setOnClickListener(this);
        mUserid.requestFocus();
    }

    public void onClick(View v) {
        if (v.getTag().equals("mg_sdk_login_button")) {
            String username = mUserid.getText().toString();
            String password = mUserPassword.getText().toString();
            // Either field empty shows one shared toast, and nothing is stored or sent.
            if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(password)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
                return;
            }
            // The network check comes before the credentials are stored, so an offline attempt
            // leaves the stored account unchanged.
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

    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        public void onRequestResult(int requestType, int requestState, Element element, AsyncError error) {
            mWrapperActivity.hideLoadingDialog();
            // A failed request wraps its error. A successful request can still give an incomplete
            // result if the parsed reply carries an error.
            AsyncResult retData = requestState == HttpRequest.REQUEST_SUCCESS
                    ? XmlParser.ParseUserInfo(element) : new AsyncResult(error);
            if (retData.getIsCompleted()) {
                // The dialog is dismissed before the login is reported, so WrapperActivity acts
                // with this dialog already closed.
                dismiss();
                mWrapperActivity.onLoginSuccess(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
            } else {
                mWrapperActivity.showError(retData);
            }
        }
    };
}
