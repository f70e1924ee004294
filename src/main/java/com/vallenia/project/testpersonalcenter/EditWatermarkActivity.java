/*
 * Lets the user enter a watermark name and saves it to their profile on the server. Tapping ensure
 * sends the name together with the user's stored profile fields to the modify endpoint. On
 * success, the returned user record replaces the stored user info both in memory and locally. The
 * screen then finishes with RESULT_OK and the entered text under "etContent". Closing through
 * onClick returns no result.
 */
package com.vallenia.project.testpersonalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditWatermarkActivity extends BaseActivity {
    private EditText et;
    private TextView tv_ensure;
    /**
     * Kept in a field so the success callback returns the same text that was submitted.
     */
    private String etContent;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et = (EditText) findViewById(R.id.et);
        tv_ensure = (TextView) findViewById(R.id.tv_ensure);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_edit_watermark;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        tv_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etContent = et.getText().toString();
                // Only a completely empty field is skipped; text made only of spaces is still
                // submitted.
                if (!TextUtils.equals(etContent,"")){
                    submit(etContent);
                }
            }
        });
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void onClick(View view) {
        finish();
    }

    private void submit(final String watermarkName) {
        RequestParams params = new RequestParams();
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        // The rest of the profile is sent unchanged from the stored user info, so a logged-in user
        // must be present.
        params.put("userid",userInfo.getUserid());
        // The flag is always "1" on this screen.
        params.put("iswatermark","1");
        params.put("watermark_name",watermarkName);
        params.put("nickname",userInfo.getNickname());
        params.put("characte",userInfo.getCharacte());
        params.put("groups",userInfo.getGroups());
        params.put("sex",userInfo.getSex());
        params.put("portrait",userInfo.getPortrait());
        params.put("website",userInfo.getWebsite());
        params.put("phone",userInfo.getPhone());
        params.put("email",userInfo.getEmail());

        AsyncHttpClientUtil.post(EditWatermarkActivity.this, "https://api.paintapp.example/AndroidApi/user.php?m=modify", params, new ResponseHandler(EditWatermarkActivity.this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The response's "data" must be a JSON object, or getJSONObject throws
                // JSONException.
                JSONObject jsonObject = response.getJSONObject("data");


                Gson gson = new Gson();
                LoginUserInfoDelegate data = gson.fromJson(jsonObject.toString(), LoginUserInfoDelegate.class);
                // The converted record is stored in both places before the screen finishes, so
                // later reads through GlobalInfoManager see the server's copy of the profile.
                LoginUserInfo info = data.toLoginUserInfo();
                GlobalInfoManager.setUserInfo(EditWatermarkActivity.this, info);
                GlobalInfoManager.saveLocalUserInfo(EditWatermarkActivity.this, info);
                Intent intent = new Intent();
                intent.putExtra("etContent",etContent);
                EditWatermarkActivity.this.setResult(Activity.RESULT_OK,intent);
                EditWatermarkActivity.this.finish();
            }
        });
    }
}
