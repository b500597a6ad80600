/*
 * Checks the JavaScript bridge between a WebView page and the game. join() wires a processor to a
 * recording IH5JSCallbackMgSdk and registers its interface on a Robolectric WebView. page() then
 * calls that interface's methods by reflection, as the page would, and calls records what reached
 * the game. Results going the other way are read from the last JavaScript the WebView evaluated,
 * after the main looper has been idled.
 */
package com.mg.usercentersdk.h5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.mg.usercentersdk.assi.webview.MgWebViewProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    private final List<String> calls = new ArrayList<>();
    private final WebView webView = new WebView(RuntimeEnvironment.getApplication());

    private H5JSCallbackProcessor join(H5JSCallbackProcessor processor) {
        processor.h5JSCallbackMgSdk = new IH5JSCallbackMgSdk() {
            public void showLogin() {
                calls.add("login");
            }

            public void showPayment(String goodsKey, String comment, String callbackId) {
                calls.add(goodsKey + "|" + comment + "|" + callbackId);
            }
        };
        processor.addJavascriptInterface(new MgWebViewProxy(webView));
        return processor;
    }

    /** The page calling a method of the interface it was given. */
    private void page(String method, Object... args) throws Exception {
        Object external = shadowOf(webView).getJavascriptInterface("external");
        // Every public method with that name and argument count is invoked, so overloads that
        // differ only in parameter types would all run.
        for (Method m : external.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(external, args);
            }
        }
    }

    @Test
    public void notifyFromThePageReachesTheGameAndResultsReachThePage() throws Exception {
        H5JSCallbackProcessor processor = join(new H5JSCallbackProcessor());
        page("notify", "login");
        page("notify", "advertisement");
        // The payment JSON's comment "a b&c" reaches the game form-encoded as a+b%26c, and
        // "advertisement" reaches neither callback.
        page("notify", "{\"DigitalGoodsKey\":\"gold_100\",\"CallbackId\":\"cb-1\",\"Comment\":\"a b&c\"}");
        assertEquals(List.of("login", "gold_100|a+b%26c|cb-1"), calls);

        processor.onLoginSuccess("player\"1", "10001", "tok");
        // Idling the main looper lets the queued evaluation run before the last script is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The quote inside the user name must arrive escaped with a backslash inside the
        // JavaScript string literal.
        assertEquals("MG_CallBack(\"player\\\"1\",\"10001\",\"tok\")", shadowOf(webView).getLastEvaluatedJavascript());
        processor.onPaymentResult("gold_100", "cb-1", "a\\b", "0");
        shadowOf(Looper.getMainLooper()).idle();
        // The single backslash in the third argument must arrive doubled.
        assertEquals("MG_PayBack(\"gold_100\",\"cb-1\",\"a\\\\b\",\"0\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void h5PagesOpenLoginAndStore() throws Exception {
        // The H5 interface type exposes OpenMgLogin and OpenMgStore, whose JSON uses goodsKey,
        // callback and comment instead of DigitalGoodsKey, CallbackId and Comment.
        join(new H5JSCallbackProcessor(H5JSCallbackProcessor.JS_INTERFACE_TYPE_H5));
        page("OpenMgLogin");
        page("OpenMgStore", "{\"goodsKey\":\"vip_month\",\"callback\":\"cb-2\",\"comment\":\"x y\"}");
        assertEquals(List.of("login", "vip_month|x+y|cb-2"), calls);
    }
}
