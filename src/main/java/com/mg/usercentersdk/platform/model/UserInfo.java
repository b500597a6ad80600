/*
 * Mutable holder whose fields start null or false until set. MGSdkPlatform holds a single final
 * instance that is updated in place through the setters, so a caller that keeps the reference sees
 * later changes.
 */
package com.mg.usercentersdk.platform.model;

/**
 * The signed-in user as the server last described it.
 */
public class UserInfo {

    private String id;
    private String token;
    private String account;
    private boolean bindPhone;
    private boolean bindEmail;
    private boolean passwordProtected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }
}
