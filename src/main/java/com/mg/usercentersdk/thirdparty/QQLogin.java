package com.mg.usercentersdk.thirdparty;

/**
 * QQ login. Its sign-in service can't be had here: the provider step is a plain stand-in that
 * takes the device's id (DeviceInfo) as the open id; the rest is the SDK's own path.
 */
public class QQLogin extends ThirdPartyLogin {

    private static final QQLogin instance = new QQLogin();

    public static QQLogin getInstance() {
        return instance;
    }

    private QQLogin() {
        super("QQ");
    }

    public void login() {
        signIn();
    }
}
