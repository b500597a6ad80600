package com.mg.usercentersdk.thirdparty;

/**
 * Facebook login. Its sign-in service can't be had here: the provider step is a plain stand-in that
 * takes the device's id (DeviceInfo) as the open id, and asks for no permissions; the rest is the
 * SDK's own path.
 */
public class FacebookLogin extends ThirdPartyLogin {

    private static final FacebookLogin instance = new FacebookLogin();

    public static FacebookLogin getInstance() {
        return instance;
    }

    private FacebookLogin() {
        super("FaceBook");
    }

    public void login(String[] permissions) {
        signIn();
    }
}
