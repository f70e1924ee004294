/*
 * Shows the logged-in user's balance and withdrawal account, and lets the user add or edit that
 * account and ask for a withdrawal. initData calls getBalance, which posts with the user id in a
 * "uid" header. On the success code it stores the amount in curBalance and sets up the account row
 * and its click handlers. The apply button opens showApplyDialog only while account text is shown;
 * that dialog checks the amount against curBalance and hands it to applyBalance, while the account
 * dialog feeds addOrModifyAccount. Each request shows a loading indicator from onStart until
 * onFinish, and its success handler rewrites the views shared with the others.
 */
package com.vallenia.project.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.shop.TransactionRecordListActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class AccountActivity extends NeedLoginActivity {

    private TextView tv_balance, tv_process_balance;
    private TextView tv_apply;
    private FrameLayout fl_alipay;
    private TextView tv_alipay_account;
    private ImageView iv_alipay_modify;
    private LinearLayout ll_apply_style;

    /**
     * Balance from the last successful getBalance, lowered locally by each accepted withdrawal;
     * showApplyDialog uses it as the upper limit, so while it is still 0 every amount is refused.
     */
    private double curBalance;   // 余额

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected int getContentLayout() {
        // Supplies the layout that holds every view id looked up in initUi and initAction.
        return R.layout.activity_account;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_process_balance = (TextView) findViewById(R.id.tv_process_balance);
        ll_apply_style = (LinearLayout) findViewById(R.id.ll_apply_style);

        tv_apply = (TextView) findViewById(R.id.tv_apply);
        fl_alipay = (FrameLayout) findViewById(R.id.fl_alipay);
        tv_alipay_account = (TextView) findViewById(R.id.tv_alipay_account);
        iv_alipay_modify = (ImageView) findViewById(R.id.iv_alipay_modify);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        getBalance();
    }

    @Override
    protected void initAction() {

        // Withdrawal entry point: it checks for a known account before any amount is asked for.
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account text is only filled by getBalance for paymentType "0" or by a
                // successful type "0" addOrModifyAccount, so empty text means no withdrawal
                // account is known yet.
                if (TextUtils.isEmpty(tv_alipay_account.getText().toString())) {
                    showShortToast("还没有可用的提现账户");
                } else
                    showApplyDialog();
            }
        });


        findViewById(R.id.tv_transaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without user info there is no user id to put in the bill URL, so the tap does
                // nothing.
                if (GlobalInfoManager.getUserInfo(AccountActivity.this) == null)
                    return;
                Intent intent = new Intent(AccountActivity.this, TransactionRecordListActivity.class);
                // The bill page address is built from the user id and handed to
                // TransactionRecordListActivity as the "url" extra.
                intent.putExtra("url", "http://test-mall.example/u/" + GlobalInfoManager.getUserInfo(AccountActivity.this).getUserid() + "/bill");
                startActivity(intent);
            }
        });
    }

    public void onClick(View view) {

    }

    /***************************************************************************************
     * 获取账户余额
     */
    private void getBalance() {
        // Without user info no "uid" header can be set, so the request is skipped and no indicator
        // appears.
        if (GlobalInfoManager.getUserInfo(this) == null)
            return;

        RequestParams params = new RequestParams();

        AsyncHttpClient client = new AsyncHttpClient();
        // The user is identified only by this header; the request body carries no fields.
        client.addHeader("uid", GlobalInfoManager.getUserInfo(this).getUserid());

        client.post(this, "http://test-mall.example/shop/member/balance.html", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("获取余额信息...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(AccountActivity.this, "onSuccess", responseString);
                // An empty body ends quietly with no toast; onFinish still dismisses the
                // indicator.
                if (TextUtils.isEmpty(responseString))
                    return;

                try {
                    JSONObject object = new JSONObject(responseString);
                    // "000000" is the only error code treated as success; any other code shows the
                    // server's errorMsg instead.
                    if (TextUtils.equals(object.getString("errorCode"), "000000")) {    // 成功
                        JSONObject json = object.getJSONObject("account");
                        curBalance = json.getDouble("balance");   // 当前余额
                        // A zero balance leaves tv_balance with its layout text, though curBalance
                        // is still set to 0.
                        if (curBalance != 0)
                            tv_balance.setText(String.valueOf(curBalance));

                        // 支付账户
                        String paymentType = json.getString("paymentType");
                        // Final because the modify-icon listener below captures it to prefill the
                        // edit dialog.
                        final String payAccount = json.getString("paymentAccount");
                        // The apply row appears only after a successful response, so it stays
                        // hidden when the request fails or the body is not valid JSON.
                        ll_apply_style.setVisibility(View.VISIBLE);
                        // With no type or no account, the whole frame opens the add dialog with
                        // type "0" and no preset text, so its title reads as adding.
                        if (TextUtils.isEmpty(paymentType) || TextUtils.isEmpty(payAccount)) {    // 还没有支付账户
                            fl_alipay.setVisibility(View.VISIBLE);
                            fl_alipay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showAddAccountDialog("0", null);
                                }
                            });
                        } else {
                            // Type "0" shows the saved account; only the modify icon edits it,
                            // prefilled with the current value.
                            if (TextUtils.equals(paymentType, "0")) {   // 支付宝账户
                                fl_alipay.setVisibility(View.VISIBLE);
                                tv_alipay_account.setText(payAccount);
                                iv_alipay_modify.setVisibility(View.VISIBLE);
                                iv_alipay_modify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showAddAccountDialog("0", payAccount);
                                    }
                                });
                            } else if (TextUtils.equals(paymentType, "1")){    // 其他账户
                                // Type "1" hides the frame and leaves the account text empty, so
                                // the apply button then only shows the no-account toast; any other
                                // type leaves the frame as the layout sets it.
                                fl_alipay.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String errorMsg = object.getString("errorMsg");
                        showShortToast(errorMsg);
                    }
                } catch (JSONException e) {
                    // Also reached when a key such as "account", "balance" or "errorMsg" is
                    // missing, because the getters throw on absent keys.
                    showShortToast("获取余额失败，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Covers network errors and non-success HTTP status; the balance views keep their
                // earlier text.
                showShortToast("获取余额失败，请重试");
            }

            @Override
            public void onFinish() {
                dismissLoadingIndicator();
            }
        });

    }

    /***************************************************************************************
     * 展示添加提现账户弹出款
     */
    private void showAddAccountDialog(final String type, String account) {
        // type is passed through unchanged to addOrModifyAccount; a null or empty account picks
        // the add title, anything else the modify title.
        final MaterialDialog dialog = new MaterialDialog(AccountActivity.this);
        dialog.setTitle(TextUtils.isEmpty(account) ? "添加提现账户" : "修改提现账户");
        View view = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_add_account, null);
        final EditText et_account = (EditText) view.findViewById(R.id.et_account);
        et_account.setText(account);
        dialog.setContentView(view);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so this holds whatever the user typed, not the prefilled
                // value.
                final String account = et_account.getText().toString();
                // Empty input keeps the dialog open with a toast; input of only spaces is not
                // empty and is sent as typed.
                if (TextUtils.isEmpty(account)) {
                    showShortToast("请输入提现账户");
                    return;
                }

                // The dialog closes only after valid input, then the request starts.
                dialog.dismiss();
                addOrModifyAccount(type, account);
            }
        });

        dialog.show();
    }

    /***************************************************************************************
     * 添加或修改提现账户
     *
     * @param type    // 0-支付宝  1-其他
     * @param account
     */
    private void addOrModifyAccount(final String type, final String account) {
        // Same guard as getBalance: no user info means nothing is sent.
        if (GlobalInfoManager.getUserInfo(this) == null)
            return;

        RequestParams params = new RequestParams();
        // Type and account travel as form fields; the user still goes in the "uid" header.
        params.put("paymentType", type);
        params.put("paymentAccount", account);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("uid", GlobalInfoManager.getUserInfo(this).getUserid());
        LogUtil.d(AccountActivity.this, "addOrModifyAccount", "params = " + params);
        client.post(this, "http://test-mall.example/shop/member/updatePaymentAccount.html", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(AccountActivity.this, "onSuccess", responseString);
                if (TextUtils.isEmpty(responseString))
                    return;

                try {
                    JSONObject object = new JSONObject(responseString);
                    if (TextUtils.equals(object.getString("errorCode"), "000000")) {    // 成功
                        showShortToast("提交成功");
                        // Only type "0" changes the screen; the type "1" branch leaves every view
                        // as it was.
                        if (TextUtils.equals(type, "0")) {  // 支付宝
                            tv_alipay_account.setText(account);
                            iv_alipay_modify.setVisibility(View.VISIBLE);
                            // A new listener replaces the old one so the next edit is prefilled
                            // with the account just saved, not the one loaded by getBalance.
                            iv_alipay_modify.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showAddAccountDialog("0", account);
                                }
                            });
                            // After an account exists, tapping the frame no longer opens the add
                            // dialog; editing goes through the icon only.
                            fl_alipay.setOnClickListener(null);
                        } else if (TextUtils.equals(type, "1")) { // 其他

                        }
                    } else {
                        String errorMsg = object.getString("errorMsg");
                        showShortToast(errorMsg);
                    }
                } catch (JSONException e) {
                    showShortToast("提交失败，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the shown account is unchanged, so the old value stays until a later
                // success.
                showShortToast("提交失败，请重试");
            }

            @Override
            public void onFinish() {
                dismissLoadingIndicator();
            }
        });
    }

    /***************************************************************************************
     * 展示申请提现弹出框
     */
    private void showApplyDialog() {
        final MaterialDialog dialog = new MaterialDialog(AccountActivity.this);
        dialog.setTitle("提现");
        View view = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_balance, null);
        final EditText et_balance = (EditText) view.findViewById(R.id.et_balance);
        dialog.setContentView(view);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Checks run in order: empty, not a number, then range; each failure toasts and keeps the
        // dialog open.
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amountText = et_balance.getText().toString();
                if (TextUtils.isEmpty(amountText)) {
                    showShortToast("请输入提现金额");
                    return;
                }
                final double balance;
                try {
                    // parseDouble also accepts forms such as "1e2" or "  5 ", which then go
                    // through the same range check.
                    balance = Double.parseDouble(amountText);
                } catch (NumberFormatException e) {
                    showShortToast("请输入可用的金额");
                    return;
                }
                // Example with curBalance 100.5: "50" passes, while "0", "-3" and "100.6" are
                // refused; an amount equal to the whole balance is allowed.
                if (balance <= 0 || balance > curBalance) {
                    showShortToast("请输入可用的金额");
                    return;
                }
                dialog.dismiss();
                applyBalance(balance);
            }
        });

        dialog.show();
    }

    /***************************************************************************************
     * 申请提现
     *
     * @param balance
     */
    private void applyBalance(final double balance) {
        if (GlobalInfoManager.getUserInfo(this) == null)
            return;

        RequestParams params = new RequestParams();
        // The amount is sent as the "balance" form field in the Double's string form.
        params.put("balance", Double.valueOf(balance));

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("uid", GlobalInfoManager.getUserInfo(this).getUserid());
        LogUtil.d(AccountActivity.this, "aplayBalance", "params = " + params);
        client.post(this, "http://test-mall.example/shop/member/member/withdrawal.html", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(AccountActivity.this, "onSuccess", responseString);
                if (TextUtils.isEmpty(responseString))
                    return;

                try {
                    JSONObject object = new JSONObject(responseString);
                    if (TextUtils.equals(object.getString("errorCode"), "000000")) {    // 成功
                        showShortToast("提交成功，示例商城将尽快处理你的提现要求");

                        // BigDecimal.valueOf works from each double's shortest decimal text, so
                        // 0.3 minus 0.1 gives 0.2 instead of the 0.19999999999999998 of plain
                        // double subtraction.
                        curBalance = BigDecimal.valueOf(curBalance).subtract(BigDecimal.valueOf(balance)).doubleValue();
                        // Unlike getBalance, this writes the balance even when it reaches 0, so a
                        // full withdrawal shows "0.0".
                        tv_balance.setText(String.valueOf(curBalance));
                        // Shows only the latest amount with a pending suffix, replacing any
                        // earlier pending text rather than adding to it.
                        tv_process_balance.setText(TextUtils.concat(String.valueOf(balance), "处理中"));

                    } else {
                        String errorMsg = object.getString("errorMsg");
                        showShortToast(errorMsg);
                    }
                } catch (JSONException e) {
                    // A JSON error here comes after the server may already have taken the request,
                    // yet curBalance stays as it was.
                    showShortToast("提交失败，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("提交失败，请重试");
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, including the early return on an empty body, so
                // the indicator always closes.
                dismissLoadingIndicator();
            }
        });
    }
}
