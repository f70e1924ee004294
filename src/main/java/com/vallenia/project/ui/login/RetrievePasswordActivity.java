/*
 * Confirms ownership of an account identified by a phone number or an email address before a new
 * password is set. sendMessage classifies the input as type "2" (phone) or "1" (email), stores
 * both values and requests a code from updatepwd_code. checkCode sends the stored username and
 * type, plus the typed code, to updatepwd_user. When the code is accepted, it opens
 * SetNewPasswordActivity with username and type. checkCode depends on sendMessage having set both
 * fields.
 */
package com.vallenia.project.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.TimeButton;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends BaseActivity {
    private EditText et_phone_or_email;
    private EditText et_code;
    private TimeButton tb;
    /**
     * Username and its type from the last sendMessage call. checkCode and the next screen both use
     * these stored values, not the current field text.
     */
    private String phone_or_email;
    private String type;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_retrieve_password;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_phone_or_email = (EditText) findViewById(R.id.et_phone_or_email);
        et_code = (EditText) findViewById(R.id.et_code);
        tb = (TimeButton) findViewById(R.id.tb);
        tb.onCreate(this);
        tb.setTextAfter(getResources().getString(R.string.second)).setTextBefore(getResources().getString(R.string.get_code)).setLength(60 * 1000);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next:
                checkCode();
                break;
        }
    }

    private void sendMessage() {
        phone_or_email = et_phone_or_email.getText().toString();
        // Cleared first so that input matching neither check leaves type empty and is rejected
        // below, even after an earlier valid send.
        type = null;
        // Phone is tried before email. No string can match both, because the email rule needs '@'.
        if (isPhoneNumber(phone_or_email)) {
            type = "2";
        } else if (isEmail(phone_or_email)) {
            type = "1";
        }
        if (TextUtils.isEmpty(type)) {
            showShortToast("请输入正确的手机号或邮箱");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("username", phone_or_email);
        params.put("type", type);
        // “type”:用户账号类型1：邮箱；2:手机
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=updatepwd_code", params, new ResponseHandler(this, false, "") {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void OnSuccessContentParse(JSONObject result_json) throws JSONException {
                tb.start();
                showShortToast("已发送验证码，请稍候");
            }
        });
    }

    private boolean isPhoneNumber(String phone) {
        if (phone != null && phone.length() == 11) {
            // Stricter than the other login screens: all ten characters after the leading '1' must
            // be digits. So "12345678901" passes and "1abcdefghij" fails.
            if (phone.matches("1\\d{10}")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证邮箱格式
     */
    private boolean isEmail(String emailAddress) {
        Boolean isEmail = false;
        //正则表达式规则
        String rule = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        //正则表达式的模式
        Pattern p = Pattern.compile(rule);
        //正则表达式的匹配器
        Matcher m = p.matcher(emailAddress);
        //进行正则匹配
        isEmail = m.matches();
        return isEmail;
    }

    private void checkCode() {
        final String code = et_code.getText().toString();
        if (code.length() == 0) {
            showShortToast("请输入验证码");
            return;
        }
        // Six characters are required, the same rule as registration.
        if (code.length() != 6) {
            showShortToast("验证码长度为6位");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("username", phone_or_email);
        params.put("type", type);
        params.put("code", code);
        // username and type come from the last send, not from what the field shows now.
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=updatepwd_user", params, new ResponseHandler(this, true, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject result_json) throws JSONException {
                Intent i = new Intent(RetrievePasswordActivity.this, SetNewPasswordActivity.class);
                // Only username and type move on; the verified code is not passed to the next
                // screen.
                i.putExtra("username", phone_or_email);
                i.putExtra("type", type);
                startActivity(i);
                finish();
            }
        });
    }
}
