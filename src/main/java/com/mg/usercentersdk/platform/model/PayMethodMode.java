/*
 * Holder with one getter and one setter per field. Nothing is validated, so any field stays null
 * until it is set.
 */
package com.mg.usercentersdk.platform.model;

/**
 * One pay channel of a goods: its icon and the fields the store URL carries.
 */
public class PayMethodMode {

    private String icon;
    private String paymentType;
    private String paymentCode;
    private String paymentCountry;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPaymentCountry() {
        return paymentCountry;
    }

    public void setPaymentCountry(String paymentCountry) {
        this.paymentCountry = paymentCountry;
    }
}
