/*
 * Collects a nickname and a password entered twice, checks them locally, then posts either a plain
 * registration or a third-party account binding to the server. initData reads the phone number and
 * verification code from the launching intent. When the binding flag is set, it also reads the
 * third-party type, token, nickname and portrait, and prefills the nickname field. The confirm
 * click runs checkParams, which stops with a toast at the first rule that fails and otherwise
 * picks the request by that flag. On success either request opens SpecialtySelectActivity marked
 * as coming from registration and closes this screen.
 */
package com.vallenia.project.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.ui.my.SpecialtySelectActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity {
    private EditText et_nickname;
    private EditText et_password;
    private EditText et_password_sure;
    private String code;
    private String phone;
    private String nickname;
    //第三方登录时，需要绑定手机号的标志
    private boolean isfrom_phonebound;
    private String thirdtype;
    private String thirdtoken;
    private String portrait;

    @Override
    protected void initToolbar() {


    }


    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_sure = (EditText) findViewById(R.id.et_password_sure);
    }


    @Override
    protected void initData() {
        // phone is sent by both requests as the username; code is sent only by setPassword and
        // goes unused in the binding flow.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        // The flag is read under the extra key "isform_phonebound" and defaults to false when
        // absent, which selects the plain registration path.
        isfrom_phonebound=getIntent().getBooleanExtra("isform_phonebound", false);
        if (isfrom_phonebound) {
            thirdtype = getIntent().getStringExtra("thirdtype");
            thirdtoken = getIntent().getStringExtra("thirdtoken");
            nickname=getIntent().getStringExtra("nickname");
            portrait=getIntent().getStringExtra("portrait");
            // The prefilled third-party nickname still has to pass checkParams unless the user
            // edits it, so it must be 1 to 8 characters long.
            et_nickname.setText(nickname);
        }
    }


    @Override
    protected void initAction() {

    }

    /**
     * Dispatches by view id: back closes the screen, confirm runs validation, and the agreement
     * view opens WebViewActivity with a title and a URL extra.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.btn_sure:
                checkParams();
                break;
            case R.id.tv_agreement:

                Intent intent = new Intent(this,
                        WebViewActivity.class);
                intent.putExtra("title", "注册协议");
                intent.putExtra("url", "http://test-mall.example/register_agreement");
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    private void checkParams() {
        // The nickname is read again from the field here, so whatever the field holds at confirm
        // time is what both requests send, replacing any value taken from the intent.
        nickname = et_nickname.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            showShortToast("请输入用户名");
            return;
        }
        // Length counts UTF-16 chars, so a 9-character name such as "abcdefghi" is rejected and an
        // 8-character name passes.
        if (nickname.length() > 8) {
            showShortToast("用户名长度不超过8个字符");
            return;
        }
        String psw = et_password.getText().toString();
        if (psw.length() == 0) {
            showShortToast("请设置密码");
            return;
        }
        if (psw.length() < 6 || psw.length() > 16) {
            showShortToast("密码长度为6-16位");

            return;
        }
        // Each char is classed by its ASCII code: 48–57 are digits, 97–122 and 65–90 are letters,
        // and anything else, including spaces and non-ASCII letters, counts as a symbol. For
        // example, "abc123" sets digit and letter and passes, "abc12!" sets symbol and fails, and
        // "123456" has no letter and fails.
        boolean hasSymbol = false, hasDigit = false, hasLetter = false;
        for (int i = 0; i < psw.length(); i++) {
            Character c = psw.charAt(i);
            if (c >= 48 && c <= 57)
                hasDigit = true;
            else if (c >= 97 && c <= 122 || c >= 65 && c <= 90)
                hasLetter = true;
            else
                hasSymbol = true;

        }
        //密码必须数字字母组合
        if (hasSymbol || !hasDigit || !hasLetter) {
            showShortToast("密码需为数字字母组合");
            return;
        }
        // The confirmation is checked only after the first password passes every rule, so a
        // mismatch is reported last.
        String psw_sure = et_password_sure.getText().toString();
        if (psw_sure.length() == 0) {
            showShortToast("请确认密码");
            return;
        }
        if (!TextUtils.equals(psw, psw_sure)) {
            showShortToast("两次密码不一致");
            return;
        }
        // The binding flag read in initData picks the endpoint, and both requests receive the same
        // checked password.
        if(isfrom_phonebound) {
            setPassword_thirdLogin(psw);
        }else{
            setPassword(psw);
        }


    }

    /**
     * Posts the register request with the phone number as username, the intent's verification code
     * and type 2.
     */
    private void setPassword(String psw) {
        RequestParams params = new RequestParams();
        params.put("username", phone);
        params.put("password", psw);
        params.put("nickname", nickname);
        params.put("code", code);
        params.put("type", 2);
        AsyncHttpClientUtil.post(SetPasswordActivity.this, "https://api.example/AndroidApi/user.php?m=register_basics", params,
                new ResponseHandler(SetPasswordActivity.this, true, "") {

                    @Override
                    protected void OnSuccessContentParse(JSONObject content)
                            throws JSONException {
                        Intent intent=new Intent(SetPasswordActivity.this,SpecialtySelectActivity.class);
                        intent.putExtra("is_from_register", true);
                        intent.putExtra("phone",phone);
                        startActivity(intent);
                        finish();

                    }
                });
    }
    /**
     * Builds the same fields as setPassword minus the code, plus the portrait and the third-party
     * type and token.
     */
    private void setPassword_thirdLogin(String psw) {
        RequestParams params = new RequestParams();
        params.put("username", phone);
        params.put("password", psw);
        params.put("nickname", nickname);
        params.put("type", 2);
        params.put("portrait",portrait);
        // When the token holds a comma, only the piece after the first comma is sent: "x,y" sends
        // "y", and "x,y,z" also sends "y".
        if (thirdtoken.contains(",")) {
            params.put("thirdtoken", thirdtoken.split(",")[1]);

        } else {
            params.put("thirdtoken", thirdtoken);

        }
        params.put("thirdtype", thirdtype);
        LogUtil.d(this,"setPassword_thirdLogin","thirdtype = "+thirdtype);

        AsyncHttpClientUtil.post(SetPasswordActivity.this, "https://api.example/AndroidApi/thirdparty.php?m=thirdparty_basics", params,
                new ResponseHandler(SetPasswordActivity.this, true, "") {

                    @Override
                    protected void OnSuccessContentParse(JSONObject content)
                            throws JSONException {
                        Intent intent=new Intent(SetPasswordActivity.this,SpecialtySelectActivity.class);
                        intent.putExtra("is_from_register", true);
                        // Unlike the plain path, the next screen also receives the binding flag
                        // and the third-party type.
                        intent.putExtra("isfrom_phonebound",true);
                        intent.putExtra("thirdtype", thirdtype);
                        intent.putExtra("phone",phone);
                        startActivity(intent);
                        finish();

                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_set_password;
    }


}
