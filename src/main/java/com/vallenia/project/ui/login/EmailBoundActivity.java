/*
 * Binds an email address to the signed-in user in two steps. sendMessage checks the typed address
 * and asks the server for a code. Only when that request succeeds does it remember the address and
 * start the countdown button. checkMessageCode then submits a six-character code. On success it
 * writes the remembered address into the cached user info, both in memory and in local storage,
 * and closes the screen. The email field is the only state linking the two steps.
 */
package com.vallenia.project.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.TimeButton;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBoundActivity extends BaseActivity {

    private EditText et_email;
    private EditText et_code;
    private TimeButton tb;
    /**
     * Address from the last code request that succeeded. checkMessageCode saves this value, not
     * whatever the input box holds by then.
     */
    private String email;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_email_bound;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_email = (EditText) findViewById(R.id.et_email);
        et_code = (EditText) findViewById(R.id.et_code);
        tb = (TimeButton) findViewById(R.id.tb);
        tb.onCreate(this);
        // Both labels come from string resources, and setLength receives 60 * 1000 = 60000. The
        // countdown itself only starts in sendMessage's success callback.
        tb.setTextAfter(getResources().getString(R.string.second)).setTextBefore(getResources().getString(R.string.get_code)).setLength(60 * 1000L);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {
        // The countdown button doubles as the trigger that requests a new code.
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                sendMessage();
            }
        });
    }

    public void click(View view) {
        // Only btn_sure is handled; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.btn_sure:
                //检验验证码
                checkMessageCode();
                break;
        }
    }

    private void sendMessage() {
        // Final local copy, so the callback stores the address that was actually sent even if the
        // box is edited while the request is in flight.
        final String email = et_email.getText().toString();
        if (email.length() == 0) {
            showShortToast("请输入邮箱号");
            return;
        }
        if (!isEmail(email)) {
            showShortToast("请输入正确的邮箱号");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("binding", email);
        // 1 is the same type value LoginActivity sends for an email address.
        params.put("type", 1);
        AsyncHttpClientUtil.post(this, "https://api.service.example/AndroidApi/user.php?m=binding_code", params, new ResponseHandler(this, false, "") {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void OnSuccessContentParse(JSONObject resp) throws JSONException {
                // The field is set only here, after the server accepted the request, so a failed
                // send leaves the earlier address in place.
                EmailBoundActivity.this.email = email;
                tb.start();
                showShortToast("已发送验证码，请稍候");
            }
        });
    }

    private boolean isEmail(String strEmail) {
        Boolean isEmail = false;
        String strPattern = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        if (strEmail.matches(strPattern)) {
            isEmail = true;
        }
        return isEmail;
    }

    private void checkMessageCode() {
        String code = et_code.getText().toString();
        if (code.length() == 0) {
            showShortToast("请输入验证码");
            return;
        }
        // Exactly six characters are required. Their content isn't checked here, so letters pass
        // through to the server.
        if (code.length() != 6) {
            showShortToast("验证码长度为6位");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        // The address itself isn't sent with the code, only the user id, type and code.
        params.put("type", 1);
        params.put("code", code);

        AsyncHttpClientUtil.post(this, "https://api.service.example/AndroidApi/user.php?m=binding_edit", params, new ResponseHandler(this, true, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject resp) throws JSONException {
                showShortToast("已绑定邮箱号");
                //更新UserInfo
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(EmailBoundActivity.this);
                userInfo.setEmail(email);
                GlobalInfoManager.setUserInfo(EmailBoundActivity.this, userInfo);
                GlobalInfoManager.saveLocalUserInfo(EmailBoundActivity.this, userInfo);
                finish();
            }
        });
    }

    /**
     * Any view wired to this handler simply closes the screen.
     */
    public void onClick(View view) {
        finish();
    }
}
