/*
 * Sets a new password for the account that RetrievePasswordActivity verified; its username and
 * type arrive as Intent extras. setNewPassword checks the input in a fixed order: present, 6 to 16
 * characters, ASCII letters and digits only with at least one of each, then the confirmation
 * present and equal. It stops at the first failure with a toast. Only after all checks pass does
 * it post username, password and type to updatepwd_edit, closing on success.
 */
package com.vallenia.project.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码
 */
public class SetNewPasswordActivity extends BaseActivity {

    private EditText et_password;
    private EditText et_password_sure;
    /**
     * Read from the Intent in initData and sent unchanged with the new password.
     */
    private String username;
    private String type;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_set_new_password;
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("设置新密码");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_sure = (EditText) findViewById(R.id.et_password_sure);
    }

    @Override
    protected void initData() {
        username = getIntent().getStringExtra("username");
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initAction() {

    }


    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                setNewPassword();
                break;
        }
    }

    private void setNewPassword() {
        String password = et_password.getText().toString();
        if (password.length() == 0) {
            showShortToast("请设置密码");
            return;
        }
        // The bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
        if (password.length() < 6 || password.length() > 16) {
            showShortToast("密码长度为6-16位");
            return;
        }
        // 密码需同时包含数字和字母，且不能包含其他字符
        boolean hasSpecialChar = false;
        boolean hasNum = false;
        boolean hasLetter = false;
        // Each character falls into exactly one class. Anything outside ASCII digits and letters,
        // such as a space or a full-width letter, counts as special.
        for (int i = 0; i < password.length(); i++) {
            Character c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                hasNum = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                hasLetter = true;
            } else {
                hasSpecialChar = true;
            }
        }
        // Worked cases: "abc123" passes, "abcdef" fails for having no digit, "123456" for having
        // no letter, and "abc12!" for the '!'.
        if (hasSpecialChar || !hasNum || !hasLetter) {
            showShortToast("密码需为数字字母组合");
            return;
        }

        final String password_sure = et_password_sure.getText().toString();
        if (password_sure.length() == 0) {
            showShortToast("请确认密码");
            return;
        }

        // The confirmation is compared only after the first field passes every rule, so a mismatch
        // message never hides a format error.
        if (!TextUtils.equals(password, password_sure)) {
            showShortToast("两次密码不一致");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("type", type);
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=updatepwd_edit", params, new ResponseHandler(this, true, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject result_json) throws JSONException {
                // Closing returns to whatever screen is below, since RetrievePasswordActivity
                // already finished itself.
                showShortToast("密码设置成功");
                finish();
            }
        });
    }
}
