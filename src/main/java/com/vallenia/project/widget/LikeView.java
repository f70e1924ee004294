/*
 * Shows a thumbs-up icon with a count and flips both when tapped. setData stores the state and
 * installs the tap handler on ll_like, so taps do nothing until a call to it is accepted; click()
 * fires that same handler from code. If no user info is stored, a tap opens the login screen and
 * changes nothing. Otherwise the handler flips the icon and count, posts the request in like(),
 * then passes the new state to the ClickListener.
 */
package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.MaterialComment;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeView extends FrameLayout {

    /**
     * setData accepts only 96 to 99; of these, only TYPE_ARTICLE makes like() send any parameters.
     */
    public static final int TYPE_AT_USER = 97;
    public static final int TYPE_ARTICLE = 98;
    private static final int TYPE_COMMENT = 96;
    private static final int TYPE_USER = 99;
    private boolean isLike;
    private String likeNum;
    private LinearLayout ll_like;
    private ImageView iv_like;
    private TextView tv_like;
    private ClickListener listener;
    private Object item;
    private int type;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_like, this);
        ll_like = (LinearLayout) findViewById(R.id.ll_like);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_like = (TextView) findViewById(R.id.tv_like);
    }

    /**
     * Runs the same handler as a real tap, including the login check.
     */
    public void click() {
        ll_like.performClick();
    }

    public void setData(boolean isLike, String likeNum, Object item, int type, ClickListener listener) {
        // A call with a null item or a type outside 96..99 is ignored, so any earlier data and
        // click handler stay in place.
        if (item == null || type > TYPE_USER || type < TYPE_COMMENT) return;
        this.isLike = isLike;
        this.likeNum = likeNum;
        this.item = item;
        this.type = type;
        this.listener = listener;
        if (isLike) {
            iv_like.setImageResource(R.mipmap.ic_thumb_up_on_18dp);
        } else {
            iv_like.setImageResource(R.mipmap.ic_thumb_up_off_18dp);
        }
        // The count is shown exactly as passed in; a tap later parses it, so it must be an integer
        // string.
        tv_like.setText(this.likeNum);
        ll_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without stored user info the view opens the login screen and leaves the icon,
                // count and request untouched.
                if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                if (!LikeView.this.isLike) {
                    iv_like.setImageResource(R.mipmap.ic_thumb_up_on_18dp);
                    LikeView.this.isLike = true;
                    // Example: a count of "12" becomes "13" on like, and "13" becomes "12" on
                    // unlike; a null or non-numeric count makes parseInt throw
                    // NumberFormatException.
                    LikeView.this.likeNum = String.valueOf(Integer.parseInt(LikeView.this.likeNum) + 1);
                } else {
                    iv_like.setImageResource(R.mipmap.ic_thumb_up_off_18dp);
                    LikeView.this.isLike = false;
                    LikeView.this.likeNum = String.valueOf(Integer.parseInt(LikeView.this.likeNum) - 1);
                }
                tv_like.setText(likeNum);
                // The icon and count are changed before the request is sent, and the empty success
                // callback never changes them back.
                like();
                // The listener gets the values after the flip, e.g. (true, "13") for a like of
                // "12".
                if (LikeView.this.listener != null) LikeView.this.listener.afterClick(LikeView.this.isLike, LikeView.this.likeNum);
            }
        });
    }

    /**
     * Posts with the same parameters whether the tap liked or unliked, since the new state is not
     * put in the request.
     */
    private void like() {
        RequestParams rp = new RequestParams();
        // Only TYPE_ARTICLE fills params, and in that case item must be a MaterialComment or the
        // cast throws.
        if (type == TYPE_ARTICLE) {
            MaterialComment materialComment = (MaterialComment) item;
            // User info was non-null at the tap's login check just before this call.
            rp.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
            rp.put("tuserid", materialComment.getUserid());
            rp.put("catid", 12);
            rp.put("newsid", materialComment.getId());
        }
        // The token header is added again before each post.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.artapp.example/AndroidApi/other.php?m=zambia", rp, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {

            }
        });
    }

    /**
     * Called after each tap that passes the login check, with the new state and count.
     */
    public interface ClickListener {
        void afterClick(boolean isLike, String likeNum);
    }
}
