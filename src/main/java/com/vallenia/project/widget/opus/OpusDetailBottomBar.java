/*
 * Shows the bottom action bar of an opus detail screen, with back, comment, like and favorite
 * buttons. The bar stays hidden until setData receives a non-null OpusDetail. At that point it
 * sets both icons from the detail's flags, wires the click handlers and makes the bar visible. The
 * detail object is kept and changed in place by both toggles, so the caller's object reflects the
 * new like and favorite state. Like and favorite clicks first send users with no stored user info
 * to LoginActivity. A like flips its icon at once and posts without reading the reply, while a
 * favorite flips only after the server reports success.
 */
package com.vallenia.project.widget.opus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  作品底部功能栏
 */

public class OpusDetailBottomBar extends FrameLayout {

    private FrameLayout fl_collect, fl_comment, fl_like;
    private ImageView iv_like , iv_collect;
    private OpusDetail detail;

    /**
     * Optional callback for the comment button; comment clicks do nothing while it is null.
     */
    private CommentClickListener listener;
    public interface CommentClickListener{
        void commentClick();
    }
    public void setCommentClickListener(CommentClickListener listener){
        this.listener = listener;
    }

    public OpusDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the bar's layout into this view and hides it, so nothing appears before setData
     * supplies data.
     */
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_opus_bottom_bar , this);
        fl_collect = (FrameLayout) findViewById(R.id.fl_collect);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        fl_comment =(FrameLayout) findViewById(R.id.fl_comment);
        fl_like = (FrameLayout) findViewById(R.id.fl_like);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        setVisibility(GONE);
    }

    public void setData(OpusDetail detail){
        // A null detail leaves the bar as it was, which is hidden if setData has never succeeded.
        if (null == detail) return;
        this.detail = detail;
        if (this.detail.iszambia()){
            iv_like.setImageResource(R.mipmap.ic_thumb_up_on_24dp);
        }else {
            iv_like.setImageResource(R.mipmap.ic_thumb_up_off_24dp);
        }
        if (this.detail.iscollection()){
            iv_collect.setImageResource(R.mipmap.ic_favorite_red_24dp);
        }else {
            iv_collect.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
        }

        // The listeners are set again on every call and replace the earlier ones, so they act on
        // the detail stored by the latest call.
        fl_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener){
                    listener.commentClick();
                }
            }
        });
        fl_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == GlobalInfoManager.getUserInfo(getContext())){
                    getContext().startActivity(new Intent(getContext() , LoginActivity.class));
                }else {
                    // The like flag is flipped and the icon updated before the request is sent,
                    // and the reply is never checked, so the shown state does not wait for the
                    // server.
                    OpusDetailBottomBar.this.detail.setIszambia(!OpusDetailBottomBar.this.detail.iszambia());
                    if (OpusDetailBottomBar.this.detail.iszambia()){
                        iv_like.setImageResource(R.mipmap.ic_thumb_up_on_24dp);
                    }else {
                        iv_like.setImageResource(R.mipmap.ic_thumb_up_off_24dp);
                    }
                    like();
                }
            }
        });
        fl_collect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == GlobalInfoManager.getUserInfo(getContext())){
                    getContext().startActivity(new Intent(getContext() , LoginActivity.class));
                }else {
                    collect();
                }
            }
        });
        // Casts the context to an Activity to close it, so this bar must be inflated with an
        // Activity context or the click throws ClassCastException.
        findViewById(R.id.iv_bottom_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        setVisibility(VISIBLE);
    }


    /**
     * Posts the like toggle with the current user, the opus owner, the fixed category 61 and the
     * opus id. Callers must have checked that user info exists, since getUserid is called on it
     * directly.
     */
    private void like(){
        RequestParams params = new RequestParams();
        params.put("userid" , GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid" ,detail.getUserid());
        params.put("catid" , 61);
        params.put("newsid" , detail.getId());
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext() , "https://api.opus.example/AndroidApi/other.php?m=zambia" , params , new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {

            }
        });
    }

    private void collect(){
        RequestParams params = new RequestParams();
        params.put("userid" , GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid" ,detail.getUserid());
        params.put("catid" , 61);
        params.put("newsid" , detail.getId());
        // Sends the same request fields as like(), but here the favorite flag changes only inside
        // the success callback.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext() , "https://api.opus.example/AndroidApi/other.php?m=collection" , params , new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // Because the flag is toggled only on success, a failed request leaves the flag
                // and icon unchanged. The toast reports the new state, collected or collection
                // cancelled.
                OpusDetailBottomBar.this.detail.setIscollection(!OpusDetailBottomBar.this.detail.iscollection());
                if (OpusDetailBottomBar.this.detail.iscollection()){
                    iv_collect.setImageResource(R.mipmap.ic_favorite_red_24dp);
                    Toast.makeText(OpusDetailBottomBar.this.getContext(), "已收藏", Toast.LENGTH_SHORT).show();
                }else {
                    iv_collect.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
                    Toast.makeText(OpusDetailBottomBar.this.getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
