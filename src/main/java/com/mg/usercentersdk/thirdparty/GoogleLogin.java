package com.mg.usercentersdk.thirdparty;

import com.mg.usercentersdk.util.LogUtil;

/**
 * Google login. Its sign-in service can't be had here: the provider step is a plain stand-in that
 * takes the device's id (DeviceInfo) as the open id, and its sign-out only logs; the rest is the
 * SDK's own path.
 */
public class GoogleLogin extends ThirdPartyLogin {

    private static final GoogleLogin instance = new GoogleLogin();

    public static GoogleLogin getInstance() {
        return instance;
    }

    private GoogleLogin() {
        super("Google");
    }

    public void login() {
        signIn();
    }

    public void logout() {
        LogUtil.d(LogUtil.TAG, "Google sign-out (stand-in)");
    }
}
