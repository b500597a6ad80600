/*
 * Gathers in static fields the R ids of the dialog style, layouts and strings, plus two dimensions
 * turned into pixels once, when the class first loads.
 */
package com.mg.usercentersdk.util;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.library.R;

/**
 * The resources the dialogs use, by the names they read; the widths in pixels for this device.
 */
public class ResourceManager {

    public static int mg_sdk_dialog_style = R.style.mg_sdk_dialog_style;

    public static int mg_sdk_register_dialog_xml = R.layout.mg_sdk_register_dialog;
    public static int mg_sdk_visitor_dialog_xml = R.layout.mg_sdk_visitor_dialog;
    public static int mg_sdk_login_dialog_xml = R.layout.mg_sdk_login_dialog;
    public static int mg_sdk_bind_email_dialog_xml = R.layout.mg_sdk_bind_email_dialog;

    /**
     * Read during class initialization through MGSdkPlatform's context, so that context must be
     * set before any field here is first touched. The value then stays fixed for the process.
     */
    public static int mg_sdk_dialog_layout_width = pixels(R.dimen.mg_sdk_dialog_layout_width);
    public static int mg_sdk_hint_dialog_layout_width_orientation = pixels(R.dimen.mg_sdk_hint_dialog_layout_width_orientation);

    public static int mg_sdk_observe_term = R.string.mg_sdk_observe_term;
    public static int mg_sdk_username_password_no_null = R.string.mg_sdk_username_password_no_null;
    public static int mg_sdk_network_hint = R.string.mg_sdk_network_hint;
    public static int mg_sdk_register_success = R.string.mg_sdk_register_success;
    public static int mg_sdk_login_success = R.string.mg_sdk_login_success;

    /**
     * getDimensionPixelSize rounds the dimension to whole pixels for the device's density.
     */
    private static int pixels(int dimen) {
        return MGSdkPlatform.getInstance().getContext().getResources().getDimensionPixelSize(dimen);
    }
}
