/*
 * Base for dialogs opened from another dialog. The constructor dismisses the parent and keeps a
 * reference to it, and both back() and the hardware back key show the parent again and dismiss
 * this dialog. The context has to be a WrapperActivity, because the constructor casts it.
 * Subclasses call setContent in onCreate to inflate their layout at the width for the current
 * orientation.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

/**
 * A dialog opened from another one: that one is hidden while this is open, and back shows it again.
 */
abstract class ChildDialog extends Dialog {

    protected final Activity mActivity;
    protected final WrapperActivity mWrapperActivity;
    private final Dialog mLastDialog;

    ChildDialog(Activity context, Dialog lastDialog) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        mLastDialog = lastDialog;
        // The parent is hidden as soon as the child is constructed, even before the child is
        // shown.
        lastDialog.dismiss();
        // Throws ClassCastException if the Activity passed in is not a WrapperActivity.
        mWrapperActivity = (WrapperActivity) context;
        mActivity = context;
    }

    /**
     * Shows the layout at the dialog width for the orientation that WrapperActivity recorded.
     */
    protected View setContent(int layout) {
        // The title feature must be requested before setContentView; Android refuses
        // requestWindowFeature once content has been added.
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = getLayoutInflater().inflate(layout, null);
        // Portrait uses the dialog width; every other recorded orientation uses the landscape
        // width.
        if (UserInfoApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setContentView(contentView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(contentView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        return contentView;
    }

    protected void back() {
        mLastDialog.show();
        dismiss();
    }

    /**
     * Only the first event of a held key acts, and returning true consumes it. Any other key
     * returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return false;
    }
}
