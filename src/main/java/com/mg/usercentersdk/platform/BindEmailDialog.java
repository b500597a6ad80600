/*
 * Opens as a child dialog over the previous one. It asks the server to send a verification code to
 * an address, then binds that address with the code, using phone or email requests according to
 * bindType. All replies go through one shared callback. A code reply toasts "sent" on success. A
 * bind reply is parsed as user info and, on success, closes the dialog and reports an account
 * login to WrapperActivity. Every failure goes to showError.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.mix.StringUtil;

import org.w3c.dom.Element;

/**
 * 绑定手机或邮箱并登录: a code is sent to the address, and the address with its code signs the
 * player in. bindType 2 binds a phone number, any other value an email.
 */
public class BindEmailDialog extends ChildDialog implements View.OnClickListener {

    public static final int BIND_TYPE_PHONE = 2;

    /**
     * Read both in onCreate, to choose the hint, and in each click. It has to be set before the
     * dialog is first shown, or the hint and the requests fall back to email.
     */
    public int bindType;

    private EditText mAddress;
    private EditText mCode;

    public BindEmailDialog(Activity context, Dialog lastDialog) {
        super(context, lastDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found by tag rather than id, so these strings must match the tags in the
        // inflated layout.
        View contentView = setContent(ResourceManager.mg_sdk_bind_email_dialog_xml);
        mAddress = contentView.findViewWithTag("mg_sdk_bind_address_edittext");
        mAddress.setHint(bindType == BIND_TYPE_PHONE ? R.string.mg_sdk_phone_hint : R.string.mg_sdk_email_hint);
        mAddress.addTextChangedListener(new CharsWatcher(mAddress));
        mCode = contentView.findViewWithTag("mg_sdk_bind_code_edittext");
        mCode.addTextChangedListener(new CharsWatcher(mCode));

        contentView.findViewWithTag("mg_sdk_get_code_button").setOnClickListener(this);
        contentView.findViewWithTag("mg_sdk_bind_confirm_button").setOnClickListener(this);
        contentView.findViewWithTag("mg_sdk_btn_back").setOnClickListener(this);
        mAddress.requestFocus();
    }

    /**
     * Both fields are read first. Back is handled before the empty-address check, so back still
     * works while the address is blank.
     */
    public void onClick(View v) {
        String address = mAddress.getText().toString();
        String code = mCode.getText().toString();
        if (v.getTag().equals("mg_sdk_btn_back")) {
            back();
            return;
        }
        // An empty address stops both the get-code and confirm buttons, with a toast.
        if (StringUtil.isNullOrEmpty(address)) {
            Toast.makeText(mActivity, R.string.mg_sdk_address_no_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getTag().equals("mg_sdk_get_code_button")) {
            // The loading dialog is hidden at the start of the callback, whatever the outcome.
            mWrapperActivity.showLoadingDialog();
            if (bindType == BIND_TYPE_PHONE) {
                HttpRequest.getInstance().doRequestGetPhoneVerificationCode(address, requestDataCallBack);
            } else {
                HttpRequest.getInstance().doRequestGetEmailVerificationCode(address, requestDataCallBack);
            }
        } else if (v.getTag().equals("mg_sdk_bind_confirm_button")) {
            // A code is required only for confirm; getting a code needs just the address.
            if (StringUtil.isNullOrEmpty(code)) {
                Toast.makeText(mActivity, R.string.mg_sdk_code_no_null, Toast.LENGTH_SHORT).show();
                return;
            }
            mWrapperActivity.showLoadingDialog();
            if (bindType == BIND_TYPE_PHONE) {
                HttpRequest.getInstance().doRequestBindPhone(address, code, requestDataCallBack);
            } else {
                HttpRequest.getInstance().doRequestBindEmail(address, code, requestDataCallBack);
            }
        }
    }

    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        public void onRequestResult(int requestType, int requestState, Element element, AsyncError error) {
            mWrapperActivity.hideLoadingDialog();
            // Starts as a wrapper of the request error. It is replaced by the parsed result only
            // when the request itself succeeded.
            AsyncResult retData = new AsyncResult(error);
            if (requestState == HttpRequest.REQUEST_SUCCESS) {
                switch (requestType) {
                    // The phone-code reply has its own parser; the email-code reply uses
                    // ParseNewResult.
                    case HttpRequest.REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE:
                        retData = XmlParser.ParseGetPhoneVerificationCodeResult(element);
                        break;
                    case HttpRequest.REQUEST_TYPE_GET_EMAIL_VERIFICATION_CODE:
                        retData = XmlParser.ParseNewResult(element);
                        break;
                    // Every other request type, meaning the two bind requests, is parsed as user
                    // info. On success the method returns early, so the code-sent toast is
                    // skipped.
                    default:
                        retData = XmlParser.ParseUserInfo(element);
                        if (retData.getIsCompleted()) {
                            dismiss();
                            mWrapperActivity.onLoginSuccess(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
                            return;
                        }
                }
                // Only the code requests reach this point. For example, a completed phone-code
                // reply shows mg_sdk_code_sent and no error.
                if (retData.getIsCompleted()) {
                    Toast.makeText(mActivity, R.string.mg_sdk_code_sent, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached both when the request failed and when a successful request parsed into an
            // error.
            mWrapperActivity.showError(retData);
        }
    };
}
