/*
 * Sends the SDK's account, marketing and payment calls to the server as HTTP GET requests and
 * hands the parsed XML result back through a callback. Each doRequest method reads what it needs
 * (app key, token, device data) from the MGSdkPlatform singleton, adds it as arguments to an
 * HttpRequestData built on a UrlInvariant address, puts an app key in an "appkey" header and
 * passes the finished URL to request. request does the network work on a new thread, lets the
 * shared HttpXmlRequest parse a 200 response while holding that object's lock, and posts the
 * outcome to myMessageHandler. The handler runs on the Looper thread that created the HttpRequest
 * instance and calls the caller's RequestDataCallBack with the request type and one of three
 * result codes.
 */
package com.mg.usercentersdk.assi.http;

import android.os.Handler;
import android.os.Message;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.DeviceInfo;
import com.mg.usercentersdk.assi.HttpXmlRequest;
import com.mg.usercentersdk.assi.UrlInvariant;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.util.EncryptUtil;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.android.AndroidUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class HttpRequest {
	private static String TAG = "MGAndroidSDK///KZPayRequest";
	/**
	 * Created when the class is initialised; the constructor also writes this field, so whichever
	 * instance was constructed last is what getInstance returns.
	 */
	private static HttpRequest httpRequest = new HttpRequest();
	/**
	 * Connect timeout in milliseconds: 15 * 1000 = 15000, i.e. 15 s. It is public and not final,
	 * and request reads it on its worker thread while setting up the connection, so a change only
	 * affects requests whose thread has not reached that point.
	 */
	public static int CONNECTION_TIMEOUT = 15 * 1000;
	/**
	 * Read timeout: 60 * 1000 = 60000 ms, the longest wait for data while reading the response;
	 * read the same way as the connect timeout.
	 */
	public static int READ_TIMEOUT = 60 * 1000;
	// 请求返回结果
	public static final int REQUEST_SUCCESS = 0; // 正常返回数据
	/**
	 * These codes become Message.what and the callback's requestResCode: success 0, REQUEST_FAILED
	 * 0 + 1 = 1 when the server answered 200 but the parser reported an error, REQUEST_NETWORK 0 +
	 * 2 = 2 for any exception in request, including a non-200 status.
	 */
	public static final int REQUEST_FAILED = REQUEST_SUCCESS + 1; // 错误码返回数据
	public static final int REQUEST_NETWORK = REQUEST_SUCCESS + 2; // 网络错误
	// 消息号
	public static final int HANDLER_MESSAGE_REQUEST_SUCCESS = 1000; // 消息号常量
	public static final int HANDLER_MESSAGE_NETWORK_FAILED = HANDLER_MESSAGE_REQUEST_SUCCESS + 1; // 消息号常量
	public static final int HANDLER_MESSAGE_RES_FAILED = HANDLER_MESSAGE_REQUEST_SUCCESS + 2; // 消息号常量
	// http请求类型
	public static final int REQUEST_TYPE_INIT = 1;
	/**
	 * Request types count up from REQUEST_TYPE_INIT = 1, so INIT_MARKETING is 2 and
	 * GET_THIRDPARTY_LOGIN is 1 + 16 = 17; the value comes back unchanged as requestReqCode, which
	 * lets one callback tell its calls apart.
	 */
	public static final int REQUEST_TYPE_INIT_MARKETING = REQUEST_TYPE_INIT + 1;
	public static final int REQUEST_TYPE_INIT_CID = REQUEST_TYPE_INIT + 2;
	public static final int REQUEST_TYPE_LOGIN = REQUEST_TYPE_INIT + 3;
	public static final int REQUEST_TYPE_LOGOUT = REQUEST_TYPE_INIT + 4;
	public static final int REQUEST_TYPE_REGISTER = REQUEST_TYPE_INIT + 5;
	public static final int REQUEST_TYPE_ALLOW_REGISTER = REQUEST_TYPE_INIT + 6;
	public static final int REQUEST_TYPE_GET_VISITOR_ACCOUNT = REQUEST_TYPE_INIT + 7;
	public static final int REQUEST_TYPE_GET_EMAIL_VERIFICATION_CODE = REQUEST_TYPE_INIT + 8;
	public static final int REQUEST_TYPE_BIND_EMAIL = REQUEST_TYPE_INIT + 9;
	public static final int REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE = REQUEST_TYPE_INIT + 10;
	public static final int REQUEST_TYPE_BIND_PHONE = REQUEST_TYPE_INIT + 11;
    public static final int REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE_1 = REQUEST_TYPE_INIT + 12;
    public static final int REQUEST_TYPE_PHONE_REGISTER = REQUEST_TYPE_INIT + 13;
    public static final int REQUEST_TYPE_GET_PAY_CHANNEL = REQUEST_TYPE_INIT + 14;
	public static final int REQUEST_TYPE_GET_PAY_SUCCESS_PRODUCT_LIST = REQUEST_TYPE_INIT + 15;
	public static final int REQUEST_TYPE_GET_THIRDPARTY_LOGIN = REQUEST_TYPE_INIT + 16;

	public static HttpRequest getInstance() {
		return httpRequest;
	}

	/**
	 * Replaces the static instance, so constructing another HttpRequest changes what getInstance
	 * returns; each instance also builds its own myMessageHandler on the constructing thread.
	 */
	public HttpRequest() {
		httpRequest = this;
	}

	/**
	 * 初始化SDK通讯
	 */
	public void doRequestInitSDK(String appKey, final RequestDataCallBack callback) {
        // 获取认证应用信息
        AppInfo appInfo = MGSdkPlatform.getInstance().getAppInfo();
        // Stores the key in the shared AppInfo; the other requests read their appkey header from
        // getAppKey() at call time, so after this they send this key.
        appInfo.setAppKey(appKey);

		// 获取设备信息
		DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();

		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.InitUrl());
		// Argument names are sent exactly as written, in mixed case (ViewWidth, appuid, sdkflag);
		// TickCount and IsDebug are turned into text with String.valueOf, the other fields are
		// passed as they are.
		requestData.getHttpArgs().add(new HttpArg("ViewWidth", deviceInfo.ViewWidth));
		requestData.getHttpArgs().add(new HttpArg("ViewHeight", deviceInfo.ViewHeight));
		requestData.getHttpArgs().add(new HttpArg("ScaleFactor", deviceInfo.ScaleFactor));
		requestData.getHttpArgs().add(new HttpArg("Key", appKey));
		requestData.getHttpArgs().add(new HttpArg("DeviceId", deviceInfo.DeviceId));
		requestData.getHttpArgs().add(new HttpArg("SDKVersion", deviceInfo.SDKVersion));
		requestData.getHttpArgs().add(new HttpArg("OSName", deviceInfo.OSName));
		requestData.getHttpArgs().add(new HttpArg("OSVersion", deviceInfo.OSVersion));
		requestData.getHttpArgs().add(new HttpArg("AppVersion", deviceInfo.AppVersion));
		requestData.getHttpArgs().add(new HttpArg("AppUrl", deviceInfo.AppUrl));
		requestData.getHttpArgs().add(new HttpArg("AppPlatformVersion", deviceInfo.AppPlatformVersion));
		requestData.getHttpArgs().add(new HttpArg("DeviceName", deviceInfo.DeviceName));
		requestData.getHttpArgs().add(new HttpArg("DeviceFirmwareVersion", deviceInfo.DeviceFirmwareVersion));
		requestData.getHttpArgs().add(new HttpArg("DeviceHardwareVersion", deviceInfo.DeviceHardwareVersion));
		requestData.getHttpArgs().add(new HttpArg("DeviceManufacturer", deviceInfo.DeviceManufacturer));
		requestData.getHttpArgs().add(new HttpArg("appuid", deviceInfo.appuid));
		requestData.getHttpArgs().add(new HttpArg("TickCount", String.valueOf(deviceInfo.TickCount)));
		requestData.getHttpArgs().add(new HttpArg("DeviceTag", deviceInfo.DeviceTag));
		requestData.getHttpArgs().add(new HttpArg("DeviceSign", deviceInfo.DeviceSign));
		requestData.getHttpArgs().add(new HttpArg("IsDebug", String.valueOf(deviceInfo.IsDebug)));
		requestData.getHttpArgs().add(new HttpArg("Region", deviceInfo.Region));
		requestData.getHttpArgs().add(new HttpArg("Language", deviceInfo.Language));
		requestData.getHttpArgs().add(new HttpArg("UserId", deviceInfo.UserId));
		requestData.getHttpArgs().add(new HttpArg("sdkflag", deviceInfo.sdkflag));

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		DefaultRequestHeaders.put("appkey", appKey);

		// CreateUri builds the final URL from the base address and the arguments added above;
		// request only receives its string form, and postData is null because these calls send no
		// body.
		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_INIT, callback);
	}

	/**
	 * 广告商初始化接口1
	 */
	public void doRequestInitMarketing(String appKey, final RequestDataCallBack callback) {
		// 获取设备信息
		DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();

		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.InitMarketUrl());
		// This endpoint uses lower-case names (appkey, deviceid) where the init call uses DeviceId
		// and Key, and it adds advertising and package fields the init call does not send.
		requestData.getHttpArgs().add(new HttpArg("appkey", appKey));
		requestData.getHttpArgs().add(new HttpArg("deviceid", deviceInfo.DeviceId));
		requestData.getHttpArgs().add(new HttpArg("advertisingId", deviceInfo.advertisingId));
		requestData.getHttpArgs().add(new HttpArg("sdkflag", deviceInfo.sdkflag));
		requestData.getHttpArgs().add(new HttpArg("ashwid", deviceInfo.aSHWID));
		requestData.getHttpArgs().add(new HttpArg("pushuri", deviceInfo.pushuri));
		requestData.getHttpArgs().add(new HttpArg("packagename", deviceInfo.packagename));
		requestData.getHttpArgs().add(new HttpArg("packageversion", deviceInfo.packageversion));
		// The token is read from AppInfo when this line runs, so it is whatever value AppInfo
		// holds at that moment.
		requestData.getHttpArgs().add(new HttpArg("Token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		DefaultRequestHeaders.put("appkey", appKey);

		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_INIT_MARKETING, callback);
	}
	/**
	 * 广告商初始化接口2
	 */
	public void doRequestInitcid(String appKey, final RequestDataCallBack callback) {
		// 获取设备信息
		MGSdkPlatform.getInstance().getDeviceInfo();

		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.InitCidUrl());
		// Only the channel id and token are sent, both read from AppInfo; the header uses the
		// appKey parameter rather than AppInfo's stored key.
		requestData.getHttpArgs().add(new HttpArg("cid", MGSdkPlatform.getInstance().getAppInfo().getChannelID()));
		requestData.getHttpArgs().add(new HttpArg("Token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		DefaultRequestHeaders.put("appkey", appKey);

		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_INIT_CID, callback);
	}

	/**
	 * 普通登录用户
	 */
	public void doRequestLogin(String account, String password, final RequestDataCallBack callback) {

		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.SignInUrl());
		requestData.getHttpArgs().add(new HttpArg("Account", account));
		// The password is passed through EncryptUtil and every "-" in its output is turned into
		// "+"; only that result goes into the URL, and register applies the same transform, so one
		// password gives the same value at both endpoints.
		requestData.getHttpArgs().add(
				new HttpArg("Password", EncryptUtil.encodeMd5AndBase64(password).replace("-", "+")));
		requestData.getHttpArgs().add(new HttpArg("Token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		// Unlike the three init calls, the header key is read back from AppInfo, so it is the one
		// stored by doRequestInitSDK unless AppInfo was given another since.
		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_LOGIN, callback);
	}

	/**
	 * 退出登录
	 */
	public void doRequestLogout(final RequestDataCallBack callback) {
		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.SignOutUrl());
		// Logout sends nothing but the token; the session it ends is the one AppInfo's token
		// currently names.
		requestData.getHttpArgs().add(new HttpArg("Token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_LOGOUT, callback);
	}

	/**
	 * 普通用户注册
	 */
	public void doRequestRegister(String account, String password, final RequestDataCallBack callback) {
		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.NormalSignUpUrl());
		requestData.getHttpArgs().add(new HttpArg("Account", account));
		// Same encoding and "-" to "+" replacement as doRequestLogin.
		requestData.getHttpArgs().add(
				new HttpArg("Password", EncryptUtil.encodeMd5AndBase64(password).replace("-", "+")));
		requestData.getHttpArgs().add(new HttpArg("Token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_REGISTER, callback);

	}

	/**
	 * 注册前判断是否能注册
	 */
	public void doRequestAllowRegister(final RequestDataCallBack callback) {

		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.AllowRegisterUrl());
		// From here on the token argument is named "token" in lower case, while login, logout and
		// register send "Token"; each call keeps the name its endpoint was written with.
		requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_ALLOW_REGISTER, callback);
	}

	/**
	 *  从服务器拼取一个游客账号
	 */
	public void doRequestGetVisitorAccount(final RequestDataCallBack callback) {

		// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.GetNewAccount());

		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		// No arguments are added to requestData, so apart from the base URL only the appkey header
		// goes out.
		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_GET_VISITOR_ACCOUNT, callback);
	}
	
	/**
     * 绑定邮箱时获取验证码
     */
    public void doRequestGetEmailVerificationCode(String email, final RequestDataCallBack callback) {

        // 设置路由参数
        HttpRequestData requestData = new HttpRequestData(UrlInvariant.GetCodeInBindEmail());
        requestData.getHttpArgs().add(new HttpArg("email", email));
        // flag is the fixed text "1" on every call; the phone-binding code request sends the same
        // fixed flag.
        requestData.getHttpArgs().add(new HttpArg("flag", "1"));
        requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

        // 创建自定义头信息
        Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
        DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

        URL httpUrl = requestData.CreateUri();
        request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_GET_EMAIL_VERIFICATION_CODE, callback);
    }
 
    /**
     * 邮箱绑定
     */
    public void doRequestBindEmail(String email, String code, final RequestDataCallBack callback) {

        // 设置路由参数
        HttpRequestData requestData = new HttpRequestData(UrlInvariant.BindEmailAndSignIn());
        requestData.getHttpArgs().add(new HttpArg("email", email));
        requestData.getHttpArgs().add(new HttpArg("code", code));
        requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

        // 创建自定义头信息
        Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
        DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

        URL httpUrl = requestData.CreateUri();
        request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_BIND_EMAIL, callback);
    }
 
    /**
     * 绑定手机时获取验证码
     */
    public void doRequestGetPhoneVerificationCode(String tel, final RequestDataCallBack callback) {

        // 设置路由参数
        HttpRequestData requestData = new HttpRequestData(UrlInvariant.GetCodeInBindPhone());
        // The number is sent as "tel" here, while the bind and register calls name it
        // "phonenumber".
        requestData.getHttpArgs().add(new HttpArg("tel", tel));
        requestData.getHttpArgs().add(new HttpArg("flag", "1"));
        requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

        // 创建自定义头信息
        Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
        DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

        URL httpUrl = requestData.CreateUri();
        request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE, callback);
    }
 
    /**
     * 手机绑定
     */
    public void doRequestBindPhone(String phoneNumber, String code, final RequestDataCallBack callback) {

        // 设置路由参数
        HttpRequestData requestData = new HttpRequestData(UrlInvariant.BindPhoneAndSignIn());
        requestData.getHttpArgs().add(new HttpArg("phonenumber", phoneNumber));
        requestData.getHttpArgs().add(new HttpArg("code", code));
        requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

        // 创建自定义头信息
        Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
        DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

        URL httpUrl = requestData.CreateUri();
        request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_BIND_PHONE, callback);
    }
 
    /**
     * 手机注册时获取验证码
     */
    public void doRequestGetPhoneVerificationCode1(String phonenumber, final RequestDataCallBack callback) {

        // 设置路由参数
        HttpRequestData requestData = new HttpRequestData(UrlInvariant.GetCodeUrl());
        // The registration code request sends no flag, unlike the binding request, which sends
        // "tel" with flag "1".
        requestData.getHttpArgs().add(new HttpArg("phonenumber", phonenumber));
        requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

        // 创建自定义头信息
        Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
        DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

        URL httpUrl = requestData.CreateUri();
        request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE_1, callback);
    }
 
    /**
     * 手机注册
     */
    public void doRequestPhoneRegister(String phoneNumber, String code, final RequestDataCallBack callback) {

        // 设置路由参数
        HttpRequestData requestData = new HttpRequestData(UrlInvariant.PhoneSignUpUrl());
        // The code is the one the user received after doRequestGetPhoneVerificationCode1; it is
        // passed through untouched.
        requestData.getHttpArgs().add(new HttpArg("phonenumber", phoneNumber));
        requestData.getHttpArgs().add(new HttpArg("code", code));
        requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));

        // 创建自定义头信息
        Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
        DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());

        URL httpUrl = requestData.CreateUri();
        request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_PHONE_REGISTER, callback);
    }
 
    /**
     * 	获取支付渠道
     */
  	public void doRequestGetPayChannel(String goodsKey, final RequestDataCallBack callback) {
  		// 获取设备信息
  		DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
  		
  		// 设置路由参数
  		HttpRequestData requestData = new HttpRequestData(UrlInvariant.GetPayMethods());
  		// Region and language come from DeviceInfo; "Region" keeps its capital while "language" is
  		// lower case, and goodskey is passed through as given.
  		requestData.getHttpArgs().add(new HttpArg("goodskey", goodsKey));
  		requestData.getHttpArgs().add(new HttpArg("Region", deviceInfo.Region));
  		requestData.getHttpArgs().add(new HttpArg("language", deviceInfo.Language));
  		requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));
  		
  		// 创建自定义头信息
  		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
  		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());
  		
  		URL httpUrl = requestData.CreateUri();
  		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_GET_PAY_CHANNEL, callback);
  	}
  	
  	/**
  	 * 	获取支付成功商品列表
  	 */
  	public void doRequestGetPaySuccessProductList( final RequestDataCallBack callback) {
  	// 设置路由参数
  		HttpRequestData requestData = new HttpRequestData(UrlInvariant.UpdateAssetsUrl());
  		// Only the token is sent, so the list returned is for the account AppInfo's token belongs
  		// to.
  		requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));
  		
  		// 创建自定义头信息
  		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
  		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());
  		
  		URL httpUrl = requestData.CreateUri();
  		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_GET_PAY_SUCCESS_PRODUCT_LIST, callback);
  	}
  	/**
     * 	第三方登录
     */
    public void doRequestThirdpartyLogin(String tag,String openId, final RequestDataCallBack callback) {
	// 设置路由参数
		HttpRequestData requestData = new HttpRequestData(UrlInvariant.ThirdLoginUrl());
		// tag and openId are passed through untouched as "tag" and "open_id"; no encoding is
		// applied here.
		requestData.getHttpArgs().add(new HttpArg("tag", tag));
		requestData.getHttpArgs().add(new HttpArg("open_id", openId));
		requestData.getHttpArgs().add(new HttpArg("token", MGSdkPlatform.getInstance().getAppInfo().getToken()));
		
		// 创建自定义头信息
		Map<String, String> DefaultRequestHeaders = new LinkedHashMap<String, String>();
		DefaultRequestHeaders.put("appkey", MGSdkPlatform.getInstance().getAppInfo().getAppKey());
		
		URL httpUrl = requestData.CreateUri();
		request("GET", DefaultRequestHeaders, httpUrl.toString(), null, REQUEST_TYPE_GET_THIRDPARTY_LOGIN, callback);
	}
    
	/**
	 * 请求回调接口类
	 */
	public interface RequestDataCallBack {
		/**
		 * requestReqCode is the REQUEST_TYPE_* value given to request and requestResCode one of
		 * the REQUEST_* codes; on success resultElement is set and asyncError is null, on the
		 * other two codes it is the other way round. It is called on myMessageHandler's thread,
		 * not the network thread.
		 */
		public void onRequestResult(int requestReqCode, int requestResCode, Element resultElement, AsyncError asyncError);
	}

	/**
	 * Returns at once: every call starts its own thread, with no limit on how many run together.
	 * The callback is invoked later, at most once per call, through myMessageHandler.
	 */
	public void request(final String method, final Map<String, String> headers, final String httpUrl,
			final byte[] postData, final int requestType, final RequestDataCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				BufferedReader reader = null;
				String result = "";
				try {
					URL url = new URL(httpUrl);
					connection = (HttpURLConnection) url.openConnection();
					// The method, timeouts, flags and headers must all be set before connect();
					// HttpURLConnection rejects these settings once connected.
					connection.setRequestMethod(method);

					connection.setConnectTimeout(CONNECTION_TIMEOUT);
					connection.setReadTimeout(READ_TIMEOUT);
					// Caching is off so each call reaches the server instead of a stored response.
					connection.setUseCaches(false);
					// Output is enabled only when postData is non-null; with null, as every caller
					// in this class passes, the request is a plain GET without a body.
					connection.setDoOutput(postData != null);
					connection.setDoInput(true);

					// 设置自定义头信息
					setHeaders(connection, headers);

					// 连接Server
					connection.connect();

					// 读取服务端数据
					int responseCode = connection.getResponseCode();
					// getInputStream throws an IOException for error statuses such as 404 or 500,
					// which reaches the catch below as REQUEST_NETWORK before the status check;
					// other codes such as 204 are read here and rejected further down.
					InputStream in = connection.getInputStream();
					// The body is decoded as UTF-8 whatever charset the response declares.
					reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
					StringBuilder response = new StringBuilder();
					String line;
					// readLine drops line endings, so a body of "<a>", "<b/>", "</a>" on three
					// lines reaches the parser as "<a><b/></a>".
					while (null != (line = reader.readLine())) {
						response.append(line);
					}

					in.close();
					result = response.toString();
					// 日志中不记录查询参数（含密码和令牌）
					String logUrl = httpUrl.split("\\?")[0];
                    LogUtil.d(TAG, "请求：" + logUrl, false);
                    LogUtil.d(TAG, "响应：" + result, false);
                    LogUtil.WriteDebug("请求：" + logUrl);
                    LogUtil.WriteDebug("响应：" + logUrl + ":\n" + result);

					// 请求结果通知
					Message message = Message.obtain();
					message.arg1 = requestType;
					if (responseCode == 200) {
						// HttpXmlRequest is a single shared parser that leaves its result in its
						// root and asyncError fields; holding its lock from parsing until the
						// reference is taken stops another request thread from replacing those
						// fields in between.
						synchronized (HttpXmlRequest.getInstance()) {
							if (HttpXmlRequest.getInstance().OnHttpResponseHandler(result)) {
								// If parsing reports success but root is null, or failure while
								// asyncError is null, no message is posted and the callback is not
								// called for this request.
								if (null != HttpXmlRequest.getInstance().root) {
									Element root = HttpXmlRequest.getInstance().root;
									message.what = REQUEST_SUCCESS;
									// Only the Element reference is handed over; the callback gets
									// the same object the parser left in root.
									message.obj = new Object[]{root, callback};
									myMessageHandler.sendMessage(message);
								}
							} else {
								if (null != HttpXmlRequest.getInstance().asyncError) {
									AsyncError error = HttpXmlRequest.getInstance().asyncError;
									message.what = REQUEST_FAILED;
									message.obj = new Object[]{error, callback};
									myMessageHandler.sendMessage(message);
								}
							}
						}
					} else {
						// A non-200 status that still produced a readable body, such as 204,
						// becomes an exception here so it takes the REQUEST_NETWORK path below.
						throw new IOException("HTTP " + responseCode);
					}
				} catch (Exception e) {
					// Any exception from building the URL, connecting, reading, logging or parsing
					// ends up here and is reported as REQUEST_NETWORK with error code -1, whatever
					// the cause.
					e.printStackTrace();
					// The error text comes from a string resource filled with "-1", the requested
					// URL and the exception.
					AsyncError error = new AsyncError(AndroidUtil.getString(R.string.error_message_http_response_exception, "-1", httpUrl, e));
					error.setErrorCode(-1);

					// 请求结果通知
					Message message = Message.obtain();
					message.arg1 = requestType;
					message.what = REQUEST_NETWORK;
					message.obj = new Object[]{error, callback};
					myMessageHandler.sendMessage(message);
				} finally {
					try {
						// The reader is closed on every path; closing it also closes the
						// underlying input stream, which the success path has already closed once.
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					connection.disconnect();
				}
			}
		}).start();
	}

	/**
	 * 处理Http Request Headers
	 * 
	 * @param connection
	 *            网络连接
	 * @param headers
	 *            自定义头信息
	 */
	static void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
		// A null map sets nothing; with a LinkedHashMap the headers are applied in insertion
		// order, and a repeated key keeps only its last value because setRequestProperty
		// overwrites.
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}
	
	// 异步线程消息Handler
	private Handler myMessageHandler = new Handler(new Handler.Callback() {
		// The Handler is built without a Looper argument, so it binds to the Looper of the thread
		// creating this instance, and every callback runs there; a thread without a Looper cannot
		// create an instance.
		@Override
		public boolean handleMessage(Message msg) {
			int requestType = msg.arg1;
            Element root = null;
            AsyncError error = null;
            // the result and the callback of the request that sent it
            Object[] sent = (Object[]) msg.obj;
            // sent[1] is the callback and sent[0] the Element or AsyncError, as packed in request;
            // the callback is taken before the switch because every case needs it.
            RequestDataCallBack requestDataCallBack = (RequestDataCallBack) sent[1];
            // Message.what holds a REQUEST_* code set in request; any other value matches no case
            // and the message is dropped without a callback.
            switch(msg.what){
			case REQUEST_SUCCESS:
				root = (Element) sent[0];
				requestDataCallBack.onRequestResult(requestType, REQUEST_SUCCESS, root, null);
				break;
			case REQUEST_FAILED:
				error = (AsyncError) sent[0];
				requestDataCallBack.onRequestResult(requestType, REQUEST_FAILED, null, error);
				break;
			case REQUEST_NETWORK:
				error = (AsyncError) sent[0];
				requestDataCallBack.onRequestResult(requestType, REQUEST_NETWORK, null, error);
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well; the base Handler's
			// version does nothing.
			return false;
		}
	});
}
