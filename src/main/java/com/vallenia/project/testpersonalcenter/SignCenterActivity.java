/*
 * Shows whether the logged-in user has signed in today and their growth value, and lets them sign
 * in. onResume reads the cached user from GlobalInfoManager and asks SignManager whether today
 * already has a local record. Tapping the sign icon repeats that check and posts to the sign
 * endpoint only when no local record exists. A success reply and an "already signed" reply both
 * store today's day-of-year through SignManager, so later resumes and taps skip the network. A
 * success also adds one to the cached point value shown as growth.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.my.SignRecordActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.widget.sign.SignManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity：签到中心
 */
public class SignCenterActivity extends BaseActivity {

    /**
     * Sign-in state label, set from the local SignManager record in onResume and on tap, or from
     * the server reply in sign.
     */
    private TextView tv_sign;
    /**
     * Growth label, always written as "成长值：" followed by the point value.
     */
    private TextView tv_growup;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_sign_center;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tv_sign = (TextView) findViewById(R.id.tv_sign);
        tv_growup = (TextView) findViewById(R.id.tv_growup);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    /**
     * Dispatches by view id: the back icon closes the screen, the sign icon signs in if needed,
     * and the record text opens SignRecordActivity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_sign:
                SignManager signManager = new SignManager(this);
                // The local record is checked first, so a day that is already recorded costs no
                // request.
                boolean isSigned = signManager.isAlreadySignedToady();
                if (isSigned) {
                    tv_sign.setText("已签到");
                } else {
                    //没签到就去签到
                    LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
                    // With no cached user, nothing happens: no request is sent and the label is
                    // unchanged.
                    if (info != null) {
                        String userid = info.getUserid();
                        sign(userid);
                    }
                }
                break;

            case R.id.tv_record://签到记录
                startActivity(new Intent(this, SignRecordActivity.class));
                break;
        }
    }


    private void sign(String userid) {
        // One Calendar reading feeds the yyyyMMdd date, the full timestamp and the day of year, so
        // all three describe the same moment even if midnight passes during the call.
        final Calendar c = Calendar.getInstance();
        String dateStr = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        String addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        // Final so the response callback can capture it; SignManager stores this 1–366 day index
        // as the local record of the sign-in.
        final int dayOfYear = c.get(Calendar.DAY_OF_YEAR);

        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("typeid", 1);
        params.put("signtime", dateStr);
        params.put("addtime", addtime);

        // A TextHttpResponseHandler is used because the reply is parsed here by hand, reading
        // errorCode and errorMsg.
        AsyncHttpClientUtil.post(this, "https://api.shop.example/AndroidApi/sign.php?m=sign", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Paired with dismissLoadingIndicator in onFinish, which runs after both success
                // and failure.
                showLoadingIndicator("签名中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // errorCode is compared as a string: "0" means a new sign-in, "1" means the
                    // server already has today's sign-in, and any other value shows errorMsg in a
                    // toast.
                    String errorCode = object.getString("errorCode");
                    if (TextUtils.equals(errorCode, "0")) {
                        //本次签到成功
                        tv_sign.setText("已签到");
                        //记录签到
                        SignManager signManager = new SignManager(SignCenterActivity.this);
                        signManager.saveLocalSignRecord(dayOfYear);
                        //成功后得到一个成长值
                        LoginUserInfo info = GlobalInfoManager.getUserInfo(SignCenterActivity.this);
                        // The point is cached as a string, and an empty value counts as 0. For
                        // example, "5" becomes 6, the label shows "成长值：6", and "6" is written back
                        // onto the object that getUserInfo returned.
                        int point = 0;
                        if (!TextUtils.isEmpty(info.getPoint())) {
                            point = Integer.parseInt(info.getPoint());
                        }
                        point++;
                        String pointstr = String.valueOf(point);
                        tv_growup.setText("成长值：" + pointstr);
                        info.setPoint(pointstr);
                        showShortToast("签到成功~积分+1");
                    } else if (TextUtils.equals(errorCode, "1")) {
                        //今天已经签到过了
                        tv_sign.setText("已签到");
                        // The server already holds today's sign-in, so saving it locally keeps the
                        // next isAlreadySignedToady check in step and avoids a repeat request.
                        SignManager signManager = new SignManager(SignCenterActivity.this);
                        signManager.saveLocalSignRecord(dayOfYear);
                    } else {
                        //其他异常
                        String errorMsg = object.getString("errorMsg");
                        Toast.makeText(SignCenterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and both labels keep their previous text.
                    e.printStackTrace();
                }
            }

            // A network failure shows nothing, and only the loading indicator is dismissed, in
            // onFinish.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingIndicator();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so both labels reflect the latest cached user
        // and local record. With no user, only the sign label is reset.
        LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
        if (info == null) {
            tv_sign.setText("签到");
        } else {
            int point = 0;
            if (!TextUtils.isEmpty(info.getPoint())) {
                point = Integer.parseInt(info.getPoint());
            }
            tv_growup.setText("成长值：" + point);
            //获取文件本地的签到数据
            SignManager signManager = new SignManager(this);
            boolean isSigned = signManager.isAlreadySignedToady();
            if (isSigned) tv_sign.setText("已签到");
            else tv_sign.setText("签到");
        }
    }
}
