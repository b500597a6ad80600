package com.mg.usercentersdk.h5;

/**
 * What an H5 game does when its page asks for the SDK's login or payment; the game hands in its own.
 */
public interface IH5JSCallbackMgSdk {

    void showLogin();

    void showPayment(String goodsKey, String comment, String callbackId);
}
