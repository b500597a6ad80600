/*
 * Shows the payment-channel picker for one goods item and opens the chosen channel. The
 * constructor inflates the layout, records itself in the static instance field, collects up to 12
 * tagged image buttons, then requests the goods' pay channels. The response callback fills in the
 * price text and gives each shown button an icon and a tag holding the goods and a pay method. A
 * click builds a store URL and shows a PaymentView_Channel added to this view's parent. close
 * reports a failure if no result was sent, detaches the channel view and finishes the activity;
 * lifecycle calls are passed on to the channel view.
 */
package com.mg.usercentersdk.platform.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.DeviceInfo;
import com.mg.usercentersdk.assi.OneGoodModeAsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.model.PayMethodMode;
import com.mg.usercentersdk.platform.model.PaymentGoodsInfo;
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.util.EventHandler;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.android.IPredicate;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * 充值界面
 */

public class PaymentView extends FrameLayout implements WrapperActivity.BackKeyListener {

    /**
     * Log tag; its suffix marks output from this view.
     */
    String TAG = LogUtil.TAG + "///PaymentView";

    /**
     * 充值中间界面
     */

    public static PaymentView instance;
    TextView txtPayNum;
    /**
     * Read once in initView; the response handler puts it in front of the price text.
     */
    String txtPayNumPrefix;

    GridLayout paychannels;
    /**
     * Holds at most 12 buttons, in the order findChildren returns them; only the response handler
     * changes what they show.
     */
    ArrayList<ImageButton> buttons;

    /**
     * Created and hidden in initView, but not attached to any parent until the first channel
     * click.
     */
    PaymentView_Channel paymentView_Channel;

    private Activity mActivity;
    private ImageButton closeButton;// 关闭按钮

    /**
     * Rebuilt on each successful response; its icon comes from the server or from a language-based
     * default.
     */
    PayMethodMode otherPayMethod;//如果有其它支付方式时，则使用该字段进行保存

    /**
     * Parse result of the latest successful pay-channel response; the click tags keep their own
     * method references.
     */
    OneGoodModeAsyncResult good;

    public PaymentGoodsInfo goodsinfo;

    public PaymentView(Activity activity, PaymentGoodsInfo goodsinfo) {
        super(activity);

        mActivity = activity;

        // Inflated with no root, then added as this layout's only child.
        View v = inflate(activity, R.layout.payment_view_layout, null);

        addView(v);

        // Each new construction overwrites the static field, so it points to the most recent view.
        instance = this;

        // initView runs before goodsinfo is assigned, and showImpl runs after, so the request sees
        // the goods passed in.
        this.initView();

        this.goodsinfo = goodsinfo;

        showImpl();


    }


