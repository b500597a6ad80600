/*
 * Reads XML response elements from the server and copies their values into the SDK's shared state:
 * the app, user and visitor info on the MGSdkPlatform singleton, and the user ID on
 * UserInfoApplication. Each parser then wraps the outcome in an AsyncResult or one of its
 * variants, where a null error means success. ParseInitialize is the main path: it fills app
 * settings, hands the User element to ParseUserInfo, rebuilds the third-party login list and calls
 * ParsePrivacy last. ParsePrivacy runs only after the token is stored, because it reads that token
 * back. Except for ThirdLoginList and the try blocks, selected elements are used without null
 * checks.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.PayMethodMode;
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.model.VisitorInfo;
import com.mg.usercentersdk.util.EncryptUtil;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.util.mix.XmlElementSelector;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * <p>
 * Title: XmlParser.java
 * </p>
 * 
 * <p>
 * Description: xml响应体处理类
 * </p>
 * 
 */
public class XmlParser {

	/**
	 * Returns an InitAsyncResult with no error. The init flag is set only at the end, so an
	 * exception partway through leaves earlier fields updated but the app not marked initialized.
	 */
	public static InitAsyncResult ParseInitialize(Element xml) {
		XmlElementSelector root = new XmlElementSelector(xml);

		// set the load result
		String result = null;
		Element token_element = root.selectSingleElement("Token");
		result = token_element.getAttribute("Id");

		// save the parsed result we needed to local data
		Element app_element = root.selectSingleElement("App");
		AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
		// Only the name is URL-decoded; the app id is trimmed of surrounding whitespace.
		appInfo.setName(EncryptUtil.decodeFromUrlEncodeString(app_element
				.getAttribute("Name")));
		appInfo.setVersion(app_element.getAttribute("Version"));
		appInfo.setId(app_element.getAttribute("AppId").trim());

		// Catching Exception covers both a missing element and non-numeric text, so "abc" or an
		// absent PlayerLevel both give level 0.
		try {
			int playerLevel = Integer.parseInt(root.selectSingleElement("PlayerLevel")
					.getTextContent());
			appInfo.setPlayerLevel(playerLevel);
		} catch (Exception e) {
			appInfo.setPlayerLevel(0);
		}

		Element user_element = root.selectSingleElement("User");
		// Called for its side effect on the shared user info; the AsyncResult it returns is
		// ignored.
		ParseUserInfo(user_element);

		Element authentication_element = root.selectSingleElement("Authentication");
		appInfo.setAuthenticationUri(authentication_element.getAttribute("Url"));

		Element payment_element = root.selectSingleElement("Payment");

		String currency = payment_element.getAttribute("Currency");
		appInfo.setCurrency(currency);
		String payment_uri = payment_element.getAttribute("Url");
		appInfo.setStoreUri(payment_uri);

		Element promotion_element = root.selectSingleElement("Promotion");
		String promotion_uri = promotion_element.getAttribute("Url");
		appInfo.setIntegralWallUri(promotion_uri);

		Element assets_element = root.selectSingleElement("Assets");
		ParseAssets(assets_element);
		Element rewards_element = root.selectSingleElement("Rewards");
		ParseRewards(rewards_element);
		// Must be stored before ParsePrivacy runs, since the non-template privacy URL appends
		// appInfo.getToken().
		appInfo.setToken(result);
		String debug = root.selectSingleElement("Debug").getTextContent();
		appInfo.setDebug(debug);

		// Cleared first so a repeated init replaces the list instead of appending duplicates.
		appInfo.getLstThirdLogin().clear();
		ArrayList<Element> thirdLogin_elements = null;
		Element thirdLoginList_element = root.selectSingleElement("ThirdLoginList");
		XmlElementSelector thirdLoginList_selector;
		// ThirdLoginList is optional; when it is absent the list stays empty.
		if (thirdLoginList_element != null) {
			thirdLoginList_selector = new XmlElementSelector(thirdLoginList_element);

			thirdLogin_elements = thirdLoginList_selector.selectElements("ThirdLoginList.ThirdLogin");

		}
		// ThirdLoginList
		if (thirdLogin_elements != null) {
			for (Element thirdLogin_element : thirdLogin_elements) {
				ThirdLogin thirdLogin = new ThirdLogin();
				thirdLogin.setId(thirdLogin_element.getAttribute("Id"));
				thirdLogin.setIcon(thirdLogin_element.getAttribute("Icon"));
				thirdLogin.setUsed(thirdLogin_element.getAttribute("Used"));
				// Id, Icon and Used come from attributes and are kept as strings; the display name
				// is the element's text.
				thirdLogin.setName(thirdLogin_element.getTextContent());

				appInfo.getLstThirdLogin().add(thirdLogin);
			}
		}

		appInfo.setGoogleAdURI(root.selectSingleElement("GoogleAdURI").getTextContent());
		appInfo.setDisplayCustomerCenter(root.selectSingleElement("DisplayCustomerCenter").getTextContent());
	    // 隐私协议
		Element privacy_element = root.selectSingleElement("Privacy");

		ParsePrivacy(privacy_element);

		appInfo.setIsInitialized(true);
		return new InitAsyncResult(null);
	}

