/*
 * A base for Robolectric tests that drive the SDK through WrapperActivity against a local server.
 * A static block sets the SDK's host property when the class loads. Before each test it sets a
 * device id, the platform's context and a login listener that records its data. The helpers start
 * the activity with extras, find shown dialogs and their views by tag, type, click, and pump the
 * main looper until a condition holds; call runs one HttpRequest and waits for its callback.
 */
package com.mg.usercentersdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import vendor.VendorServer;

/**
 * Starts the stand-in server once per JVM and points the SDK's host at it before UrlInvariant loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    static {
        // VendorServer.start returns the host that the SDK reads from the mgsdk.host system
        // property.
        System.setProperty("mgsdk.host", VendorServer.start());
    }

    /** What the game's login listener got last. */
    protected String loginData;

    @Before
    public void handContext() {
        // the device's id, which Robolectric's device leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Resets the context to the application for each test, because a WrapperActivity from an
        // earlier test replaced it in its onCreate.
        MGSdkPlatform.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Replaces the listener an earlier test set. JUnit makes a new instance for each test, so
        // loginData starts out null.
        UserInfoApplication.getInstance().setLoginListener(new UserInfoApplication.ResultListener() {
            public void onSuccess(String data) {
                loginData = data;
            }

            public void onFail(String message) {
            }
        });
    }

    /** Starts the SDK as a game does, with these extras (key, value, ...). */
    protected static WrapperActivity start(Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrapperActivity.class);
        // Reads the extras in pairs, so an odd count throws. Integer values become int extras, as
        // getIntExtra needs for goodsCount, and every other value is cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer)
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup runs create, start, resume and visible, so onCreate has already sent any init
        // request when this returns.
        return Robolectric.buildActivity(WrapperActivity.class, intent).setup().get();
    }

    /** Waits for a dialog of that class to show. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        // A one-element array lets the lambda store what it finds. The last matching shown dialog
        // in the list wins.
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (type.isInstance(d) && d.isShowing())
                    found[0] = d;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    protected static <T extends View> T view(Dialog dialog, String tag) {
        // Searches the dialog's whole window, so tags must be unique within it. It returns null
        // when nothing matches, and then type and click throw.
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    protected static void type(Dialog dialog, String tag, String text) {
        ((TextView) view(dialog, tag)).setText(text);
    }

    protected static void click(Dialog dialog, String tag) {
        // Idling after the click runs the work the click posted to the main looper.
        view(dialog, tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds. */
    protected static void await(BooleanSupplier done) {
        // Gives up after ten seconds of wall-clock time. Each round idles the main looper so
        // posted callbacks run, then sleeps 5 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** One request's answer, as HttpRequest delivers it. */
    public static class Reply implements HttpRequest.RequestDataCallBack {
        /**
         * type stays at -1 until the callback runs, and call waits on exactly that; it is written
         * last, after the other fields.
         */
        public int type = -1, state;
        public Element root;
        public AsyncError error;

        @Override
        public void onRequestResult(int type, int state, Element root, AsyncError error) {
            this.state = state;
            this.root = root;
            this.error = error;
            this.type = type;
        }
    }

    /**
     * Starts the request through the lambda with a fresh Reply, then waits through await for the
     * callback or the time-out.
     */
    protected static Reply call(Consumer<Reply> request) {
        Reply reply = new Reply();
        request.accept(reply);
        await(() -> reply.type != -1);
        return reply;
    }

    /** Initializes the SDK once for tests that call HttpRequest themselves. */
    protected static void initSdk() {
        // Sends the request only while the platform is not initialized, so tests that share the
        // singleton initialize it once; the parse's result is not checked.
        if (!MGSdkPlatform.getInstance().getAppInfo().getIsInitialized())
            XmlParser.ParseInitialize(call(r -> HttpRequest.getInstance().doRequestInitSDK("test-app", r)).root);
    }
}
