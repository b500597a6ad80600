package com.mg.usercentersdk.thirdparty;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.w3c.dom.Element;

/**
 * The steps every third-party login shares. The provider's sign-in is a plain stand-in here (the
 * providers' services can't be had): it takes the device's id as the player's open id. The SDK's
 * own path follows: the server signs the player in by tag and open id (type 17), and the login
 * ends as any other.
 */
abstract class ThirdPartyLogin {

    private final String tag;

    ThirdPartyLogin(String tag) {
        this.tag = tag;
    }

    protected void signIn() {
        LogUtil.d(LogUtil.TAG, tag + " sign-in (stand-in)");
        String openId = MGSdkPlatform.getInstance().getDeviceInfo().DeviceId;
        final WrapperActivity activity = WrapperActivity.getInstance();
        activity.showLoadingDialog();
        HttpRequest.getInstance().doRequestThirdpartyLogin(tag, openId, new HttpRequest.RequestDataCallBack() {
            @Override
            public void onRequestResult(int requestType, int requestState, Element element, AsyncError asyncError) {
                activity.hideLoadingDialog();
                AsyncResult asyncResult = requestState == HttpRequest.REQUEST_SUCCESS
                        ? XmlParser.ParseUserInfo(element) : new AsyncResult(asyncError);
                if (asyncResult.getIsCompleted()) {
                    activity.onLoginSuccess(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
                } else {
                    activity.showError(asyncResult);
                }
            }
        });
    }
}
