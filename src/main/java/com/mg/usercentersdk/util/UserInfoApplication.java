/*
 * A process-wide singleton holding the current player's session fields and the game's login and
 * payment listeners. WrapperActivity.onLoginSuccess fills the session after a login and reads the
 * login listener to report it; showError stores the last error text here.
 */
package com.mg.usercentersdk.util;

/**
 * The signed-in player's session as the game sees it, and the game's listeners for login and
 * payment results.
 */
public class UserInfoApplication {

    /**
     * One of these is passed to onLoginSuccess and kept through setmLoginType; the third-party
     * sign-in passes LOGIN_TYPE_ACCOUNT.
     */
    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_VISITOR = 2;

    /**
     * How the game hears of a login (JSON with userId, token, userName) or of a payment.
     */
    public interface ResultListener {
        void onSuccess(String data);

        void onFail(String message);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static final UserInfoApplication instance = new UserInfoApplication();

    private String accountId;
    private String password;
    private String userID;
    private String userToken;
    private String userLoginName;
    /**
     * The JSON string built by the last onLoginSuccess, e.g.
     * {"userId":"42","token":"t","userName":"bob"}.
     */
    private String mCallBackData;
    /**
     * The error text of the last failed reply, set by WrapperActivity.showError.
     */
    private String mCallBackMessage;
    private boolean login;
    private int mLoginType;
    /**
     * Holds an ActivityInfo SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE value,
     * written in WrapperActivity.onCreate, not a Configuration.ORIENTATION value.
     */
    private int mScreenOrientation;
    /**
     * Null until the game sets it; onLoginSuccess checks for null before calling it.
     */
    private ResultListener loginListener;
    private ResultListener payListener;

    public static UserInfoApplication getInstance() {
        return instance;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    public String getmCallBackData() {
        return mCallBackData;
    }

    public void setmCallBackData(String mCallBackData) {
        this.mCallBackData = mCallBackData;
    }

    public String getmCallBackMessage() {
        return mCallBackMessage;
    }

    public void setmCallBackMessage(String mCallBackMessage) {
        this.mCallBackMessage = mCallBackMessage;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getmLoginType() {
        return mLoginType;
    }

    public void setmLoginType(int mLoginType) {
        this.mLoginType = mLoginType;
    }

    public int getmScreenOrientation() {
        return mScreenOrientation;
    }

    public void setmScreenOrientation(int mScreenOrientation) {
        this.mScreenOrientation = mScreenOrientation;
    }

    public ResultListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(ResultListener loginListener) {
        this.loginListener = loginListener;
    }

    public ResultListener getPayListener() {
        return payListener;
    }

    public void setPayListener(ResultListener payListener) {
        this.payListener = payListener;
    }
}
