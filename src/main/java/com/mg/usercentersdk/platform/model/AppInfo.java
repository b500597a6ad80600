/*
 * Holds one app session's settings: keys, channel, game identity, player level, login token,
 * service addresses, display flags and third-party login entries. Plain getters and setters hold
 * most values. Two members do more: setToken also recomputes the token-valid flag, and
 * getLstThirdLogin can add a debug login entry when the list is empty.
 */
package com.mg.usercentersdk.platform.model;

import com.mg.usercentersdk.util.mix.StringUtil;

import java.util.ArrayList;

public class AppInfo {

	/**
	 * Kept in step with the token by setToken, but setIsTokenValid can overwrite it on its own, so
	 * the flag and the token can disagree until the next setToken call.
	 */
	private boolean isTokenValid = false;
    String appKey = "";
    private String channelID = ""; //渠道示码
    String id = "";
    String name = "";
    String version = "";
    int playerLevel = 0;
    /**
     * Unlike the empty-string fields above, token has no default, so getToken returns null until
     * setToken is called.
     */
    String token;
    String authenticationUri; // SDK登录接口地址
    private String currency; // 金币显示单位
    private String storeUri; // 充值地址
    private String integralWallUri;
    /**
     * Stored as a string rather than a boolean; this class never parses it, so callers decide
     * which text means debug mode. The same holds for displayCustomerCenter.
     */
    private String debug;//是否是debug模式
    private String googleAdURI;//谷歌广告地址
    private String displayCustomerCenter;//是否显示客服中心
    /**
     * Both initialization flags default to false because Java zero-initializes boolean fields.
     */
    private boolean isMarketInitialized; //是否是第一次初始化
    private boolean isInitialized; //是否已初始化过
    private String privacynolanUrl; //用户隐私协议
    private String privacyUrl; //SDK隐私协议
    /**
     * Starts as an empty list, so with the defaults getLstThirdLogin can check size() without
     * meeting null; setLstThirdLogin can replace it with any list, including null.
     */
    private ArrayList<ThirdLogin> lstThirdLogin = new ArrayList<>(); //第三方登录
    /**
     * When true, getLstThirdLogin fills an empty list with one debug entry instead of returning it
     * empty.
     */
    private boolean isTestThirdLogin = false;//是否测试第三方登录的数据

    /**
     * 获取 token 是否有效
     */
    public boolean getIsTokenValid(){
        return this.isTokenValid;
    }

    /**
     * 获取登录 token
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置登录 token
     */
    public void setToken(String token) {
        this.token = token;
        // The validity flag follows the new value: setToken("") or setToken(null) makes it false,
        // and setToken("abc") makes it true.
        isTokenValid = !StringUtil.isNullOrEmpty(token);
    }
    
    /**
     * 设置 token 是否有效
     */
    public void setIsTokenValid(boolean _isTokenValid) {
    	isTokenValid = _isTokenValid;
    }

    /**
     * 获取授权key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 设置授权key
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 获取渠道ID
     */
    public String getChannelID() {
        return channelID;
    }

    /**
     * 设置渠道ID
     */
    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    /**
     * 获取游戏ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置游戏ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取游戏名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置游戏名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取游戏版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置游戏版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取玩家等级
     */
    public int getPlayerLevel() {
        return playerLevel;
    }

    /**
     * 设置玩家等级
     */
    public void setPlayerLevel(int playerLevel) {
        this.playerLevel = playerLevel;
    }

    /**
     * 设置用户信息请求地址
     */
    public void setAuthenticationUri(String url) {
        this.authenticationUri = url;
    }

    /**
     * 获取用户信息请求地址
     */
    public String getAuthenticationUri() {
        return authenticationUri;
    }

    /**
     * 设置虚拟货币名称
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 获取虚拟货币名称
     */
    public String getCurrency() {
        return this.currency;
    }

    /**
     * 设置充值地址
     */
    public void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    /**
     * 获取充值地址
     */
    public String getStoreUri() {
        return this.storeUri;
    }
    
    
    /**
     * 设置积分墙地址
     */
    public void setIntegralWallUri(String IntegralWallUri) {
        this.integralWallUri = IntegralWallUri;
    }

    /**
     * 获取积分墙地址
     */
    public String getIntegralWallUri() {
        return this.integralWallUri;
    }

    /**
     * 设置debug模式
     */
    public void setDebug(String isDebug) {
        this.debug = isDebug;
    }

    /**
     * 是否是debug模式
     */
    public String getDebug() {
        return this.debug;
    }

    /**
     * 设置广告地址类型
     */
    public void setGoogleAdURI(String googleAdURI) {
        this.googleAdURI = googleAdURI;
    }

    /**
     * 获取广告地址
     */
    public String getGoogleAdURI() {
        return this.googleAdURI;
    }

    /**
     * 设置是否显示客服中心
     */
    public void setDisplayCustomerCenter(String displayCustomerCenter) {
        this.displayCustomerCenter = displayCustomerCenter;
    }

    /**
     * 获取是否显示客服中心
     */
    public String getDisplayCustomerCenter() {
        return this.displayCustomerCenter;
    }

    /**
     * 设置是否是第一次初始化
     */
    public void setIsMarketInitialized(boolean isMarketInitialized) {
        this.isMarketInitialized = isMarketInitialized;
    }

    /**
     * 获取是否是第一次初始化
     */
    public boolean getIsMarketInitialized() {
        return this.isMarketInitialized;
    }

    /**
     * 设置是否已初始化过
     */
    public void setIsInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    /**
     * 获取是否已初始化过
     */
    public boolean getIsInitialized() {
        return this.isInitialized;
    }

    /**
     * 设置用户隐私协议
     */
    public void setPrivacynolanUrl(String privacynolanUrl) {
        this.privacynolanUrl = privacynolanUrl;
    }

    /**
     * 获取用户隐私协议
     */
    public String getPrivacynolanUrl() {
        return this.privacynolanUrl;
    }

    /**
     * 设置SDK隐私协议
     */
    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    /**
     * 获取SDK隐私协议
     */
    public String getPrivacyUrl() {
        return this.privacyUrl;
    }

    /**
     * 获取第三方登录信息
     */
    public ArrayList<ThirdLogin> getLstThirdLogin() {
        //如果没有设置数据，则测试使用
        if(this.lstThirdLogin == null || this.lstThirdLogin.size() == 0 ){
            if(isTestThirdLogin){
                // Adds one entry to the list held in the field, which may be a caller's list
                // passed to setLstThirdLogin. After that the list is non-empty, so later calls
                // don't add again.
                initThirdLogin();
            }
        }
        return this.lstThirdLogin;
    }

    /**
     * 初始化第三方登录信息，用于调试
     */
    private void initThirdLogin(){
        ThirdLogin thirdLogin = new ThirdLogin();
        thirdLogin.setId("qq");
        thirdLogin.setName("qq");
        thirdLogin.setIcon("https://pic.baike.soso.com/ugc/baikepic2/17564/20200529165300-1678029171_jpeg_1024_1024_36036.jpg/0");
        thirdLogin.setUsed("true");
        // Appended in place rather than put in a new list, so any holder of this list object sees
        // the debug entry.
        this.lstThirdLogin.add(thirdLogin);
    }

    /**
     * 设置第三方登录信息
     */
    public void setLstThirdLogin(ArrayList<ThirdLogin> lstThirdLogin) {
        this.lstThirdLogin = lstThirdLogin;
    }
}
