/*
 * Network and text checks.
 */
package com.mg.usercentersdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing manager counts as no network, as does
        // having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the text holds a Chinese (CJK) character.
     */
    public static boolean isChinese(String text) {
        // Steps one char at a time. At a surrogate pair the high half yields the full code point,
        // so a supplementary Han character is still found.
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN)
                return true;
        }
        return false;
    }
}
