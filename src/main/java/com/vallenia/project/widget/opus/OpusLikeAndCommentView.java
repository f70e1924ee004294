/*
 * Shows an opus's comment count and the avatars of users who liked it, hiding each section when
 * its count string is empty or "0". setData decides each section on its own, fills the avatar row,
 * and reveals the whole view only when at least one section is shown. Tapping the comment count
 * calls the registered listener, and tapping an avatar opens that user's page. The like count,
 * shown only for long lists, opens the full like list.
 */
package com.vallenia.project.widget.opus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.LikeUser;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.opus.OpusLikeListActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 *  点赞和评论
 */

public class OpusLikeAndCommentView extends LinearLayout {

    private FrameLayout fl_comment;
    private TextView tv_comment_num ;
    private LinearLayout ll_like;

    private LinearLayout ll_users;
    private TextView tv_like_text;
    private LinearLayout ll_like_num;
    private TextView tv_like_num;

    private LinearLayout.LayoutParams lp40;
    private FrameLayout.LayoutParams lp32;

    private CommentClickListener listener;
    public interface CommentClickListener{
        void commentClick();
    }
    public void setCommentClickListener(CommentClickListener listener){
        this.listener = listener;
    }


    public OpusLikeAndCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_opus_like_and_comment, this);
        fl_comment = (FrameLayout) findViewById(R.id.fl_comment);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        ll_like = (LinearLayout) findViewById(R.id.ll_like);
        ll_users = (LinearLayout) findViewById(R.id.ll_users);
        tv_like_text = (TextView) findViewById(R.id.tv_like_text);
        ll_like_num = (LinearLayout) findViewById(R.id.ll_like_num);
        tv_like_num = (TextView) findViewById(R.id.tv_like_num);

        // Built once and shared by all avatars: lp40 makes each avatar cell 40dp square, and lp32
        // places a 32dp image inside it, offset 4dp from the top and left.
        lp40 = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 40),DensityUtil.dp2px(context , 40));
        lp32 = new FrameLayout.LayoutParams(DensityUtil.dp2px(context, 32),DensityUtil.dp2px(context , 32));
        lp32.setMargins(DensityUtil.dp2px(context, 4),DensityUtil.dp2px(context,4),0,0);

        setVisibility(View.GONE);
    }

    public void setData(final OpusDetail detail){
        if (null == detail) return;
        // stays true while neither the comment nor the like section is shown
        boolean nothingShown = true;
        // The comment count is a string. Empty or "0" hides the section; otherwise the text reads
        // like "12条评论".
        if (TextUtils.isEmpty(detail.getComment()) || TextUtils.equals(detail.getComment() , "0")){
            fl_comment.setVisibility(View.GONE);
        }else {
            fl_comment.setVisibility(View.VISIBLE);
            tv_comment_num.setText(TextUtils.concat(detail.getComment() , "条评论"));
            tv_comment_num.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener){
                        listener.commentClick();
                    }
                }
            });
            nothingShown = false;
        }
        // The like section needs a nonzero count string and a non-null list. An empty list with a
        // nonzero count still shows the section, but with no avatars.
        if (TextUtils.isEmpty(detail.getZambia()) || TextUtils.equals(detail.getZambia() , "0") || detail.getZambia_list() == null){
            ll_like.setVisibility(GONE);
        }else {
            ll_like.setVisibility(VISIBLE);
            tv_like_text.setVisibility(VISIBLE);
            // Clears avatars from an earlier call so repeated setData calls do not stack them.
            ll_users.removeAllViews();
            for (int i=0 ;i<detail.getZambia_list().size() ;i++){
                addLikeUser(detail.getZambia_list().get(i));
                // The check runs after each add, so indexes 0 through 5 are added: at most six
                // avatars, for example six out of a list of 10.
                if (i >= 5) break;
            }
            // The count link appears only with seven or more list entries. With exactly six, all
            // of them show as avatars and no count appears. The link shows the detail's like
            // string, not the list size.
            if (detail.getZambia_list().size() > 6){
                ll_like_num.setVisibility(VISIBLE);
                tv_like_num.setText(detail.getZambia());
                ll_like_num.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext() , OpusLikeListActivity.class);
                        intent.putExtra("opusId" ,detail.getId());
                        intent.putExtra("userId" ,detail.getUserid());
                        intent.putExtra("opusContent" ,detail.getContent());
                        getContext().startActivity(intent);
                    }
                });
            }else {
                ll_like_num.setVisibility(GONE);
            }
            nothingShown = false;
        }

        // When both sections are hidden, visibility is left alone: the view stays GONE after init,
        // but a view shown by an earlier call is not hidden again.
        if (!nothingShown){
            setVisibility(VISIBLE);
        }
    }


    // 添加点赞userHead
    private void addLikeUser(final LikeUser user){
        // Each avatar is a 32dp rounded image with a 16dp corner radius, which makes it a circle,
        // and a 1dp border. It sits in a 40dp cell that opens UserDetailActivity with the user's
        // id.
        FrameLayout  fl_content = new FrameLayout(getContext());
        RoundedImageView roundedImageView = new RoundedImageView(getContext());
        roundedImageView.setCornerRadius(DensityUtil.dp2px(getContext(), 16));
        roundedImageView.setBorderColor(getResources().getColor(R.color.color_userhead_border));
        roundedImageView.setBorderWidth((float) DensityUtil.dp2px(getContext(), 1));

        ImageLoadUtil.setUserHead(user.getPortrait(),roundedImageView);
        fl_content.addView(roundedImageView , lp32);
        fl_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到User
                Intent intent = new Intent(getContext(),UserDetailActivity.class);
                intent.putExtra("id",user.getUserid());
                getContext().startActivity(intent);
            }
        });
        ll_users.addView(fl_content , lp40);
    }
}
