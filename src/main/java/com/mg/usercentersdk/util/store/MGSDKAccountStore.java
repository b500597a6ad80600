/*
 * Stores the last account's name, password, login type and user id in the private preferences file
 * "mgsdk", and reads any of them back by key.
 */
package com.mg.usercentersdk.util.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last signed-in account, kept in the SDK's shared preferences.
 */
public class MGSDKAccountStore {

    public static final String PREFERENCES_NAME = "mgsdk";

    private final Context context;

    public MGSDKAccountStore(Context context) {
        this.context = context;
    }

    /**
     * loginType is stored as a string, e.g. 2 becomes "2", so one string getter reads every key.
     * apply writes in the background.
     */
    public void saveAccount(String account, String password, int loginType, String userId) {
        preferences(context).edit()
                .putString("account", account)
                .putString("password", password)
                .putString("loginType", String.valueOf(loginType))
                .putString("userId", userId)
                .apply();
    }

    /**
     * Returns null for a key that was never saved.
     */
    public static String getPreference(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