	private static Object ParseAssets(Element assets_element) {
		return null;
	}

	private static Object ParseRewards(Element rewards_element) {
		return null;
	}

	/**
	 * The shared user info is updated and the account saved only when both Id and Token text are
	 * non-blank. Otherwise nothing changes, yet the result still carries no error.
	 */
	public static AsyncResult ParseUserInfo(Element xml) {

		XmlElementSelector root = new XmlElementSelector(xml);

		// set the load result
		String uid = root.selectSingleElement("Id").getTextContent();
		String token = root.selectSingleElement("Token").getTextContent();

		if (!StringUtil.isNullOrWhiteSpace(uid) && !StringUtil.isNullOrWhiteSpace(token)) {
			// Boolean.parseBoolean is true only for "true", ignoring case, so a missing attribute
			// (empty string) reads as false.
			boolean isBindPhone = Boolean.parseBoolean(xml.getAttribute("BindPhone"));
			boolean isBindEmail = Boolean.parseBoolean(xml.getAttribute("BindEmail"));

			boolean isPswProtect = Boolean.parseBoolean(xml.getAttribute("PasswordProtected"));

			String userName = "";
			// The full account name wins over Account when both attributes exist.
			if (xml.hasAttribute("AccountFull")) {
				userName = xml.getAttribute("AccountFull");
			} else {
				userName = xml.getAttribute("Account");
			}

			// save the parsed result we needed to local data
			UserInfo myUserInfo = MGSdkPlatform.getInstance().getUserInfo();
			myUserInfo.setBindPhone(isBindPhone);
			myUserInfo.setBindEmail(isBindEmail);
			myUserInfo.setPasswordProtected(isPswProtect);
			myUserInfo.setAccount(userName);

			myUserInfo.setId(uid);
			myUserInfo.setToken(token);

			// Must come before saveAccount, which reads the user ID back from UserInfoApplication
			// along with the account id, password and login type already stored there.
			UserInfoApplication.getInstance().setUserID(uid);
			MGSdkPlatform.getInstance().getStore().saveAccount(UserInfoApplication.getInstance().getAccountId(),
					UserInfoApplication.getInstance().getPassword(), UserInfoApplication.getInstance().getmLoginType(),
					UserInfoApplication.getInstance().getUserID());

		}

		return new AsyncResult(null);
	}

	public static InitAsyncResult ParseMarketInitialize(Element xml) {

		// Any exception is swallowed, so this always returns an InitAsyncResult with no error.
		try {
			AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
			appInfo.setIsMarketInitialized(true);
			onMarketInitialized();
		} catch (Exception e) {

		}
		return new InitAsyncResult(null);
	}

	private static void onMarketInitialized() {
		System.out.println("ParseMarketInitialized");

	}

	/**
	 * Only the exact, case-sensitive text "success" counts as success; anything else gives an
	 * AsyncError carrying msg and code 0.
	 */
	public static AsyncResult ParseMarketInitcid(Element xml) {

		XmlElementSelector root = new XmlElementSelector(xml);
		String result = null;
		Element result_element = root.selectSingleElement("result");
		result = result_element.getTextContent();
		String msg = root.selectSingleElement("msg").getTextContent();
		int errCode = 0;
		if ("success".equals(result)) {
			return new AsyncResult(null);
		} else {
			return new AsyncResult(new AsyncError(msg, errCode));
		}
	}

	// 解析隐私协议
	private static AsyncResult ParsePrivacy(Element privacy_element) {

		XmlElementSelector root = new XmlElementSelector(privacy_element);
		String result = null;
		Element user = root.selectSingleElement("UserUrl");
		result = user.getTextContent();
		Element privacy = root.selectSingleElement("PolicyUrl");
		String policy = privacy.getTextContent();
		AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
		DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
		if (result.contains("{0}")) {
			String language = deviceInfo.Language;
			String nolan = result.replace("/{0}", "");
			
			appInfo.setPrivacynolanUrl(nolan);
			
			String result_privacy = result.replace("{0}", language);
			appInfo.setPrivacyUrl(result_privacy);
			
			
		} else {
			String result_privacy = result + "?" + "token=" + appInfo.getToken() + "&app_key=" + appInfo.getAppKey(); 
			appInfo.setPrivacyUrl(result_privacy);
		}

		return new AsyncResult(null);

	}
	
  /**
   * Same result/msg rule as ParseMarketInitcid: exact "success" means no error, otherwise msg with
   * code 0.
   */
  public static AsyncResult ParseAllowRegister(Element xml) {

	XmlElementSelector root = new XmlElementSelector(xml);
	String result = null;
	Element result_element = root.selectSingleElement("result");
	result = result_element.getTextContent();
	String msg = root.selectSingleElement("msg").getTextContent();
	int errCode = 0;
	
	if ("success".equals(result)) {
		return new AsyncResult(null);
	} else {
		return new AsyncResult(new AsyncError(msg, errCode));
	}
    }

