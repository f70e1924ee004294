/*
 * Shows the logged-in user's balance, which can be masked as "*****" or revealed with the eye
 * icon. onCreate wires the back and toggle icons, then initData posts the userid to the server.
 * When the reply's errorCode is "0", its "data" object is parsed into UserDetails2. The amount is
 * then stored in money and displayed according to the current mask state. The toggle and the
 * response handler share isVisible and money, so whichever runs last shows a consistent value.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetails2;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends AppCompatActivity {
    ImageView iv_back,iv_visible;
    TextView tv_money;
    /**
     * Starts false, so the amount is masked until the user taps the eye icon.
     */
    boolean isVisible;
    /**
     * Shown if the user reveals the balance before the reply arrives or after a failed request.
     */
    String money = "0.00";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_back = (ImageView) findViewById(R.id.iv_toolbar_back);
        iv_visible = (ImageView) findViewById(R.id.iv_visible);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        iv_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the state, swaps the icon, then redraws the text from the shared money
                // value.
                isVisible = !isVisible;
                setVisibleView();
                if (isVisible) {
                    tv_money.setText(money);
                } else {
                    tv_money.setText("*****");
                }
            }
        });
        initData();
    }

    private void setVisibleView() {
        // Picks the icon for the revealed or the masked state.
        if (isVisible) {
            iv_visible.setImageResource(R.mipmap.xianshi);
        } else {
            iv_visible.setImageResource(R.mipmap.yincang);
        }
    }

    private void initData() {
        getUserDetail(false);
    }

    private void getUserDetail(boolean isShowDialog) {
        // No request is sent when the userid is null or empty, since TextUtils.isEmpty covers
        // both.
        if (TextUtils.isEmpty(GlobalInfoManager.getUserInfo().getUserid())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo().getUserid());

        // Adds the token header before the post.
        AsyncHttpClientUtil.addAndroidTokenToHeader(MoneyActivity.this);
        AsyncHttpClientUtil.post(MoneyActivity.this, "https://api.shop.example/AndroidApi/mtx_user.php?m=change", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // getString throws JSONException when "errorCode" is missing. The catch below
                    // handles it, and money keeps its previous value.
                    String errorCode = object.getString("errorCode");
                    if (TextUtils.equals(errorCode, "0")) {
                        JSONObject body = object.getJSONObject("data");
                        // Gson maps the "data" object's fields onto UserDetails2.
                        UserDetails2 userDetails2 = new Gson().fromJson(body.toString(), UserDetails2.class);
                        if (userDetails2 != null) {
                            money = userDetails2.getAmount();
                            Log.e("devlog", "amount:::" + userDetails2.getAmount());
                            // Honors the current mask state, so a late reply never unmasks the
                            // balance by itself.
                            tv_money.setText(isVisible ? money : "*****");
                        }
                    }
                } catch (JSONException e) {

                    // Malformed JSON is only logged, and the view is left unchanged.
                    Log.e("devlog", "errro::" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network or HTTP failure is only logged. The balance keeps showing "0.00" or
                // "*****".
                Log.e("devlog", "gacerror::" + responseString);
            }
        });
    }

}
