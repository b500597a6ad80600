/*
 * Builds the full address of each server endpoint by appending a fixed path to a base host. The
 * host comes from the system property mgsdk.host, with a built-in default when the property is
 * unset, and every URL method except BubbleUrl is built from it. Each call formats a new string,
 * so callers get a complete URL without joining parts themselves. BubbleUrl instead returns a
 * fixed address template whose token placeholder the caller must fill.
 */
package com.mg.usercentersdk.assi;

/**
 * <p>
 * Title: UrlInvariant.java
 * </p>
 * 
 * <p>
 * Description: 接口地址
 * </p>
 * 
 */
public class UrlInvariant {

	private static String Host = System.getProperty("mgsdk.host", "https://api.sdkvendor.example");

	public static String InitUrl() {
		return String.format("%s/init", Host);
	}

	public static String InitMarketUrl() {
		return String.format("%s/initmarketing", Host);
	}

	public static String InitCidUrl() {
		return String.format("%s/initcid", Host);
	}

	public static String UpdateAssetsUrl() {
		return String.format("%s/assets", Host);
	}

	public static String UseAssetUrl() {
		return String.format("%s/asset/use", Host);
	}

	public static String UpdateAdRewardsUrl() {
		return String.format("%s/rewards", Host);
	}

	public static String GetAdRewardUrl() {
		return String.format("%s/reward/get", Host);
	}

	public static String GetAdUrl() {
		return String.format("%s/ad1_1/index", Host);
	}

	public static String ShowAdUrl() {
		return String.format("%s/ad1_1/show", Host);
	}

	public static String ClickAdUrl() {
		return String.format("%s/ad1_1/click", Host);
	}

	public static String BackscreenAdUrl() {
		return String.format("%s/ad1_1/backscreen", Host);
	}

	public static String ScanTasksUrl() {
		return String.format("%s/ad/scantasks", Host);
	}

	public static String JifenTasksUrl() {
		return String.format("%s/ad/tasks", Host);
	}

	public static String GetAdTasksUrl() {
		return String.format("%s/ad1_1/tasks", Host);
	}

	public static String UpdateAdTaskStatusUrl() {
		return String.format("%s/ad1_1/install", Host);
	}

	public static String GetUserProfileUrl() {
		return String.format("%s/user/current", Host);
	}

	public static String SignInUrl() {
		return String.format("%s/user/signin", Host);
	}

	public static String ZhijiSignInUrl() {
		return String.format("%s/user/quwplogin", Host);
	}

	public static String SignOutUrl() {
		return String.format("%s/user/signout", Host);
	}

	public static String NormalSignUpUrl() {
		return String.format("%s/user/normalsignup", Host);
	}

	public static String PhoneSignUpUrl() {
		return String.format("%s/user/phonesignup", Host);
	}

	public static String GetCodeUrl() {
		return String.format("%s/user/getcode", Host);
	}

	public static String UploadMSPayUrl() {
		return String.format("%s/microsoft/pay", Host);
	}

	public static String GetPayMethods() {
		return String.format("%s/store/getGoodsPay", Host);
	}

	public static String GetNewAccount() {
		return String.format("%s/user/getNewAccount", Host);
	}

	public static String GetCodeInBindPhone() {
		return String.format("%s/user/sendIdentiCode/bind", Host);
	}

	public static String GetCodeInBindEmail() {
		return String.format("%s/user/sendIdentiEmail/bindEmailSave", Host);
	}

	public static String BindPhoneAndSignIn() {
		return String.format("%s/user/bindTelSDK", Host);
	}

	public static String BindEmailAndSignIn() {
		return String.format("%s/user/bindEmailSaveSDK", Host);
	}

	public static String GetZhijiUrl() {
		return String.format("%s/user/getthirdloginurl", Host);
	}

	public static String LogUrl() {
		return String.format("%s/error/debug", Host);
	}

	public static String RatingReviewUrl() {
		return String.format("%s/user/ratingReview", Host);
	}

	public static String IsRatingReviewUrl() {
		return String.format("%s/user/isRatingReview", Host);
	}
	
	public static String AllowRegisterUrl() {
		return String.format("%s/user/allowRegister", Host);
	}
	
	// 气泡内页地址
	public static String BubbleUrl() {
		// Returned unformatted: the caller must fill %s with a token, for example with
		// String.format(BubbleUrl(), token). This address ignores the mgsdk.host property.
		return "https://api.sdkvendor-support.example/csd/index?token=%s";
	}
	
	public static String UserAgreementUrl() {
		return String.format("%s/privacy/user", Host);
	}
	
	// 第三方登陆主页
	public static String ThirdUrl() {
		// The query flag=1 is part of the returned address, so callers must not add their own "?".
		return String.format("%s/thirdlogin/index?flag=1", Host);
	}
	
	// 第三方登陆地址
	public static String ThirdLoginUrl() {
		return String.format("%s/thirdlogin/login", Host);
	}
}
