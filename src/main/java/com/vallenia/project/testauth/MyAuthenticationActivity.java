/*
 * Lets the user choose a personal or institution certification, fetches its price from a server
 * and shows a payment dialog with a year or half-year term and a choice of Alipay or WeChat Pay. A
 * tap on iv_personal or iv_mechanism sets isAuth and calls getPayData. On success, getPayData
 * parses the response and hands the cost data to personalAuth, which builds the dialog. The
 * dialog's confirm button starts the chosen payment from the shared fields isAuth, isYear and
 * isPay. Alipay results come back through alipayHanlder, and WeChat results come back through a
 * broadcast receiver that lives from onCreate to onDestroy.
 */
package com.vallenia.project.testauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.pay.Alipay;
import com.vallenia.project.pay.WechatPay;
import com.vallenia.project.testpersonalcenter.PersonalPayBean;
import com.vallenia.project.widget.MaterialDialog;
import com.google.gson.Gson;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class MyAuthenticationActivity extends BaseActivity {

    private static final int PERSONAL_REQUEST = 100;
    private static final int MECHANISM_REQUEST = 101;
    /**
     * False for personal, true for institution. onClick sets it before the price request, and the
     * confirm button and personalAfterPay read it later, so it must not change between fetching
     * prices and paying.
     */
    private boolean isAuth;
    /**
     * The WeChat result broadcast must carry this action for WxpayResultReceiver to act on it.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.vallenia.project.testauth.MyAuthenticationActivity.MESSAGE_RECEIVED_ACTION";
    private WxpayResultReceiver wxpayResultReceiver;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_my_authentication;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_toolbar_tile.setText("示例认证");
    }

    @Override
    protected void initAction() {
    }

    /**
     * Each button sets isAuth first, then requests prices for type "0" (personal) or "1"
     * (institution). Other view ids have no effect.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_personal: {  //个人认证
                isAuth = false;
               getPayData("0");
            } break;
            case R.id.iv_mechanism: { //机构认证
                isAuth = true;
                getPayData("1");
            } break;
        }
    }

    /**
     * isYear is true for the one-year term and false for half-year. isPay is true for WeChat Pay
     * and false for Alipay.
     */
    private boolean isYear = true;
    private boolean isPay = false;

    /**
     * Discount values from the last price response. Zero means no discount and hides that term's
     * discount row in the dialog.
     */
    private int yearDiscount;
    private int halfDiscount;
    /**
     * Builds and shows the payment dialog for the given cost data. It fills the price texts and
     * keeps isPay in step with the radio group. It also wires the two term images so that each tap
     * swaps the highlight colours, shows or hides the discount rows and updates isYear.
     */
    private void personalAuth(PersonalPayBean.AuthCostBean bean) {
        View inflate = View.inflate(this, R.layout.person_auth_dialog, null);
        final ImageView ivClose = (ImageView) inflate.findViewById(R.id.iv_close);
        ImageView ivSure = (ImageView) inflate.findViewById(R.id.iv_sure);
        final ImageView iv_un_bg = (ImageView) inflate.findViewById(R.id.iv_un_bg);
        final TextView tv_half_price = (TextView) inflate.findViewById(R.id.tv_half_price);
        final TextView tv_half_year = (TextView) inflate.findViewById(R.id.tv_half_year);
        final ImageView iv_check_bg = (ImageView) inflate.findViewById(R.id.iv_check_bg);
        final TextView tv_ayear_price = (TextView) inflate.findViewById(R.id.tv_ayear_price);
        final TextView tv_ayear_year = (TextView) inflate.findViewById(R.id.tv_ayear_year);
        final TextView tv_ayear_original = (TextView) inflate.findViewById(R.id.tv_ayear_original);
        final TextView tv_half_original = (TextView) inflate.findViewById(R.id.tv_half_original);
        final RelativeLayout ll_discount = (RelativeLayout) inflate.findViewById(R.id.ll_discount);
        final TextView tv_discount = (TextView) inflate.findViewById(R.id.tv_discount);
        final RelativeLayout ll_half_discount = (RelativeLayout) inflate.findViewById(R.id.ll_half_discount);
        final TextView tv_half_discount = (TextView) inflate.findViewById(R.id.tv_half_discount);
        RadioGroup rg = (RadioGroup) inflate.findViewById(R.id.rg);
        // Every opening starts on the year term, whatever was chosen the last time.
        isYear = true;
        // Reads the choice already checked in the layout, because the change listener fires only
        // on later changes. If neither id is checked, isPay keeps its previous value.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rb_alipay: {
                isPay = false;
            } break;
            case R.id.rb_weipay: {
                isPay = true;
            } break;
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_alipay: {
                        isPay = false;
                    } break;
                    case R.id.rb_weipay: {
                        isPay = true;
                    } break;
                }
            }
        });

        String yearPrice = bean.getYearPrice();
        yearDiscount = bean.getYearDiscount();
        final int yearDiscountaPrice = bean.getYearDiscountaPrice();
        int halfPrice = bean.getHalfPrice();
        final int halfDiscountaPrice = bean.getHalfDiscountaPrice();
        halfDiscount = bean.getHalfDiscount();
        PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopAlert)
                .setView(inflate)
                .show();
        final PopWindow finalPopWindow = popWindow;
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalPopWindow.dismiss();
            }
        });
        // Payment gets two arguments: the type from isAuth ("0" personal, "1" institution) and the
        // term from isYear ("1" year, "0" half-year). For example, institution plus WeChat plus
        // year calls startPayAuth("1","1"). Only Alipay is given alipayHanlder, because WeChat
        // results arrive through the broadcast.
        ivSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAuth) { //个人
                    if (isPay) { //微信
                        if (isYear) {
                            new WechatPay(MyAuthenticationActivity.this).startPayAuth("0","1");
                        } else {
                            new WechatPay(MyAuthenticationActivity.this).startPayAuth("0","0");
                        }
                    } else { //支付宝
                        if (isYear) {
                            new Alipay(MyAuthenticationActivity.this, alipayHanlder).startPayAuth("0","1");
                        } else {
                            new Alipay(MyAuthenticationActivity.this, alipayHanlder).startPayAuth("0","0");
                        }
                    }
                } else {  // 机构
                    if (isPay) { //微信
                        if (isYear) {
                            new WechatPay(MyAuthenticationActivity.this).startPayAuth("1","1");
                        } else {
                            new WechatPay(MyAuthenticationActivity.this).startPayAuth("1","0");
                        }
                    } else { //支付宝
                        if (isYear) {
                            new Alipay(MyAuthenticationActivity.this, alipayHanlder).startPayAuth("1","1");
                        } else {
                            new Alipay(MyAuthenticationActivity.this, alipayHanlder).startPayAuth("1","0");
                        }
                    }
                }
                // The dialog closes as soon as payment is started, before any result arrives.
                finalPopWindow.dismiss();
            }
        });
        // The half-year card always shows the discounted price. The original price and the rate
        // appear only when halfDiscount is non-zero.
        tv_half_price.setText("¥ " + halfDiscountaPrice);
        if (halfDiscount==0) {  //没折扣
            ll_half_discount.setVisibility(View.GONE);
        } else {
            tv_half_original.setVisibility(View.VISIBLE);
            tv_half_original.setText("原价" + halfPrice);
            tv_half_discount.setText(halfDiscount + "折");
        }
        // The year card follows the same rule. For example, a yearDiscount of 8 shows "8折" next to
        // "原价" and yearPrice.
        tv_ayear_price.setText("¥ " + yearDiscountaPrice);
        if (yearDiscount == 0) { //没折扣
            ll_discount.setVisibility(View.GONE);
        } else {
            ll_discount.setVisibility(View.VISIBLE);
            tv_ayear_original.setText("原价" + yearPrice);
            tv_discount.setText(yearDiscount + "折");
            tv_ayear_original.setVisibility(View.VISIBLE);
        }
        // Selects the half-year term. Its image and texts take the selected look, and the year
        // texts take colorPrimaryDark with their discount row hidden. The half-year discount row
        // shows only when halfDiscount is non-zero.
        iv_un_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_un_bg.setImageResource(R.mipmap.ic_auth_pay_select);
                iv_check_bg.setImageResource(R.mipmap.ic_auth_pay_unselect);
                tv_half_price.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_half_year.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_half_original.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_ayear_price.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_ayear_year.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_ayear_original.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ll_discount.setVisibility(View.GONE);
                if (halfDiscount==0) {  //没折扣
                    tv_half_original.setVisibility(View.GONE);
                    ll_half_discount.setVisibility(View.GONE);
                } else {
                    tv_half_original.setVisibility(View.VISIBLE);
                    ll_half_discount.setVisibility(View.VISIBLE);
                }
                isYear = false;
            }
        });
        // Mirrors the half-year handler for the year term and sets isYear back to true.
        iv_check_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_un_bg.setImageResource(R.mipmap.ic_auth_pay_unselect);
                iv_check_bg.setImageResource(R.mipmap.ic_auth_pay_select);
                tv_half_price.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_half_year.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_half_original.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_ayear_price.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_ayear_year.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_ayear_original.setTextColor(getResources().getColor(R.color.colorCheck));
                ll_half_discount.setVisibility(View.GONE);
                if (yearDiscount==0) {  //没折扣
                    tv_ayear_original.setVisibility(View.GONE);
                    ll_discount.setVisibility(View.GONE);
                } else {
                    ll_discount.setVisibility(View.VISIBLE);
                    tv_ayear_original.setVisibility(View.VISIBLE);
                }
                isYear = true;
            }
        });
    }

    /**
     * Finishes on success. On failure it only shows a toast, and the screen stays open.
     */
    private void finishActivityAfterPay(boolean ispay) {
        if (ispay) {
            finish();
        } else {
            showShortToast("支付失败");
        }
    }

    /**
     * Acts only on messages whose what is 1 and reads the result code string from obj. Other
     * messages are ignored.
     */
    private Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)  //支付宝支付结果
            {
                final String resultCode = (String) msg.obj;
                // Code "6001" returns with no dialog. Any code other than "9000" is reported with
                // the failure text.
                if (TextUtils.equals(resultCode,"6001")) //取消支付
                    return;
                String result = TextUtils.equals(resultCode, "9000") ?
                        "支付成功" : "支付失败";
                final MaterialDialog dialog = new MaterialDialog(MyAuthenticationActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                // However the dialog is dismissed, "9000" finishes the activity and any other code
                // shows the failure toast. "6001" never reaches here because it returned above.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (TextUtils.equals(resultCode, "9000")) {  //支付成功
                            finishActivityAfterPay(true);
                        } else if (!TextUtils.equals(resultCode,"6001")){
                            finishActivityAfterPay(false);
                        }
                    }
                });
                dialog.setTitle("支付宝支付结果")
                        .setMessage(result)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // dismiss triggers the dismiss listener above before
                                // personalAfterPay sets the result and finishes.
                                dialog.dismiss();
                                personalAfterPay();
                            }
                        });
                dialog.show();
            }
        }
    };

    /**
     * Returns RESULT_OK to the caller with "auth" set to isAuth, then closes the screen.
     */
    private void personalAfterPay() {
        Intent intent = new Intent();
        intent.putExtra("auth",isAuth);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the receiver exists before any layout setup and
        // until onDestroy unregisters it.
        registerMessageReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxpayResultReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        wxpayResultReceiver = new WxpayResultReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority places this receiver ahead of lower-priority receivers when the action is
        // sent as an ordered broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(wxpayResultReceiver, filter);
    }

    class WxpayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // A missing extra defaults to 1, so only an explicit errorcode of 0 counts as
                // success. Any other code is ignored with no feedback.
                int errorcode = intent.getIntExtra("errorcode",1);
                if (errorcode == 0) {
                    personalAfterPay();
                }
            }
        }
    }

    /**
     * Requests the price for type "0" or "1". It returns silently when no user or no user id is
     * stored, and it sends the user id in a uid header. A loading indicator is shown from onStart
     * until onFinish.
     */
    public void getPayData(String type) {
        if (GlobalInfoManager.getUserInfo(this)==null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getUserid())) return;
        RequestParams params = new RequestParams();
        params.put("type",type);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("uid",GlobalInfoManager.getUserInfo(this).getUserid());
        client.get("http://test-mall.example/shop/member/authBalance.html",params,new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadingIndicator("认证价格获取中...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("获取失败，请稍候重试...");
                Log.e("authdebug", "error:::::" + responseString);
                if (throwable !=null)
                    Log.e("authdebug","throwable msg:" + throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A response without authCost leads to the toast instead of the dialog.
                PersonalPayBean payBean = new Gson().fromJson(responseString, PersonalPayBean.class);
                PersonalPayBean.AuthCostBean authCost = payBean.getAuthCost();
                if (authCost!=null) {
                    personalAuth(authCost);
                } else showShortToast("没有获取到内容...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the loading indicator is removed either way.
                dismissLoadingIndicator();
            }
        });
    }
}
