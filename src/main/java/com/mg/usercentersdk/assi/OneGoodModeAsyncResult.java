/*
 * Parsed reply for one goods. Every field is set once in the constructor; as with AsyncResult, the
 * result is completed only when the error is null.
 */
package com.mg.usercentersdk.assi;

import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.platform.model.PayMethodMode;

import java.util.ArrayList;

/**
 * One goods' price and pay channels, with the other-payment icon and its 1-based slot.
 */
public class OneGoodModeAsyncResult extends AsyncResult<Object> {

    private final ArrayList<PayMethodMode> payMethods;
    private final String price;
    private final String otherPaymentUrl;
    private final int otherPaymentNum;

    /**
     * The data fields are stored even when error is non-null, so callers check getIsCompleted
     * before relying on them.
     */
    public OneGoodModeAsyncResult(ArrayList<PayMethodMode> payMethods, String price, String otherPaymentUrl,
                                  int otherPaymentNum, AsyncError error) {
        super(error);
        this.payMethods = payMethods;
        this.price = price;
        this.otherPaymentUrl = otherPaymentUrl;
        this.otherPaymentNum = otherPaymentNum;
    }

    public ArrayList<PayMethodMode> getPayMethods() {
        return payMethods;
    }

    public String getPrice() {
        return price;
    }

    public String getOtherPaymentUrl() {
        return otherPaymentUrl;
    }

    public int getOtherPaymentNum() {
        return otherPaymentNum;
    }
}
