/*
 * Binds comment and reply notifications to list rows, each showing the sender's avatar, nickname,
 * optional badge, a coloured header naming the drawing or work involved, the comment body and its
 * time. The adapter only creates holders, and each holder's setData does all the binding. It wires
 * three interactions: the avatar opens the sender's profile, and the header opens the comment list
 * that matches the message's catid. A long press on the row asks to delete the message through a
 * server request, and the row is removed from the adapter in that request's success callback.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.CommentMessage;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.draw.DrawCommentListActivity;
import com.vallenia.project.ui.opus.OpusCommentListActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMessageListAdapter extends RecyclerArrayAdapter<CommentMessage>{

    /**
     * Used to start activities, read colours and build dialogs; the holders reach it through the
     * adapter because they are inner classes.
     */
    private Context context;

    public CommentMessageListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentMessageItemViewHolder(parent);
    }

    /**
     * Non-static inner class, so its listeners can use the adapter's context and call remove on
     * the adapter itself.
     */
    private class CommentMessageItemViewHolder extends BaseViewHolder<CommentMessage>{

        private RoundedImageView iv_userhead;
        private TextView tv_nickname,tv_content_header,tv_content,tv_time;
        private LinearLayout ll_container;
        private ImageView iv_v;

        /**
         * Inflates the row layout through the base class and looks up each child view once, so
         * setData only has to rebind values.
         */
        CommentMessageItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_comment_message);

            iv_userhead=$(R.id.iv_userhead);
            tv_nickname=$(R.id.tv_nickname);
            tv_content_header=$(R.id.tv_content_header);
            tv_content=$(R.id.tv_content);
            tv_time=$(R.id.tv_time);
            ll_container=$(R.id.ll_container);
            iv_v=$(R.id.iv_v);

        }

        @Override
        public void setData(final CommentMessage msg) {
            ImageLoadUtil.setUserHead(msg.getPortrait(),iv_userhead);
            tv_nickname.setText(msg.getNickname());


            // Only "3" and "4" show the badge, each with its own icon; any other value, null
            // included, hides it so a reused row does not keep an earlier badge.
            if (TextUtils.equals(msg.getIscard(),"3")){
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            }else if (TextUtils.equals(msg.getIscard(),"4")){
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            }else {
                iv_v.setVisibility(View.GONE);
            }
            // The listener captures msg, so a tap opens the profile of the user whose message this
            // holder currently shows.
            iv_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id",msg.getUserid());
                    context.startActivity(intent);
                }
            });



            // Text is built only for isalt "0" or "1" combined with catid "6" or "61"; any other
            // combination leaves the builder empty, which hides the header below.
            StringBuilder stringBuilder = new StringBuilder();
            if (TextUtils.equals(msg.getIsalt(),"0")) {   //别人回复我的
                if (TextUtils.equals(msg.getCatid(), "6")) {
                    stringBuilder.append("评论了我的画谱 ");
                    stringBuilder.append(msg.getTitle());
                } else if (TextUtils.equals(msg.getCatid(), "61")) {
                    stringBuilder.append("评论了我的作品 ");
                    stringBuilder.append(msg.getTitle());
                }
            }
            else if (TextUtils.equals(msg.getIsalt(),"1")){
                if (TextUtils.equals(msg.getCatid(), "6")) {
                    stringBuilder.append("回复了我在画谱 ");
                    stringBuilder.append(msg.getTitle());
                    stringBuilder.append("下的评论");
                } else if (TextUtils.equals(msg.getCatid(), "61")) {
                    stringBuilder.append("回复了我在作品 ");
                    stringBuilder.append(msg.getTitle());
                    stringBuilder.append("下的评论");
                }

            }

            if (!TextUtils.isEmpty(stringBuilder)){

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder);

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
                // Each of the four prefixes is seven characters plus a space, so the title always
                // starts at index 8. For a title "Cat" the span covers 8 to 11, and in the reply
                // form the suffix after the title stays uncoloured.
                spannableStringBuilder.setSpan(foregroundColorSpan, 8, 8+msg.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_content_header.setVisibility(View.VISIBLE);
                tv_content_header.setText(spannableStringBuilder);
            }
            else {
                tv_content_header.setVisibility(View.GONE);
            }

            // Set even when the header is hidden. The target is chosen from catid alone, each
            // target gets the title under its own extra key, and both get the same id and userid
            // extras.
            tv_content_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent=null;
                    if (TextUtils.equals(msg.getCatid(),"6")){
                        intent = new Intent(context, DrawCommentListActivity.class);
                        intent.putExtra("drawTitle"  ,msg.getTitle());
                    }
                    else if (TextUtils.equals(msg.getCatid(),"61")){
                        intent = new Intent(context, OpusCommentListActivity.class);
                        intent.putExtra("opusContent", msg.getTitle());
                    }
                    // Any catid other than "6" or "61" leaves intent null, so the tap does
                    // nothing.
                    if (intent==null) return;

                    intent.putExtra("id",msg.getNewsid());
                    intent.putExtra("userid",msg.getTuserid());
                    context.startActivity(intent);
                }
            });

            tv_content.setText(msg.getContent());
            tv_time.setText(msg.getAddtime());

            ll_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A new dialog is built on each long press; returning true marks the long
                    // press as handled.
                    final MaterialDialog dialog = new MaterialDialog(context);
                    dialog.setTitle("删除评论消息列表").setMessage("您确定删除吗？");

                    // The button labelled "确定" sends the delete request for this message's id. The
                    // dialog closes right after posting, before any response arrives.
                    dialog.setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            RequestParams requestParams = new RequestParams();
                            requestParams.put("id",msg.getId());

                            // The row is not removed here but only inside the callback, so the
                            // list changes only after the server answers.
                            AsyncHttpClientUtil.post(context, "https://api.drawbook.example/AndroidApi/other.php?m=information_del", requestParams, new ResponseHandler(context,false,"") {
                                @Override
                                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                                    // On success the message is removed from the adapter's data.
                                    CommentMessageListAdapter.this.remove(msg);
                                }
                            });

                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return true;
                }
            });
        }
    }
}
