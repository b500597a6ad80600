package com.mg.usercentersdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        System.setProperty("mgsdk.host", VendorServer.start());
    }

    @Before
    public void handContext() {
        MGSdkPlatform.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds. */
    protected static void await(BooleanSupplier done) {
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
    protected static class Reply implements HttpRequest.RequestDataCallBack {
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

    protected static Reply call(Consumer<Reply> request) {
        Reply reply = new Reply();
        request.accept(reply);
        await(() -> reply.type != -1);
        return reply;
    }

    /** Initializes the SDK once for tests that call HttpRequest themselves. */
    protected static void initSdk() {
        if (!MGSdkPlatform.getInstance().getAppInfo().getIsInitialized())
            XmlParser.ParseInitialize(call(r -> HttpRequest.getInstance().doRequestInitSDK("test-app", r)).root);
    }
}
