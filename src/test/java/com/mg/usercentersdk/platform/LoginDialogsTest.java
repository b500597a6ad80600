/*
 * Drives the login and registration dialogs inside WrapperActivity against the vendor server.
 * start() launches the activity with extras, shown() finds the dialog now showing, and type() and
 * click() act on views found by resource name. A successful login reaches the game as a JSON
 * string in loginData, which tests poll with await(). Server accounts outlive a single test, so
 * each test that registers makes a fresh name with newAccount().
 */
package com.mg.usercentersdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.SdkTestSupport;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginDialogsTest extends SdkTestSupport {

    /**
     * Counter that keeps names unique within one JVM, while the nanoTime part varies between runs.
     */
    private static int accounts;

    private static String newAccount() {
        // E.g. nanoTime ending in 12345 with counter 0 gives player_12345_0: 14 characters, within
        // the 6 to 30 limit and only letters, digits and underscores.
        return "player_" + System.nanoTime() % 100000 + "_" + accounts++;
    }

    @Test
    public void startInitializesTheSdkAndShowsTheRegisterDialogFilledFromInit() {
        AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
        // Marking the SDK uninitialised makes starting the activity run init with the app key from
        // the extra.
        appInfo.setIsInitialized(false);
        start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        AccountRegisterDialog dialog = shown(AccountRegisterDialog.class);

        // "Game game-key" and a valid token come from that init reply.
        assertEquals("Game game-key", appInfo.getName());
        assertEquals("game-key", appInfo.getAppKey());
        assertTrue(appInfo.getIsTokenValid());
        LinearLayout icons = view(dialog, "mg_sdk_login_thirdViewLayout");
        assertEquals(5, icons.getChildCount());
        assertEquals("QQ", icons.getChildAt(0).getTag());
        // Icons load asynchronously from the server's /icon URLs, so the drawable is polled for.
        await(() -> ((ImageView) icons.getChildAt(0)).getDrawable() != null);
        TextView agreement = dialog.findViewById(com.mg.usercentersdk.library.R.id.agreement);
        assertTrue(agreement.getText().toString().contains("user agreement"));
    }

    @Test
    public void aFailedInitShowsTheServersMessageAndFinishes() {
        // No app key extra is passed, so init goes out without a key. The server answers Error 400
        // "missing app key", which appears as a toast while the activity finishes and the SDK
        // stays uninitialised.
        MGSdkPlatform.getInstance().getAppInfo().setIsInitialized(false);
        WrapperActivity activity = start();
        await(activity::isFinishing);
        assertEquals("missing app key", ShadowToast.getTextOfLatestToast());
        assertFalse(MGSdkPlatform.getInstance().getAppInfo().getIsInitialized());
    }

    @Test
    public void quickRegisterSignsUpStoresTheAccountAndHandsTheGameItsLogin() throws Exception {
        WrapperActivity activity = start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        AccountRegisterDialog dialog = shown(AccountRegisterDialog.class);
        String account = newAccount();
        type(dialog, "mg_sdk_login_dialog_userid_edittext", account);
        type(dialog, "mg_sdk_login_dialog_password_edittext", "secret_1");
        click(dialog, "mg_sdk_quick_register_button");
        await(() -> loginData != null);

        JSONObject data = new JSONObject(loginData);
        assertEquals(account, data.getString("userName"));
        assertEquals(MGSdkPlatform.getInstance().getUserInfo().getToken(), data.getString("token"));
        // The userId and account of the login are also saved to the account preferences.
        assertEquals(data.getString("userId"), MGSDKAccountStore.getPreference(RuntimeEnvironment.getApplication(), "userId"));
        assertEquals(account, MGSDKAccountStore.getPreference(RuntimeEnvironment.getApplication(), "account"));
        assertEquals(UserInfoApplication.LOGIN_TYPE_ACCOUNT, UserInfoApplication.getInstance().getmLoginType());
        assertTrue(activity.isFinishing());

        // Registering the same name again, even with another password, is refused with 409
        // "account already exists".
        start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        dialog = shown(AccountRegisterDialog.class);
        type(dialog, "mg_sdk_login_dialog_userid_edittext", account);
        type(dialog, "mg_sdk_login_dialog_password_edittext", "secret_2");
        // Reset so the assertNull below checks only this second attempt.
        loginData = null;
        click(dialog, "mg_sdk_quick_register_button");
        await(() -> "account already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loginData);
    }

    @Test
    public void registerChecksStopTheRequestWithTheirMessage() {
        start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        AccountRegisterDialog dialog = shown(AccountRegisterDialog.class);
        // Each row is account, password and expected toast. Every row fails a local check before
        // any request, so the toast is present right after the click.
        String[][] cases = {
                {"", "secret_1", "Account and password must not be empty"},
                {"abc", "secret_1", "The account must be 6 to 30 characters long"},
                {"bad name!", "secret_1", "The account may hold only letters, digits and underscores"},
                {"player_1", "abc", "The password must be 6 to 30 characters long"},
                {"player_1", "密码secret", "The password may hold only letters, digits and symbols, without spaces"},
        };
        for (String[] c : cases) {
            type(dialog, "mg_sdk_login_dialog_userid_edittext", c[0]);
            type(dialog, "mg_sdk_login_dialog_password_edittext", c[1]);
            click(dialog, "mg_sdk_quick_register_button");
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        type(dialog, "mg_sdk_login_dialog_userid_edittext", "player_1");
        // Clicking the check item unchecks the agreement box. The password field still holds the
        // last row's invalid password, so this toast appears only if the agreement check runs
        // before the password checks.
        view(dialog, "mg_sdk_check_item").performClick();
        click(dialog, "mg_sdk_quick_register_button");
        assertEquals("Please accept the user agreement and privacy policy first", ShadowToast.getTextOfLatestToast());
        assertFalse(WrapperActivity.getInstance().isFinishing());
    }

    @Test
    public void visitorGetsAPrefilledNewAccountAndLogsInAsVisitor() throws Exception {
        start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        click(shown(AccountRegisterDialog.class), "mg_sdk_visitor_login_button");
        VisitorLoginDialog visitor = shown(VisitorLoginDialog.class);
        String account = MGSdkPlatform.getInstance().getVisitorInfo().getAccount();
        // The visitor dialog is prefilled with the account held in the platform's VisitorInfo.
        assertEquals(account, ((TextView) view(visitor, "mg_sdk_login_dialog_userid_edittext")).getText().toString());

        click(visitor, "mg_sdk_visitor_login_button");
        await(() -> loginData != null);
        assertEquals(account, new JSONObject(loginData).getString("userName"));
        assertEquals(UserInfoApplication.LOGIN_TYPE_VISITOR, UserInfoApplication.getInstance().getmLoginType());
    }

    @Test
    public void accountLoginChecksThePasswordAndBackReturnsToRegister() throws Exception {
        String account = newAccount();
        // Registering directly through HttpRequest needs an initialised SDK, so initSdk() runs
        // first and the dialog test starts from an existing user.
        initSdk();
        call(r -> HttpRequest.getInstance().doRequestRegister(account, "secret_1", r));
        WrapperActivity activity = start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        AccountRegisterDialog register = shown(AccountRegisterDialog.class);
        click(register, "mg_sdk_account_login_button");
        LoginDialog login = shown(LoginDialog.class);
        assertFalse(register.isShowing());

        type(login, "mg_sdk_login_dialog_userid_edittext", account);
        type(login, "mg_sdk_login_dialog_password_edittext", "wrong_1");
        click(login, "mg_sdk_login_button");
        // The server's 403 "wrong account or password" arrives asynchronously as a toast.
        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));

        type(login, "mg_sdk_login_dialog_password_edittext", "secret_1");
        click(login, "mg_sdk_login_button");
        await(() -> loginData != null);
        assertEquals(account, new JSONObject(loginData).getString("userName"));
        assertTrue(activity.isFinishing());

        start(WrapperActivity.EXTRA_APP_KEY, "game-key");
        click(shown(AccountRegisterDialog.class), "mg_sdk_account_login_button");
        login = shown(LoginDialog.class);
        // Back closes the login dialog and brings the register dialog back.
        click(login, "mg_sdk_btn_back");
        assertFalse(login.isShowing());
        assertTrue(shown(AccountRegisterDialog.class).isShowing());
    }
}