    /**
     * 加载布局文件
     */
    protected void initView() {
        txtPayNum = findViewById(R.id.txtPayNum);

        txtPayNumPrefix = AndroidUtil.getString(R.string.payment_view_need_to_pay);

        paychannels = findViewById(R.id.paychannels);

        paymentView_Channel = new PaymentView_Channel(mActivity);
        paymentView_Channel.setVisibility(View.GONE);


        // 最多取前 12 个标记为 paychannelBtn 的 ImageButton
        buttons = AndroidUtil.findChildren(paychannels, new IPredicate<View>() {

            // Counts only ImageButtons tagged "paychannelBtn" over the predicate's life, so the
            // 13th and later matches are rejected.
            int index = 0;

            @Override
            public boolean test(View t) {
                try {
                    if (!(t instanceof ImageButton))
                        return false;

                    // A non-string tag throws ClassCastException here, which the catch turns into
                    // false.
                    String tag = (String) t.getTag();

                    boolean isPayChannelBtn = "paychannelBtn".equals(tag);
                    if (!isPayChannelBtn)
                        return false;

                    index++;
                    return index <= 12;
                } catch (Exception e) {
                    return false;
                }
            }
        }, true);


        AndroidUtil.setLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setClipChildren(false);

        this.closeButton = findViewWithTag("mg_sdk_btn_close");
        this.closeButton.setOnClickListener(

                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                }

        );
    }

    protected void showImpl() {
        if (goodsinfo != null) {
            show(goodsinfo);
        }
    }


    public void show(PaymentGoodsInfo goodsinfo) {
        // With an empty goods key nothing is requested and no loading dialog appears, so the
        // buttons keep their layout state.
        if (StringUtil.isNullOrEmpty(goodsinfo.getDigitalGoodsKey()))
            return;
        // The callback hides this dialog first, on both success and failure.
        WrapperActivity.getInstance().showLoadingDialog();
        HttpRequest.getInstance().doRequestGetPayChannel(goodsinfo.getDigitalGoodsKey(), requestDataCallBack);
    }

    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        @Override
        public void onRequestResult(int requestType, int requestState, Element element, AsyncError asyncError) {
            WrapperActivity.getInstance().hideLoadingDialog();

            AsyncResult asyncResult = null;
            if (requestState == HttpRequest.REQUEST_SUCCESS) //请求成功
            {
                switch (requestType) {
                    case HttpRequest.REQUEST_TYPE_GET_PAY_CHANNEL://获取支付方式
                        asyncResult = XmlParser.ParsePaymethod(element);
                        if (asyncResult.getIsCompleted()) {

                            PaymentView.this.good = (OneGoodModeAsyncResult) asyncResult;


                            otherPayMethod = new PayMethodMode();

                            DeviceInfo deviceInfo = MGSdkPlatform.getInstance().getDeviceInfo();
                            if (!StringUtil.isNullOrEmpty(good.getOtherPaymentUrl())) {
                                otherPayMethod.setIcon(good.getOtherPaymentUrl());
                            } else {
                                otherPayMethod.setIcon(deviceInfo.Language.contains("zh") ? "https://pic.payhost.example/images/server/payment/sdk_payments.png" : "https://pic.payhost.example/images/server/payment/sdk_paymentwall.png");
                            }

                            // 其他支付方式所在按钮的位置
                            int otherPaymentIndex = 6;
                            // The server value counts from 1: a value of 3 gives index 2, the
                            // third button. A value of 0 keeps the default index 6, the seventh
                            // button.
                            if (good.getOtherPaymentNum() != 0) {
                                otherPaymentIndex = good.getOtherPaymentNum() - 1;
                            }

                            System.out.println("good.getPayMethods().size():" + good.getPayMethods().size());

                            PaymentView.this.txtPayNum.setText(txtPayNumPrefix + good.getPrice());

                            // Button i is shown only if i is below the method count and no higher
                            // than otherPaymentIndex. Example: 5 methods with index 2 give methods
                            // 0 and 1 on buttons 0 and 1, the other method on button 2, and leave
                            // buttons 3 and up untouched. With 3 methods and index 6, the other
                            // method never appears.
                            for (int i = 0; i < buttons.size(); i++) {
                                final ImageButton btn = buttons.get(i);

                                // 只显示到其他支付方式所在位置为止
                                if (good.getPayMethods().size() > i && otherPaymentIndex >= i) {
                                    btn.setVisibility(View.VISIBLE);

                                    if (otherPaymentIndex == i) {
                                        new ThirdLogin.IconLoader(otherPayMethod.getIcon()).attachBitmapTo(btn);
                                        // This replaces the "paychannelBtn" string tag with a
                                        // [goods, method] array, which onPaychannelBtnClick reads
                                        // back by position.
                                        btn.setTag(new Object[]{PaymentView.this.goodsinfo, otherPayMethod});
                                    } else {
                                        new ThirdLogin.IconLoader(good.getPayMethods().get(i).getIcon()).attachBitmapTo(btn);
                                        btn.setTag(new Object[]{PaymentView.this.goodsinfo, PaymentView.this.good.getPayMethods().get(i)});
                                    }

                                    btn.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onPaychannelBtnClick(btn);
                                        }
                                    });
                                }
                            }


                        }
                        break;

                    default:
                        break;
                }

                // Runs after a successful request: an incomplete parse is logged, saved as the
                // callback message and shown as a toast.
                if (!asyncResult.getIsCompleted()) {
                    Log.d(LogUtil.TAG, "onRequestResult: " + asyncResult.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(asyncResult.getErrorInfo());
                    Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
                }

            } else {
                // On a failed request, asyncError is wrapped so its error text can be reported the
                // same way as a parse failure.
                asyncResult = new AsyncResult<String>(asyncError);
                Log.d(LogUtil.TAG, "onRequestResult: " + asyncResult.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(asyncResult.getErrorInfo());
                Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * These three fields hold the values of the last clicked channel.
     */
    public String payType = "";
    public String code = "";
    public String country = "";

    private void onPaychannelBtnClick(ImageButton btn) {
        Object[] t = (Object[]) btn.getTag();
        PaymentGoodsInfo g = (PaymentGoodsInfo) t[0];
        PayMethodMode m = (PayMethodMode) t[1];

        payType = m.getPaymentType();
        code = m.getPaymentCode();
        country = m.getPaymentCountry();

        // The payment fields are appended as they are, without URL encoding, after the goods query
        // built by appendGoodInfoToUrl.
        String url = appendGoodInfoToUrl(MGSdkPlatform.getInstance().getAppInfo().getStoreUri(), g) + "&paymentType=" + payType + "&paymentCode=" + code + "&paymentCountry=" + country;


        LogUtil.i(PaymentView.class.getName(), "paymentChannelButtonClick:paymentType=" + payType + ",paymentCode=" + code + ",paymentCountry=" + country);


        // Payment type "S" opens nothing here; every other type shows the channel view with the
        // built URL.
        if (!"S".equals(payType)) {

            // The channel view is attached only once. If this view has no parent, it is not
            // attached, but show is still called.
            if (paymentView_Channel.getParent() == null) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.addView(paymentView_Channel);
                }

            }
            paymentView_Channel.show(url);
        }

    }

    /**
     * Adds '?' or '&', then optional comment and callback, the token, a millisecond timestamp, and
     * goods key and count when the key is not blank and the count is above 0. For a URI with no
     * query and only a token T this gives "?token=T&_=<millis>". Any exception is logged and null
     * is returned.
     */
    static String appendGoodInfoToUrl(String url, PaymentGoodsInfo g) {
        try {
            StringBuilder sb = new StringBuilder(url);

            // The separator depends only on whether the URL already has a query.
            if (url.contains("?"))
                sb.append("&");
            else
                sb.append("?");


            if (!StringUtil.isNullOrEmpty(g.getComment()))
                sb.append("comment=").append(URLEncoder.encode(g.getComment(), "utf8")).append("&");

            if (!StringUtil.isNullOrEmpty(g.getCallbackId()))
                sb.append("&callback=").append(URLEncoder.encode(g.getCallbackId(), "utf8")).append("&");

            // The token is inserted as it is, without URL encoding.
            sb.append("token=").append(MGSdkPlatform.getInstance().getAppInfo().getToken()).append("&");

            // The current time makes each built URL different from the last.
            sb.append("_=").append(String.valueOf(System.currentTimeMillis()));


            if (!StringUtil.isNullOrWhiteSpace(g.getDigitalGoodsKey()) && g.getDigitalGoodsCount() > 0) {
                sb.append("&goodskey=").append(URLEncoder.encode(g.getDigitalGoodsKey(), "utf8")).append("&goodsnum=").append(g.getDigitalGoodsCount());
            }


            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(PaymentView.class.getName(), e.getMessage(), true);
        }
        return null;
    }


    /***************************************************************************
     * top menu Click Handler
     **************************************************************************/

    /**
     * left button click handler
     */
    public boolean onTopMenuLeftClick(View v) {
        // Returns true without acting.
        return true;
    }

    /**
     * right button click handler
     */
    public boolean onTopMenuRightClick(View v) {
        setVisibility(View.GONE);
        return true;
    }



    public void onShow() {
    }

    public EventHandler onCloseHandler = new EventHandler();

    public void onHide() {
        // Fires the close handler and detaches the channel view, but unlike close it sends no
        // failure result and does not finish the activity.
        onCloseHandler.execute(this, null);


        if (paymentView_Channel.getParent() != null)
            ((ViewGroup) paymentView_Channel.getParent()).removeView(paymentView_Channel);

    }

    public void close() {
        setVisibility(View.GONE);
        onCloseHandler.execute(this, null);
        // The failure is sent only if the channel view has not already reported a result, so a
        // completed payment is not followed by a failure.
        if (!paymentView_Channel.isSendPaymentResult)
            paymentView_Channel.OnScriptNotify(false, "fail,玩家还未完成支付，选择关闭支付窗口");

        if (paymentView_Channel.getParent() != null)
            ((ViewGroup) paymentView_Channel.getParent()).removeView(paymentView_Channel);

        // Ends the hosting activity after cleanup, so the handler and the failure report run
        // before it goes.
        mActivity.finish();
    }


    @Override
    public boolean onBackKey() {

        // Returns true on every back press without acting; the caller of BackKeyListener decides
        // what true means.
        return true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the result; it is not passed on to the channel view.
        LogUtil.d(TAG, "===handleActivityResult(" + requestCode + "," + resultCode + "," + data);
    }


    /**************************************************************
     *  生命周期
     **************************************************************/



    public void onStart() {
        // Each lifecycle method here forwards to the channel view, which exists from initView on,
        // even if it was never attached.
        paymentView_Channel.onStart();
    }


    public void onResume() {
        paymentView_Channel.onResume();
    }

    public void onPause() {
        paymentView_Channel.onPause();
    }


    public void onStop() {
        paymentView_Channel.onStop();
    }

    public void onRestart() {
        paymentView_Channel.onRestart();
    }


    public void onDestroy() {
        paymentView_Channel.onDestroy();
    }

}
