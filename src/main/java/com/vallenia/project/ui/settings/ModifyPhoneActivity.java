/*
 * Lets a logged-in user rebind their phone number in two steps, like the email screen but with
 * type 2. Tapping tb checks the typed number, keeps it in phone and asks for a code for it. The
 * confirm button then submits that kept number with a six-character code. initData shows the
 * currently bound number from the cached user info. After a successful bind, the cached info gets
 * the new number, is saved locally, and the activity finishes.
 */
package com.vallenia.project.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class ModifyPhoneActivity extends NeedLoginActivity {
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_phone;

    private TimeButton tb;

    /**
     * Holds the et_phone text from the latest valid tb tap. It is stored after validation and is null
     * until the first valid tap. checkMessageCode binds this value, not the current field text.
     */
    private String phone;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tb = (TimeButton) findViewById(R.id.tb);
        tb.onCreate(this);
        // Same chained TimeButton setup as the email screen, with setLength given 60 * 1000 =
        // 60000.
        tb.setTextAfter(getResources().getString(R.string.second)).setTextBefore(getResources().getString(R.string.get_code)).setLength(60 * 1000);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        // Shows the number currently bound, as read from the cached user info.
        tv_phone.setText("注：当前号码为" + GlobalInfoManager.getUserInfo(this).getPhone());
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
            case R.id.btn_sure:
                checkMessageCode();
                break;
        }
    }


    private boolean isPhoneNumber(String phoneNumStr) {
        // Only the length and the first character are checked. '13800000000' passes, while
        // '23800000000' and any 10-character input fail. The other characters are not checked for
        // being digits, so '1abcdefghij' also passes.
        if (phoneNumStr == null || phoneNumStr.length() != 11 || !phoneNumStr.startsWith("1")) {
            return false;
        }
        return true;
    }

    private void sendMessage() {
        String input = et_phone.getText().toString();
        if (input.length() == 0) {
            showShortToast("请输入手机号");
            return;
        } else if (!isPhoneNumber(input)) {
            showShortToast("请输入正确的手机号");
            return;
        }
        phone = input;

        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        // binding is the number in the cached user info and newbinding is the typed one. Type 2 is
        // what tells this request apart from the email screen's call to the same endpoint.
        requestParams.put("binding", GlobalInfoManager.getUserInfo(this).getPhone());
        requestParams.put("newbinding", phone);
        requestParams.put("type", 2);
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=editbinding_newcode", requestParams, new ResponseHandler(this, false, "") {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // tb.start runs only on success, so a failed request does not start it.
                tb.start();
                showShortToast("已发送验证码，请稍候");
            }
        });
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
        requestParams.put("newbinding", phone);
        requestParams.put("type", 2);
        requestParams.put("code", codeNum);
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=editbinding_edit", requestParams, new ResponseHandler(this, true, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                showShortToast("已绑定新手机号");
                // The phone is set on the cached user info and saved before finishing, so the
                // stored copy matches the number just bound.
                LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(ModifyPhoneActivity.this);
                loginUserInfo.setPhone(phone);
                GlobalInfoManager.saveLocalUserInfo(ModifyPhoneActivity.this, loginUserInfo);
                finish();
            }
        });

    }

    /**
     * Finishes the activity; nothing in this class attaches it to a view.
     */
    public void onClick(View v) {
        finish();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_modify_phone;
    }
}