	/**
	 * Stores the server-issued visitor account and password on the shared VisitorInfo and always
	 * reports no error.
	 */
	public static AsyncResult ParseNewAccount(Element element) {
		XmlElementSelector root = new XmlElementSelector(element);

		// set the load result
		String account = null;
		String pwd = null;
		Element ele = root.selectSingleElement("Account");
		account = ele.getTextContent();
		ele = root.selectSingleElement("Password");
		pwd = ele.getTextContent();

		VisitorInfo visitor = MGSdkPlatform.getInstance().getVisitorInfo();
		visitor.setAccount(account);
		visitor.setPsd(pwd);

		return new AsyncResult(null);
	}

	/**
	 * On failure, errCode text such as "1002" becomes AsyncError(errMsg, 1002, null). Text that
	 * fails Integer.parseInt instead yields a fixed-message error and prints the stack trace.
	 */
	public static AsyncResult ParseNewResult(Element element) {
		XmlElementSelector root = new XmlElementSelector(element);

		// set the load result
		String result = null;
		String errCode = null;
		String errMsg = null;
		Element ele = root.selectSingleElement("result");
		result = ele.getTextContent();
		ele = root.selectSingleElement("errCode");
		errCode = ele.getTextContent();
		ele = root.selectSingleElement("errMsg");
		errMsg = ele.getTextContent();
		int errorcode = 0;
		if ("success".equals(result)) {
			return new AsyncResult(null);
		} else {
			try {
				if (!StringUtil.isNullOrEmpty(errCode)) {
					errorcode = Integer.parseInt(errCode);
				}
				
				return new AsyncResult(new AsyncError(errMsg, errorcode, null));
			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncResult(new AsyncError("ParseNewResult():errCode 解析异常"));
				
			}
			
		}
	}

	public static AsyncResult ParseGetPhoneVerificationCodeResult(Element element) {
		XmlElementSelector root = new XmlElementSelector(element);

		String result = null;
		Element ele = root.selectSingleElement("Result");
		result = ele.getTextContent();

		// Case-sensitive: only "True" succeeds, so "true" yields the failure error.
		if ("True".equals(result)) {
			return new AsyncResult(null);
		} else {
			return new AsyncResult(new AsyncError("获取手机验证码失败"));
		}
	}

	public static OneGoodModeAsyncResult ParsePaymethod(Element element) {
		XmlElementSelector root = new XmlElementSelector(element, false);
		String price = root.selectSingleElement("Goods.Price").getTextContent();
		ArrayList<PayMethodMode> payMethods = new ArrayList<PayMethodMode>();

		String otherPayUrl = "";
		int otherPayNum = 0;

		ArrayList<Element> paymethods = root.selectElements("List.Pay");
		// OtherPayment is optional. If it is missing, the URL stays "" and the count stays 0. If
		// Id reads but Num is not an integer, the URL keeps the Id and the count stays 0.
		try {
			Element otherPayment = root.selectSingleElement("OtherPayment");
			otherPayUrl = otherPayment.getAttribute("Id");
			otherPayNum = Integer.parseInt(otherPayment.getAttribute("Num"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// One PayMethodMode per List.Pay element, in document order, with attributes copied as
		// strings; an empty list is returned when none exist.
		for (Element m : paymethods) {
			PayMethodMode pm = new PayMethodMode();
			pm.setIcon(m.getAttribute("Icon"));
			pm.setPaymentType(m.getAttribute("PaymentType"));
			pm.setPaymentCode(m.getAttribute("PaymentCode"));
			pm.setPaymentCountry(m.getAttribute("PaymentCountry"));

			payMethods.add(pm);
		}

		return new OneGoodModeAsyncResult(payMethods, price, otherPayUrl, otherPayNum, null);
	}

	/**
	 * Only logs the first Asset's and DigitalGoods' attributes; nothing is stored, and the result
	 * always has no error. A missing Assets, Asset or DigitalGoods element makes the lookup chain
	 * fail.
	 */
	public static AsyncResult ParsePayResults(Element element) {
		XmlElementSelector root = new XmlElementSelector(element);
		Element assets_element = root.selectSingleElement("Assets");

		XmlElementSelector assets = new XmlElementSelector(assets_element);
		String Id = assets.selectSingleElement("Asset").getAttribute("Id");
		LogUtil.d(LogUtil.TAG, "Id=" + Id);
		String Comment = assets.selectSingleElement("Asset").getAttribute("Comment");
		LogUtil.d(LogUtil.TAG, "Comment=" + Comment);

		String Name = assets.selectSingleElement("DigitalGoods").getAttribute("Name");
		LogUtil.d(LogUtil.TAG, "Name=" + Name);
		String Tag = assets.selectSingleElement("DigitalGoods").getAttribute("Tag");
		LogUtil.d(LogUtil.TAG, "Tag=" + Tag);
		String Count = assets.selectSingleElement("DigitalGoods").getAttribute("Count");
		LogUtil.d(LogUtil.TAG, "Count=" + Count);

		return new AsyncResult(null);

	}

}
