/*
 * Lets the logged-in user pick between rb1 and rb2 watermark options, with rb2 and the custom name
 * open only to verified users. onResume derives isFlag from the cached user's iscard value ("3",
 * "4" or "10"), then sets the radio buttons and the custom name label from the cached iswatermark
 * and watermark_name. Tapping rb1 posts the whole profile, with the nickname as watermark_name, to
 * the user modify endpoint. On success, the returned user replaces the cached and locally saved
 * copy, and the screen closes. The settings text opens EditWatermarkActivity when verified, or the
 * verification dialog otherwise, and onActivityResult refreshes the user after either returns OK.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity：自定义水印
 */
public class WatermarkActivity extends BaseActivity {

    private TextView tv_username;
    private RadioButton rb1, rb2;
    private RadioGroup rg;
    private TextView tv_settings;
    /**
     * Request codes that tell onActivityResult whether the verification flow or the watermark
     * editor returned.
     */
    private static final int REQUEST_CODE_AUTH = 100;
    private static final int EDIT_WATERMARK_RESULT = 99;
    /**
     * Recomputed from iscard on each onResume, and set to true directly after a successful return
     * from verification.
     */
    private boolean isFlag;//用户认证标志
    /**
     * A single dialog helper, created in initUi. initData uses it to load verification data, and
     * the settings click uses it to offer verification.
     */
    private AuthDialogUtils authDialog;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_watermark;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_settings = (TextView) findViewById(R.id.tv_settings);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);

        authDialog = new AuthDialogUtils(this);

        // Selecting rb1 sends the nickname as watermark_name, together with iswatermark "1".
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserInfo info = GlobalInfoManager.getUserInfo(WatermarkActivity.this);
                String nickname = info.getNickname();
                submit(nickname);
            }
        });

        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rb2 only changes the checked state locally and sends nothing. An unverified user
                // is switched back to rb1 and shown a toast.
                if (isFlag) {
                    rb1.setChecked(false);
                    rb2.setChecked(true);
                } else {
                    rb1.setChecked(true);
                    rb2.setChecked(false);
                    showLongToast("你尚未认证，无法添加自定义水印");
                }
            }
        });

    }

    @Override
    protected void initData() {
        authDialog.getAuthData();
    }

    @Override
    protected void initAction() {
        tv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFlag) {
                    //跳转去设置当前用户水印
                    Intent toAuthWatermark = new Intent(WatermarkActivity.this, EditWatermarkActivity.class);
                    startActivityForResult(toAuthWatermark, EDIT_WATERMARK_RESULT);
                } else {
                    authDialog.alertAuthDialog("您尚未认证，认证后方可设置水印，是否去认证？", REQUEST_CODE_AUTH);
                }


            }
        });
    }

    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();


        LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
        if (info != null) {
            tv_username.setText(info.getNickname());
            //先判断是不是认证的
            String iscard = info.getIscard();
            // Only iscard values "3", "4" and "10" count as verified.
            isFlag = (iscard.equals("3") || iscard.equals("4") || iscard.equals("10"));
            String iswatermark = GlobalInfoManager.getUserInfo(WatermarkActivity.this).getIswatermark();
            // rb2 is checked only when both conditions hold. For example, iscard "3" with
            // iswatermark "0", or iscard "1" with iswatermark "1", both leave rb1 checked.
            if (isFlag && TextUtils.equals(iswatermark, "1")) {
                rb1.setChecked(false);
                rb2.setChecked(true);
            } else {
                rb1.setChecked(true);
                rb2.setChecked(false);
            }

            //自定义水印名字显示
            if (isFlag) {
                // The custom name is shown only for verified users; otherwise tv_settings keeps
                // its layout text.
                String watermark_name = GlobalInfoManager.getUserInfo(this).getWatermark_name();
                tv_settings.setText(watermark_name);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a cancelled editor or
        // verification.
        if (resultCode == RESULT_OK) {
            //水印编辑页返回
            if (requestCode == EDIT_WATERMARK_RESULT) {
                // The editor returns its text in the "etContent" extra. An empty string keeps the
                // current label, but the user info refresh below still runs.
                String watermark = data.getStringExtra("etContent");
                if (!TextUtils.equals(watermark, "")) {
                    tv_settings.setText(watermark);
                }
                new AuthDialogUtils(WatermarkActivity.this).updateUserInfo(this, GlobalInfoManager.getUserInfo(this).getUserid());
            }

            //去认证页返回
            if (requestCode == REQUEST_CODE_AUTH) {
                LoginUserInfo info = GlobalInfoManager.getUserInfo(WatermarkActivity.this);
                if (info != null) {
                    // isFlag is set before the refreshed user info arrives, so the settings tap
                    // opens the editor right away.
                    isFlag = true;
                    authDialog.updateUserInfo(this, info.getUserid());
                }
            }
        }
    }

    private void submit(String watermark_name) {
        RequestParams params = new RequestParams();
        LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
        // The modify request carries the whole cached profile along with the two watermark fields.
        params.put("userid", info.getUserid());
        params.put("iswatermark", "1");
        params.put("watermark_name", watermark_name);
        params.put("nickname", info.getNickname());
        params.put("characte", info.getCharacte());
        params.put("groups", info.getGroups());
        params.put("sex", info.getSex());
        params.put("portrait", info.getPortrait());
        params.put("website", info.getWebsite());
        params.put("phone", info.getPhone());
        params.put("email", info.getEmail());
        AsyncHttpClientUtil.post(WatermarkActivity.this, "https://api.shop.example/AndroidApi/user.php?m=modify", params, new ResponseHandler(WatermarkActivity.this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject object) throws JSONException {

                JSONObject userInfo = object.getJSONObject("data");
                // The reply's data object is parsed through LoginUserInfoDelegate and then
                // converted to LoginUserInfo.
                LoginUserInfo loginUserInfo = new Gson().fromJson(userInfo.toString(), LoginUserInfoDelegate.class).toLoginUserInfo();
                // The new user is set in memory and saved locally before finish, so the next
                // screen that reads GlobalInfoManager sees the new watermark state.
                GlobalInfoManager.setUserInfo(WatermarkActivity.this, loginUserInfo);
                GlobalInfoManager.saveLocalUserInfo(WatermarkActivity.this,loginUserInfo);
                finish();
            }
        });
    }
}
