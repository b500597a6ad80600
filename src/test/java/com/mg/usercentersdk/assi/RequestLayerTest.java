/*
 * Exercises the SDK's request layer against the vendor server: query building and HMAC signing,
 * marketing and channel initialisation, phone registration, logout, the paid-goods list, error
 * parsing and init parsing. Each test runs after init() has initialised the SDK and cached the
 * shared AppInfo. Most tests go through call(), which runs one HttpRequest call with a Reply as
 * its callback and returns that Reply. XmlParser then reads the reply's root and writes into the
 * platform's singletons, which the asserts read back.
 */
package com.mg.usercentersdk.assi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.SdkTestSupport;
import com.mg.usercentersdk.assi.http.HttpArg;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.assi.http.HttpRequestData;
import com.mg.usercentersdk.assi.http.HttpSignature;
import com.mg.usercentersdk.platform.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import vendor.VendorServer;

public class RequestLayerTest extends SdkTestSupport {

    private final HttpRequest http = HttpRequest.getInstance();
    private AppInfo appInfo;

    @Before
    public void init() {
        // initSdk() must run before getAppInfo() so the app key and session token that later
        // requests sign with and send are already in place.
        initSdk();
        appInfo = MGSdkPlatform.getInstance().getAppInfo();
    }

    @Test
    public void signedUrlJoinsValidArgsInOrderAndSignsThemWithAppKeyAndBaseUrl() throws Exception {
        // Three args: 'b' holds a space, 'skipped' holds null and must not reach the URL, and 'a'
        // holds an ampersand that must be percent-encoded so it cannot split the query.
        HttpRequestData data = new HttpRequestData("http://h/p");
        data.getHttpArgs().add(new HttpArg("b", "x y"));
        data.getHttpArgs().add(new HttpArg("skipped", null));
        data.getHttpArgs().add(new HttpArg("a", "1&2"));
        String url = data.CreateUri().toString();

        // Everything before "&sign=" is the signed content, and the URL-encoded signature follows
        // it.
        String[] parts = url.split("&sign=");
        String content = parts[0].substring("http://h/p?".length());
        // Insertion order is kept (b before a, no sorting), 'x y' becomes x+y, '1&2' becomes
        // 1%262, the null arg is dropped, and a numeric '_' argument comes last.
        assertTrue(content, content.matches("b=x\\+y&a=1%262&_=\\d+"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((appInfo.getAppKey() + "http://h/p").getBytes("utf-8"), "HmacSHA1"));
        String sign = Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes("utf-8")));
        assertEquals(sign, URLDecoder.decode(parts[1], "utf-8"));

