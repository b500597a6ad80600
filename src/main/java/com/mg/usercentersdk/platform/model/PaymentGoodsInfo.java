package com.mg.usercentersdk.platform.model;

/**
 * The goods a game asks to buy: its key, count, the game's comment and its callback id.
 */
public class PaymentGoodsInfo {

    private final String digitalGoodsKey;
    private final int digitalGoodsCount;
    private final String comment;
    private final String callbackId;

    public PaymentGoodsInfo(String digitalGoodsKey, int digitalGoodsCount, String comment, String callbackId) {
        this.digitalGoodsKey = digitalGoodsKey;
        this.digitalGoodsCount = digitalGoodsCount;
        this.comment = comment;
        this.callbackId = callbackId;
    }

    public String getDigitalGoodsKey() {
        return digitalGoodsKey;
    }

    public int getDigitalGoodsCount() {
        return digitalGoodsCount;
    }

    public String getComment() {
        return comment;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
