package com.mg.usercentersdk.thirdparty;

/**
 * WeiXin (WeChat) login. Its sign-in service can't be had here: the provider step is a plain stand-in that
 * takes the device's id (DeviceInfo) as the open id; the rest is the SDK's own path.
 */
public class WeiXinLogin extends ThirdPartyLogin {

    private static final WeiXinLogin instance = new WeiXinLogin();

    public static WeiXinLogin getInstance() {
        return instance;
    }

    private WeiXinLogin() {
        super("WeiXin");
    }

    public void login() {
        signIn();
    }
}
