/*
 * Lets a logged-in user change the bound email in two steps. Tapping tb checks the typed address,
 * keeps it in email and asks the server to send a code. The confirm button then sends that kept
 * address with the typed six-character code to bind it. The email field is the only state shared
 * by the two steps, so the bind step depends on an earlier successful send step. After a
 * successful bind, the cached login user info gets the new address, is saved locally, and the
 * screen closes.
 */
package com.vallenia.project.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.TimeButton;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyEmailActivity extends NeedLoginActivity {
    private EditText et_email;
    private EditText et_code;
    /**
     * Holds the et_email text from the latest valid tb tap. It is stored after validation and is null
     * until the first valid tap. checkMessageCode sends this value, not the current field text, so the
     * bind request uses the address the code was requested for.
     */
    private TimeButton tb;
    private String email;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tb = (TimeButton) findViewById(R.id.tb);
        tb.onCreate(this);
        // The setters chain, so each one returns the TimeButton; setLength is given 60 * 1000 =
        // 60000.
        tb.setTextAfter(getResources().getString(R.string.second)).setTextBefore(getResources().getString(R.string.get_code)).setLength(60 * 1000);

        et_email = (EditText) findViewById(R.id.et_email);
        et_code = (EditText) findViewById(R.id.et_code);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        // Code requests go through this listener rather than through click, which handles only
        // btn_sure.
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Dispatches on the view id; any id other than btn_sure falls through and does nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                checkMessageCode();
                break;
        }
    }

    private void sendMessage() {
        String input = et_email.getText().toString();
        // Empty input and a malformed address get separate toasts, and only input that passes both
        // checks is kept in email and sent.
        if (input.length() == 0) {
            showShortToast("请输入邮箱号");
            return;
        } else if (!isEmail(input)) {
            showShortToast("请输入正确的邮箱号");
            return;
        }
        email = input;

        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        // binding is the address now cached in the user info and newbinding is the typed one; type
        // is 1 here, while the phone screen sends 2 to the same endpoints.
        requestParams.put("binding", GlobalInfoManager.getUserInfo(this).getEmail());
        requestParams.put("newbinding", email);
        requestParams.put("type", 1);
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=editbinding_newcode", requestParams, new ResponseHandler(this, false, "") {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // The countdown starts only from the success callback, so a failed request does
                // not start tb.
                tb.start();
                showShortToast("已发送验证码，请稍候");
            }
        });
    }

    private boolean isEmail(String strEmail) {
        Pattern pattern;
        Matcher matcher;
        String strPattern = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        pattern = Pattern.compile(strPattern);
        matcher = pattern.matcher(strEmail);
        return matcher.matches() ? true : false;
    }


    private void checkMessageCode() {
        String codeNum = et_code.getText().toString();
        if (codeNum.length() == 0) {
            showShortToast("请输入验证码");
            return;
        } else if (codeNum.length() != 6) {
            showShortToast("验证码长度为6位");
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        requestParams.put("newbinding", email);
        requestParams.put("type", 1);
        requestParams.put("code", codeNum);
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=editbinding_edit", requestParams, new ResponseHandler(this, true, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                showShortToast("已绑定新邮箱号");
                // The cached user info is updated and then saved before finish, so the stored copy
                // holds the new address.
                LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(ModifyEmailActivity.this);
                loginUserInfo.setEmail(email);
                GlobalInfoManager.saveLocalUserInfo(ModifyEmailActivity.this, loginUserInfo);
                finish();
            }
        });

    }

    /**
     * Closes the screen; nothing in this class attaches it to a view.
     */
    public void onClick(View v) {
        finish();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_modify_email;
    }
}
