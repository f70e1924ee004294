/*
 * Checks a change-password form locally and posts the current and new password to the server,
 * closing the screen when the server reports success. click routes the confirm button to
 * checkParams. checkParams tests the fields in a fixed order and stops at the first failure with a
 * toast, so only a fully valid form reaches modifyPassword.
 */
package com.vallenia.project.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends NeedLoginActivity {
    private EditText et_cur_password;
    private EditText et_new_password;
    private EditText et_sure_new_password;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_cur_password = (EditText) findViewById(R.id.et_cur_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_sure_new_password = (EditText) findViewById(R.id.et_sure_new_password);

        // The keyboard action moves through the first two fields and offers done on the last one.
        et_cur_password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        et_new_password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        et_sure_new_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_toolbar_tile.setText("修改密码");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                checkParams();
                break;
        }
    }

    private void checkParams() {
        String cur_password = et_cur_password.getText().toString();
        // The current password is only checked for being non-empty; it is sent as oldpwd exactly
        // as typed.
        if (cur_password.length() == 0) {
            showShortToast("请输入当前密码");
            return;
        }
        String new_password = et_new_password.getText().toString();
        if (new_password.length() == 0) {
            showShortToast("请设置新密码");
            return;
        } else if (new_password.length() < 6 || new_password.length() > 16) {
            showShortToast("密码长度为6-16位");
            return;
        } else {
            boolean hasSymbol = false;
            boolean hasNumber = false;
            boolean hasLetter = false;
            // Sorts each character as an ASCII digit, an ASCII letter or anything else; spaces and
            // non-ASCII letters fall into the last group and count as symbols.
            for (int i = 0; i < new_password.length(); i = i + 1) {
                Character c = new_password.charAt(i);
                if (c >= '0' && c <= '9') {
                    hasNumber = true;
                } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    hasLetter = true;
                } else {
                    hasSymbol = true;
                }
            }
            // Requires at least one digit, at least one letter and no symbol. 'abc123' passes,
            // 'abcdef' fails for lacking a digit, and 'abc12!' fails on the '!'.
            if (hasSymbol || !(hasNumber && hasLetter)) {
                showShortToast("密码需为数字字母组合");
                return;
            }
        }
        String sure_new_password = et_sure_new_password.getText().toString();
        if (sure_new_password.length() == 0) {
            showShortToast("请确认新密码");
            return;
        } else if (!TextUtils.equals(new_password, sure_new_password)) {
            showShortToast("两次密码不一致");
            return;
        }

        modifyPassword(cur_password, new_password);
    }

    private void modifyPassword(String cur_password, String new_password) {
        RequestParams requestParams = new RequestParams();

        requestParams.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        requestParams.put("oldpwd", cur_password);
        requestParams.put("password", new_password);
        // The screen closes only from the success callback, so the form stays open unless the
        // handler reaches that callback.
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=updatepwd_password", requestParams, new ResponseHandler(this, true, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                showShortToast("密码修改成功");
                finish();
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_modify_password;
    }
}
