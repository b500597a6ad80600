package com.mg.usercentersdk;

import android.content.Context;

import com.mg.usercentersdk.assi.DeviceInfo;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.model.VisitorInfo;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;

/**
 * The SDK's shared state: app, device, user and visitor info and the account store. WrapperActivity
 * hands it the Context that the device info, the store and AndroidUtil.getString need.
 */
public class MGSdkPlatform {

    private static final MGSdkPlatform instance = new MGSdkPlatform();

    private Context context;
    private final AppInfo appInfo = new AppInfo();
    private DeviceInfo deviceInfo;
    private final UserInfo userInfo = new UserInfo();
    private final VisitorInfo visitorInfo = new VisitorInfo();
    private MGSDKAccountStore store;

    public static MGSdkPlatform getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        store = new MGSDKAccountStore(this.context);
    }

    public Context getContext() {
        return context;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Read from the device the first time it is asked for.
     */
    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        return deviceInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public MGSDKAccountStore getStore() {
        return store;
    }
}
