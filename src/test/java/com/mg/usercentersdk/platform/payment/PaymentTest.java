/*
 * Runs the payment screen inside WrapperActivity against the vendor server. pay() starts it for
 * two of a goods key, with comment "order 7" and callback id cb-1. PaymentView fetches the price
 * and channels, and a channel click opens the store page in a WebView. The listener set in
 * listen() records each success or failure the game would receive, so tests check both what was
 * reported and how often.
 */
package com.mg.usercentersdk.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.SdkTestSupport;
import com.mg.usercentersdk.platform.model.PayMethodMode;
import com.mg.usercentersdk.platform.model.PaymentGoodsInfo;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PaymentTest extends SdkTestSupport {

    private final List<String> results = new ArrayList<>();

    @Before
    public void listen() {
        UserInfoApplication.getInstance().setPayListener(new UserInfoApplication.ResultListener() {
            public void onSuccess(String data) {
                results.add("paid " + data);
            }

            public void onFail(String message) {
                results.add("failed " + message);
            }
        });
    }

    private static WrapperActivity pay(String goodsKey) {
        return start(WrapperActivity.EXTRA_APP_KEY, "game-key", WrapperActivity.EXTRA_GOODS_KEY, goodsKey,
                WrapperActivity.EXTRA_GOODS_COUNT, 2, WrapperActivity.EXTRA_COMMENT, "order 7",
                WrapperActivity.EXTRA_CALLBACK_ID, "cb-1");
    }

    /**
     * Only visible buttons count as offered channels.
     */
    private static ArrayList<ImageButton> channels(PaymentView view) {
        ArrayList<ImageButton> shown = new ArrayList<>();
        for (ImageButton b : view.buttons)
            if (b.getVisibility() == View.VISIBLE)
                shown.add(b);
        return shown;
    }

    @Test
    public void aChannelOpensTheStorePageAndThePageReportsThePayment() throws Exception {
        WrapperActivity activity = pay("gold_100");
        // Waits until the price text is set, which means the goods reply has been parsed.
        await(() -> PaymentView.instance.txtPayNum.getText().length() > 0);
        PaymentView view = PaymentView.instance;
        assertEquals("To pay: 0.99", view.txtPayNum.getText().toString());
        ArrayList<ImageButton> shown = channels(view);
        // Three buttons show. The third one's tag holds a PayMethodMode whose icon is the
        // OtherPayment Id URL ending in /icon/other.png.
        assertEquals(3, shown.size());
        await(() -> shown.stream().allMatch(b -> b.getDrawable() != null));
        assertTrue(((PayMethodMode) ((Object[]) shown.get(2).getTag())[1]).getIcon().endsWith("/icon/other.png"));

        shown.get(0).performClick();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The channel view is the content frame's second child, after the payment view.
        PaymentView_Channel channel = (PaymentView_Channel) content.getChildAt(1);
        assertEquals(View.VISIBLE, channel.getVisibility());
        WebView web = (WebView) channel.getChildAt(0);
        String token = MGSdkPlatform.getInstance().getAppInfo().getToken();
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the form-encoded comment, callback id, session token, a numeric
        // '_', goods key and count, then the first method's type C, code card and country US.
        assertTrue(url, url.matches(".*/store/pay\\?comment=order\\+7&&callback=cb-1&token=" + token
                + "&_=\\d+&goodskey=gold_100&goodsnum=2&paymentType=C&paymentCode=card&paymentCountry=US"));

        Object page = shadowOf(web).getJavascriptInterface("external");
        Method notify = page.getClass().getMethod("notify", String.class);
        notify.setAccessible(true);
        // The page reports through its "external" interface, and "success,order 7" reaches
        // onSuccess unchanged.
        notify.invoke(page, "success,order 7");
        await(() -> !results.isEmpty());
        assertEquals(List.of("paid success,order 7"), results);

        view.findViewWithTag("mg_sdk_btn_close").performClick();
        // Closing after a success reports nothing more.
        assertEquals(1, results.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTypeSChannelOpensNoPageAndAStoreQueryGetsTheGoodsAfterAnAmpersand() {
        WrapperActivity activity = pay("gold_100");
        await(() -> PaymentView.instance.txtPayNum.getText().length() > 0);
        Object[] tag = (Object[]) channels(PaymentView.instance).get(0).getTag();
        ((PayMethodMode) tag[1]).setPaymentType(new String("S")); // as read from a reply, not the literal
        channels(PaymentView.instance).get(0).performClick();
        // A type S channel adds no child, so only the payment view remains in content.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        // The URL already has a query, so the goods info is joined with '&', giving
        // "...?lang=en&comment=order+7&".
        String url = PaymentView.appendGoodInfoToUrl("http://h/store?lang=en", (PaymentGoodsInfo) tag[0]);
        assertTrue(url, url.startsWith("http://h/store?lang=en&comment=order+7&"));
    }

    @Test
    public void closingUnpaidReportsAFailureOnceAndFinishes() {
        WrapperActivity activity = pay("vip_month");
        await(() -> PaymentView.instance.txtPayNum.getText().length() > 0);
        // Back press does not finish the activity; only the close button does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        PaymentView.instance.findViewWithTag("mg_sdk_btn_close").performClick();
        // Closing unpaid reports exactly one failure with a fixed message.
        assertEquals(List.of("failed fail,玩家还未完成支付，选择关闭支付窗口"), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownGoodsKeyShowsTheServersMessage() {
        pay("nothing_here");
        // The server answers 404 "unknown goods: nothing_here", which appears as a toast, and no
        // channel button is visible.
        await(() -> "unknown goods: nothing_here".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(channels(PaymentView.instance).isEmpty());
    }
}
