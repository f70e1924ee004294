package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follow button of a user row. A tap without a signed-in user opens the login screen; otherwise
 * it asks the server to follow or unfollow the user (the same request toggles) and, once the
 * server agrees, shows the new state and hands it to the ClickListener.
 */
public class AttentionView extends FrameLayout {

    private TextView tv_attention;
    private boolean isFollow;
    private String userid;

    public AttentionView(Context context) {
        super(context);
        init(context);
    }

    public AttentionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_attention_view, this);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
    }

    public void setData(boolean isFollow, final String userid, final ClickListener listener) {
        this.isFollow = isFollow;
        this.userid = userid;
        showState();
        tv_attention.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                follow(userid, !AttentionView.this.isFollow, listener);
            }
        });
    }

    private void follow(final String uid, final boolean newState, final ClickListener listener) {
        if (TextUtils.isEmpty(uid))
            return;
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid", uid);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.app-server.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // A recycled row may show another user by now; only the listener of the tapped
                // row learns the result then.
                boolean state = newState;
                if (TextUtils.equals(userid, uid)) {
                    isFollow = !isFollow;
                    showState();
                    state = isFollow;
                }
                if (listener != null)
                    listener.onClick(state);
            }
        });
    }

    private void showState() {
        tv_attention.setText(isFollow ? R.string.attention_followed : R.string.attention_follow);
        tv_attention.setSelected(isFollow);
    }

    public interface ClickListener {
        /**
         * @param isFollow the follow state after the tap
         */
        void onClick(boolean isFollow);
    }
}
