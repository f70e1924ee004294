/*
 * A sign-in button view: tapping it sends a logged-out user to the login screen, shows the signed
 * label if the local record says today is done, and otherwise posts a sign request. The server's
 * errorCode decides the outcome: 0 and 1 both set the label and save today's day of year through
 * SignManager, only 0 notifies the listener, and other codes toast the server message. reset()
 * rereads the local record to refresh the label.
 */
package com.vallenia.project.widget.sign;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignView extends FrameLayout {

    private TextView tv;

    public SignView(Context context) {
        super(context);
        init(context);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_sign, this);

        tv = (TextView) findViewById(R.id.tv);

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user info is treated as not logged in.
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getContext());
                if (userInfo == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // Only the locally stored day is checked, so after a fresh install or a
                    // cleared record a request is sent and the server's errorCode decides.
                    boolean canSign = !(new SignManager(getContext()).isAlreadySignedToady());
                    if (!canSign) {
                        tv.setText("已签到");
                    } else {
                        sign(userInfo.getUserid());
                    }
                }
            }
        });
    }

    /**
     * Sets the label from the local record alone, without a request; it returns early while there
     * is no context or label view.
     */
    public void reset() {
        if (getContext() == null || tv == null) {
            return;
        }

        boolean canSign = !(new SignManager(getContext()).isAlreadySignedToady());
        if (!canSign) {
            tv.setText("已签到");
        } else {
            tv.setText("签到");
        }
    }

    private void sign(String userId) {
        if (getContext() == null) {
            return;
        }

        // One Calendar reading feeds both date strings and the saved day, so they all describe the
        // same instant.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String signtime = dateFormat.format(calendar.getTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String addtime = timeFormat.format(calendar.getTime());
        // The day is taken at request time and saved on success, even if the response arrives
        // after midnight.
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("typeid", 1);
        params.put("signtime", signtime);
        params.put("addtime", addtime);

        String url = "https://api.signapp.example/AndroidApi/sign.php?m=sign";

        AsyncHttpClientUtil.post(getContext(), url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The casts here and in onFinish need the view to sit in a BaseActivity; any other
                // context throws ClassCastException.
                if (getContext() == null) {
                    return;
                }

                // show loading indicator
                ((BaseActivity)getContext()).showLoadingIndicator("签名中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                if (getContext() == null) {
                    return;
                }

                LogUtil.d(getContext(), "sign", "content = " + content);

                // getString throws JSONException for a missing key or a non-JSON body; it is
                // caught below and the label stays unchanged.
                try {
                    JSONObject object = new JSONObject(content);
                    String result = object.getString("errorCode");
                    if (TextUtils.equals(result, "0")) {
                        tv.setText("已签到");
                        new SignManager(getContext()).saveLocalSignRecord(day);

                        if (listener != null) {
                            listener.signed();
                        }
                    } else if (TextUtils.equals(result, "1")) {
                        tv.setText("已签到");
                        new SignManager(getContext()).saveLocalSignRecord(day);
                    } else {
                        // Any other code shows errorMsg; if that key is absent, the JSONException
                        // skips the toast.
                        String errorMsg = object.getString("errorMsg");
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the indicator shown in onStart is
                // dismissed whichever way the request ends.
                super.onFinish();
                if (getContext() == null) {
                    return;
                }

                // dismiss loading indicator
                ((BaseActivity)getContext()).dismissLoadingIndicator();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // 暂不处理
            }
        });
    }

    /**
     * Optional; while it is null, a new sign-in only changes the label and the record.
     */
    private SignListener listener;
    public void setSignListener(SignListener listener) {
        this.listener = listener;
    }
    /**
     * signed() is called only when the server returns errorCode 0, after the day has been saved.
     */
    public interface SignListener {
        void signed();
    }
}