        // ValidateSign accepts the matching triple, rejects changed content and a null sign, and
        // throws on a null key.
        assertTrue(HttpSignature.ValidateSign(sign, content, appInfo.getAppKey() + "http://h/p"));
        assertFalse(HttpSignature.ValidateSign(sign, content + "&c=1", appInfo.getAppKey() + "http://h/p"));
        assertFalse(HttpSignature.ValidateSign(null, content, appInfo.getAppKey() + "http://h/p"));
        assertThrows(RuntimeException.class, () -> HttpSignature.ValidateSign("_", content, null));
    }

    @Test
    public void marketingInitAndChannelIdAreAcceptedOrRefused() {
        // With an empty channel id the server answers /initcid with result fail and "unknown
        // channel id".
        appInfo.setChannelID("");
        // both in flight at once: each answer reaches its own caller
        Reply market = new Reply(), refused = new Reply();
        http.doRequestInitMarketing(appInfo.getAppKey(), market);
        http.doRequestInitcid(appInfo.getAppKey(), refused);
        // Polls until neither Reply still has type -1, so both answers must have come back before
        // either is parsed.
        await(() -> market.type != -1 && refused.type != -1);
        // ParseMarketInitialize writes its outcome into the shared AppInfo, which the next line
        // reads back.
        XmlParser.ParseMarketInitialize(market.root);
        assertTrue(appInfo.getIsMarketInitialized());
        assertEquals("unknown channel id", XmlParser.ParseMarketInitcid(refused.root).getErrorInfo());
        // The same request now succeeds, so the channel id is read from AppInfo when the request
        // is made, not when it was first set.
        appInfo.setChannelID("store-7");
        assertTrue(XmlParser.ParseMarketInitcid(call(r -> http.doRequestInitcid(appInfo.getAppKey(), r)).root).getIsCompleted());
    }

    @Test
    public void phoneRegisterNeedsTheCodeSentToThatNumber() {
        // The number changes from run to run because the server refuses an already-registered
        // number with 409 "phone number already registered".
        String phone = "1390000" + (System.nanoTime() % 10000);
        Reply sent = call(r -> http.doRequestGetPhoneVerificationCode1(phone, r));
        assertEquals(HttpRequest.REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE_1, sent.type);
        assertTrue(XmlParser.ParseGetPhoneVerificationCodeResult(sent.root).getIsCompleted());
        // For an empty number the server answers Result False, so the parsed result is not
        // completed.
        assertFalse(XmlParser.ParseGetPhoneVerificationCodeResult(
                call(r -> http.doRequestGetPhoneVerificationCode1("", r)).root).getIsCompleted());

        // Prefixing "x" makes a code that cannot match the pending one. The server's Error 403
        // surfaces as REQUEST_FAILED, carrying that element's text and Code.
        Reply wrong = call(r -> http.doRequestPhoneRegister(phone, "x" + VendorServer.codeFor(phone), r));
        assertEquals(HttpRequest.REQUEST_FAILED, wrong.state);
        assertEquals("wrong verification code", wrong.error.getMessage());
        assertEquals(403, wrong.error.getErrorCode());

        // The code read back through codeFor registers a new user whose account is the phone
        // number, and parsing stores that account and a fresh token in UserInfo.
        Reply ok = call(r -> http.doRequestPhoneRegister(phone, VendorServer.codeFor(phone), r));
        assertEquals(HttpRequest.REQUEST_TYPE_PHONE_REGISTER, ok.type);
        assertTrue(XmlParser.ParseUserInfo(ok.root).getIsCompleted());
        assertEquals(phone, MGSdkPlatform.getInstance().getUserInfo().getAccount());
        assertNotNull(MGSdkPlatform.getInstance().getUserInfo().getToken());
    }

    @Test
    public void logoutSucceedsForTheSessionAndCarriesTheServersErrorOtherwise() {
        // The session token issued by init is known, so signout succeeds; the server only clears
        // the session's user, and the token stays valid.
        assertTrue(XmlParser.ParseNewResult(call(r -> http.doRequestLogout(r)).root).getIsCompleted());

        String token = appInfo.getToken();
        // For a token the server never issued, it answers a status reply with "invalid token" in
        // errMsg, which ParseNewResult exposes as error info.
        appInfo.setToken("stale");
        try {
            assertEquals("invalid token", XmlParser.ParseNewResult(call(r -> http.doRequestLogout(r)).root).getErrorInfo());
        } finally {
            // Restored in finally so a failing assert does not leave the shared AppInfo holding
            // the stale token.
            appInfo.setToken(token);
        }
    }

    @Test
    public void paidGoodsAreListedOnlyOnceBillingMarksThemPaid() {
        String token = appInfo.getToken();
        Reply unpaid = call(r -> http.doRequestGetPaySuccessProductList(r));
        // Nothing is paid for this token yet, so /assets answers Error 404 "no paid goods" and the
        // request fails.
        assertEquals(HttpRequest.REQUEST_FAILED, unpaid.state);

        // markPaid is the only way goods become paid, keyed by the same session token the request
        // sends.
        VendorServer.markPaid(token, "gold_100", 2, "order-1");
        // Clearing first limits the log search below to messages from this request and its
        // parsing.
        ShadowLog.clear();
        Reply paid = call(r -> http.doRequestGetPaySuccessProductList(r));
        assertEquals(HttpRequest.REQUEST_TYPE_GET_PAY_SUCCESS_PRODUCT_LIST, paid.type);
        assertTrue(XmlParser.ParsePayResults(paid.root).getIsCompleted());
        // The Tag and Comment values from the reply's DigitalGoods and Asset elements show up in
        // the log.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Tag=gold_100".equals(l.msg)));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Comment=order-1".equals(l.msg)));
    }

    @Test
    public void errorRepliesAndRefusalsCarryTheServersMessage() throws Exception {
        HttpXmlRequest xml = HttpXmlRequest.getInstance();
        // An Error root makes the handler return false, leave root null and put the element's text
        // and Code in asyncError.
        assertFalse(xml.OnHttpResponseHandler("<Error Code=\"409\">account already exists</Error>"));
        assertNull(xml.root);
        assertEquals("account already exists", xml.asyncError.getMessage());
        assertEquals(409, xml.asyncError.getErrorCode());

        // A Response root is accepted even when result is fail, and its msg becomes the parsed
        // error info.
        assertTrue(xml.OnHttpResponseHandler("<Response><result>fail</result><msg>closed</msg></Response>"));
        assertEquals("closed", XmlParser.ParseAllowRegister(xml.root).getErrorInfo());

        // A non-numeric errCode makes ParseNewResult report its own parse message instead of
        // errMsg.
        xml.OnHttpResponseHandler("<Response><result>fail</result><errCode>x</errCode><errMsg>m</errMsg></Response>");
        assertEquals("ParseNewResult():errCode 解析异常", XmlParser.ParseNewResult(xml.root).getErrorInfo());

        // Port 1 on loopback is used so the connection fails. The request ends in REQUEST_NETWORK
        // with code -1 and a message naming the URL.
        Reply network = call(r -> http.request("GET", null, "http://127.0.0.1:1/init", null, 1, r));
        assertEquals(HttpRequest.REQUEST_NETWORK, network.state);
        assertEquals(-1, network.error.getErrorCode());
        assertTrue(network.error.getMessage(), network.error.getMessage().startsWith("Request failed (code -1) at http://127.0.0.1:1/init"));
    }

    @Test
    public void initFillsAppInfoAndARepeatedInitReplacesItsThirdPartyListAndPrivacyUrl() {
        // The server names the app "Game test-app" and URL-encodes it as Game+test-app in the App
        // element, so parsing must decode it to match.
        Reply reply = call(r -> http.doRequestInitSDK("test-app", r));
        XmlParser.ParseInitialize(reply.root);
        assertEquals("Game test-app", appInfo.getName());
        assertEquals(reply.root.getElementsByTagName("Token").item(0).getAttributes().getNamedItem("Id").getNodeValue(), appInfo.getToken());
        // Five third-login entries, in the order the server lists them.
        assertEquals(Arrays.asList("QQ", "WeiXin", "FaceBook", "Google", "Phone"), ids(appInfo));
        String language = MGSdkPlatform.getInstance().getDeviceInfo().Language;
        // The server's UserUrl ends in "{0}". The privacy URL fills that slot with the device
        // language, while the no-language URL drops that last segment.
        assertTrue(appInfo.getPrivacyUrl().endsWith("/privacy/user/" + language));
        assertTrue(appInfo.getPrivacynolanUrl().endsWith("/privacy/user"));

        reply.root.getElementsByTagName("UserUrl").item(0).setTextContent("http://h/p");
        XmlParser.ParseInitialize(reply.root);
        assertEquals(5, appInfo.getLstThirdLogin().size());
        assertEquals("http://h/p?token=" + appInfo.getToken() + "&app_key=test-app", appInfo.getPrivacyUrl());
    }

    /**
     * Collects the ids of the third-login entries in list order, for comparison with the expected
     * provider order.
     */
    private static ArrayList<String> ids(AppInfo appInfo) {
        ArrayList<String> ids = new ArrayList<>();
        appInfo.getLstThirdLogin().forEach(t -> ids.add(t.getId()));
        return ids;
    }
}
