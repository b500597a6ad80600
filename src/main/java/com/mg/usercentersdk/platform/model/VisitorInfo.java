package com.mg.usercentersdk.platform.model;

/**
 * The visitor account that the server made, shown prefilled in the visitor dialog.
 */
public class VisitorInfo {

    private String account;
    private String psd;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPsd() {
        return psd;
    }

    public void setPsd(String psd) {
        this.psd = psd;
    }
}
