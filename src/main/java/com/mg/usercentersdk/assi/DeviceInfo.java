/*
 * Collects display size and density, the Android ID, locale, package name, debuggable flag and
 * version info in the constructor. The build and OS fields are filled by their field initializers,
 * and TickCount is the elapsed realtime at construction. Each field is public and is read as-is
 * after the object is built.
 */
package com.mg.usercentersdk.assi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device and app facts sent with the init requests. A field the device can't give stays null,
 * and HttpArg leaves it out of the request.
 */
public class DeviceInfo {

    public String ViewWidth;
    public String ViewHeight;
    public String ScaleFactor;
    public String DeviceId;
    public String SDKVersion = "1.0";
    public String OSName = "Android";
    public String OSVersion = Build.VERSION.RELEASE;
    public String AppVersion;
    public String AppUrl;
    public String AppPlatformVersion = String.valueOf(Build.VERSION.SDK_INT);
    public String DeviceName = Build.MODEL;
    public String DeviceFirmwareVersion = Build.DISPLAY;
    public String DeviceHardwareVersion = Build.HARDWARE;
    public String DeviceManufacturer = Build.MANUFACTURER;
    public String appuid;
    public long TickCount = SystemClock.elapsedRealtime();
    public String DeviceTag;
    public String DeviceSign;
    public boolean IsDebug;
    public String Region;
    public String Language;
    public String UserId;
    public String sdkflag;
    public String advertisingId;
    public String aSHWID;
    public String pushuri;
    public String packagename;
    public String packageversion;

    /**
     * Needs a Context that provides resources, a content resolver, application info and a package
     * manager.
     */
    public DeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewWidth = String.valueOf(metrics.widthPixels);
        ViewHeight = String.valueOf(metrics.heightPixels);
        ScaleFactor = String.valueOf(metrics.density);
        // This may be null when the secure setting has no value, which leaves DeviceId null.
        DeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Locale locale = Locale.getDefault();
        Language = locale.getLanguage();
        Region = locale.getCountry();

        packagename = context.getPackageName();
        // Only the FLAG_DEBUGGABLE bit is tested. For example, flags with that bit set gives true,
        // whatever the other bits are.
        IsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // getPackageInfo throws when the package is unknown. The catch then leaves AppVersion and
        // packageversion null, and construction still succeeds.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packagename, 0);
            AppVersion = info.versionName;
            // getLongVersionCode folds versionCodeMajor into the high 32 bits, so a plain
            // versionCode of 7 gives "7".
            packageversion = String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            // not installed as a package: the versions stay null
        }
    }
}
