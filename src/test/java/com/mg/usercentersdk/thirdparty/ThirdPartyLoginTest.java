/*
 * Covers the third-party login icons on the register dialog. clickIcon() starts WrapperActivity
 * and clicks the icon tagged with a provider id, and each test then waits for loginData or a
 * toast. Provider logins reach the server's /thirdlogin/login, which names a new account
 * tag_openId. Phone and email go through BindEmailDialog and a verification code.
 */
package com.mg.usercentersdk.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.SdkTestSupport;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.platform.AccountRegisterDialog;
import com.mg.usercentersdk.platform.BindEmailDialog;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import vendor.VendorServer;

public class ThirdPartyLoginTest extends SdkTestSupport {

    private void clickIcon(String id) {
        start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        LinearLayout icons = view(shown(AccountRegisterDialog.class), "mg_sdk_login_thirdViewLayout");
        icons.findViewWithTag(id).performClick();
    }

    @Test
    public void eachProviderIconLogsInToThatProvidersAccount() throws Exception {
        String deviceId = MGSdkPlatform.getInstance().getDeviceInfo().DeviceId;
        // The expected user name shows that the device id is sent as the open id, e.g. device abc
        // gives QQ_abc.
        for (String tag : new String[]{"QQ", "WeiXin", "FaceBook", "Google"}) {
            // Reset so each provider's wait sees only its own login.
            loginData = null;
            clickIcon(tag);
            await(() -> loginData != null);
            assertEquals(tag + "_" + deviceId, new JSONObject(loginData).getString("userName"));
            assertTrue(WrapperActivity.getInstance().isFinishing());
        }
    }

    @Test
    public void googleSignsOutFirstAfterALogout() {
        // A stored "com.mg.logout" of "true" makes the Google path sign out before signing in,
        // which the order of the log lines shows.
        RuntimeEnvironment.getApplication().getSharedPreferences(MGSDKAccountStore.PREFERENCES_NAME, 0)
                .edit().putString("com.mg.logout", "true").commit();
        ShadowLog.clear();
        clickIcon("Google");
        await(() -> loginData != null);
        List<String> steps = new ArrayList<>();
        ShadowLog.getLogs().forEach(l -> {
            if (l.msg.startsWith("Google sign"))
                steps.add(l.msg);
        });
        assertEquals(List.of("Google sign-out (stand-in)", "Google sign-in (stand-in)"), steps);
    }

    @Test
    public void phoneBindingSendsACodeAndLogsInWithIt() throws Exception {
        String phone = "1380000" + System.nanoTime() % 10000;
        clickIcon("Phone");
        call(r -> HttpRequest.getInstance().doRequestLogout(r)); // nobody signed in: the phone makes its own account
        BindEmailDialog dialog = shown(BindEmailDialog.class);
        assertEquals(2, dialog.bindType);
        assertEquals("Phone number", ((EditText) view(dialog, "mg_sdk_bind_address_edittext")).getHint().toString());

        // With an empty address the dialog refuses locally before any request.
        click(dialog, "mg_sdk_bind_confirm_button");
        assertEquals("Please enter the phone number or email address", ShadowToast.getTextOfLatestToast());
        type(dialog, "mg_sdk_bind_address_edittext", phone);
        click(dialog, "mg_sdk_get_code_button");
        await(() -> "The verification code has been sent".equals(ShadowToast.getTextOfLatestToast()));

        // Prefixing 0 gives a seven-digit code that cannot match the six-digit one issued, so the
        // server answers 403.
        type(dialog, "mg_sdk_bind_code_edittext", "0" + VendorServer.codeFor(phone));
        click(dialog, "mg_sdk_bind_confirm_button");
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        // With the right code and no user on the session, the server makes a new user named after
        // the phone number.
        type(dialog, "mg_sdk_bind_code_edittext", VendorServer.codeFor(phone));
        click(dialog, "mg_sdk_bind_confirm_button");
        await(() -> loginData != null);
        assertEquals(phone, new JSONObject(loginData).getString("userName"));
    }

    @Test
    public void emailBindingRefusesABadAddressAndBackReturnsToRegister() {
        start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        AccountRegisterDialog register = shown(AccountRegisterDialog.class);
        BindEmailDialog dialog = new BindEmailDialog(WrapperActivity.getInstance(), register);
        dialog.show();
        // The address has no '@', so the server's send-code endpoint answers "invalid email
        // address".
        type(dialog, "mg_sdk_bind_address_edittext", "not-an-address");
        click(dialog, "mg_sdk_get_code_button");
        await(() -> "invalid email address".equals(ShadowToast.getTextOfLatestToast()));

        // Back closes the bind dialog and shows the register dialog it was given.
        click(dialog, "mg_sdk_btn_back");
        assertTrue(register.isShowing());
        assertFalse(dialog.isShowing());
    }
}
