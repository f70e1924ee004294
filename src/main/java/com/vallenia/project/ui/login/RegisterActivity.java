/*
 * Verifies a phone number for a new account in two server steps. sendMessage checks the number,
 * keeps it in phone and requests a code from register_code, starting the countdown in the parse
 * step. checkMessageCode posts the same number with the typed code to register_iscode. Once the
 * code is accepted, it opens SetPasswordActivity with phone and code. sendMessage has to run
 * first, because it is the only place phone is set.
 */
package com.vallenia.project.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.TimeButton;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText et_phone;
    private EditText et_code;
    private TimeButton tb;
    /**
     * Number sent with the code request. checkMessageCode reuses it instead of reading et_phone
     * again, so editing the field after a send does not change what is verified.
     */
    private String phone;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tb = (TimeButton) findViewById(R.id.tb);
        tb.onCreate(this);
        // Countdown length is 60 * 1000 = 60000, with both labels taken from string resources.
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
            case R.id.btn_sure:
                checkMessageCode();
                break;
        }
    }

    /**
     * Accepts any 11-character string that starts with '1'. "12345678901" and "1abcdefghij" both
     * pass, while "23456789012" and "123" fail.
     */
    private boolean isPhoneNumber(String phone) {
        if (phone != null && phone.length() == 11) {
            if (phone.startsWith("1")) {
                return true;
            }
        }
        return false;
    }

    private void sendMessage() {
        String input = et_phone.getText().toString();
        if (input.length() == 0) {
            showShortToast("请输入手机号");
            return;
        }
        if (!isPhoneNumber(input)) {
            showShortToast("请输入正确的手机号");
            return;
        }
        phone = input;

        RequestParams params = new RequestParams();
        params.put("username", phone);
        params.put("type", 2);
         // “type”:用户账号类型1：邮箱；2:手机
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=register_code", params, new ResponseHandler(this, false, "") {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void OnSuccessContentParse(JSONObject result_json) throws JSONException {
                // The countdown starts only in the parse step, so a failed request leaves no
                // countdown running.
                tb.start();
                showShortToast("已发送验证码，请稍候");
            }
        });
    }

    private void checkMessageCode() {
        final String code = et_code.getText().toString();
        if (code.length() == 0) {
            showShortToast("请输入验证码");
            return;
        }
        // Exactly six characters are required; digits are not enforced here.
        if (code.length() != 6) {
            showShortToast("验证码长度为6位");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("username", phone);
        params.put("type", 2);
        params.put("code", code);
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=register_iscode", params, new ResponseHandler(this, true, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject result_json) throws JSONException {
                // SetPasswordActivity receives only phone and code here, while PhoneBoundActivity
                // also sends third-party values and a flag.
                Intent i = new Intent(RegisterActivity.this, SetPasswordActivity.class);
                i.putExtra("phone", phone);
                i.putExtra("code", code);
                startActivity(i);
                finish();
            }
        });
    }

}
