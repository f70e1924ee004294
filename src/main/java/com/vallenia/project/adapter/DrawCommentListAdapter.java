/*
 * Binds a list of comments on a drawing to rows showing author avatar, name, time, member badge
 * and text, where a reply gets a red "@name" prefix. Tapping the author area opens that user's
 * detail screen, and tapping the body opens an action dialog with reply, report and copy, plus
 * delete for the signed-in author. Reply and report start other screens with the drawing and
 * painter ids given to setReplyParams. Delete asks for confirmation, posts the comment id to the
 * server and removes the row from this adapter on success.
 */
package com.vallenia.project.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Comment;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.common.ReportActivity;
import com.vallenia.project.ui.draw.SendDrawCommentActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawCommentListAdapter extends RecyclerArrayAdapter<Comment> {

    /**
     * Drawing and painter ids that go into the reply and report intents; they stay null until
     * setReplyParams is called, so it should run before rows can be tapped.
     */
    private String drawId;
    private String drawUserId;
    /**
     * Context used to start activities, read colors and show dialogs and toasts from the rows.
     */
    private Context context;

    public DrawCommentListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * @param drawId     绘画id
     * @param drawUserId 画家id
     */
    public void setReplyParams(String drawId, String drawUserId) {
        this.drawId = drawId;
        this.drawUserId = drawUserId;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row holder.
        return new CommentItemViewHolder(parent);
    }

    /**
     * Holds the views of one comment row, looked up once when the row is inflated, and rebinds
     * them and their listeners to each Comment in setData.
     */
    private class CommentItemViewHolder extends BaseViewHolder<Comment> {

        private LinearLayout ll_content;

        private ImageView iv_userhead;

        private TextView tv_nickname;

        private TextView tv_time;

        private TextView tv_content;

        private LinearLayout ll_user;

        private ImageView iv_v;

        CommentItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_draw_comment_list);
            ll_content = $(R.id.ll_content);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            tv_time = $(R.id.tv_time);
            tv_content = $(R.id.tv_content);
            ll_user = $(R.id.ll_user);
            iv_v = $(R.id.iv_v);
        }

        @Override
        public void setData(final Comment data) {
            ImageLoadUtil.setUserHead(data.getPortrait(), iv_userhead);
            tv_nickname.setText(data.getNickname());
            tv_time.setText(data.getInputtime());
            // Tuserstate "0" shows the content as it is, and "1" marks a reply that is prefixed
            // with the replied-to nickname; any other value leaves tv_content with whatever text
            // it already has.
            if (TextUtils.equals(data.getTuserstate(), "0")){
                tv_content.setText(data.getContent());
            } else if (TextUtils.equals(data.getTuserstate(), "1")){
                StringBuilder sb = new StringBuilder();
                sb.append("回复 ");
                sb.append("@")
                        .append(data.getRnickname())
                        .append(": ")
                        .append(data.getContent());
                SpannableStringBuilder builder = new SpannableStringBuilder(sb);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_red));
                // The span starts at index 3, just after the three-character "回复 " prefix, and
                // ends before ": ", so only "@" and the nickname turn red; for nickname "Amy" it
                // covers indices 3 to 7, the text "@Amy". getRnickname() must be non-null here, or
                // length() throws.
                builder.setSpan(redSpan, 3, 4 + data.getRnickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.setText(builder);
            }
            // Listeners are set again on each bind, so a recycled row acts on the Comment it now
            // shows, captured as the final data.
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", data.getUserid());
                    context.startActivity(intent);
                }
            });
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemClickDialog(data);
                }
            });

            // Iscard "3" shows the personal member badge, "4" shows the mechanism member badge,
            // and any other value hides it; hiding matters because a recycled row may still show
            // an earlier badge.
            String iscard = data.getIscard();
            if (TextUtils.equals(iscard, "3")){
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_personal_member);
            } else if (TextUtils.equals(iscard, "4")){
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            }else {
                iv_v.setVisibility(View.GONE);
            }

        }

        /**
         * Builds the action dialog from dialog_comment, and every action dismisses it before doing
         * its work.
         */
        private void showItemClickDialog(final Comment comment) {
            final MaterialDialog dialog = new MaterialDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
            TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
            TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            TextView tv_report = (TextView) view.findViewById(R.id.tv_report);
            TextView tv_copy = (TextView) view.findViewById(R.id.tv_copy);
            //删除操作需要判断用户是否是评论创建人
            if (GlobalInfoManager.getUserInfo(context) != null &&
                    TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), comment.getUserid())) {
                tv_reply.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showDeleteDialog(comment);
                    }
                });
            }
            tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //评论回复
                    Intent intent = new Intent(context, SendDrawCommentActivity.class);
                    intent.putExtra("drawId", drawId);
                    intent.putExtra("drawUserId", drawUserId);
                    // Tuserstate "1" marks the new comment as a reply, the same value setData
                    // draws with the "@" prefix; ruserid, rusername and messageid tie it to this
                    // comment and its author.
                    intent.putExtra("tuserstate", "1");
                    intent.putExtra("ruserid", comment.getUserid());
                    intent.putExtra("rusername", comment.getNickname());
                    intent.putExtra("messageid", comment.getId());
                    context.startActivity(intent);
                }
            });
            tv_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //举报
                    Intent intent = new Intent(context, ReportActivity.class);
                    // Passes the report screen the fixed category "6", the drawing id as newsid,
                    // and this comment and its author.
                    intent.putExtra("catid", "6");
                    intent.putExtra("newsid", drawId);
                    intent.putExtra("messageid", comment.getId());
                    intent.putExtra("tuserid", comment.getUserid());
                    context.startActivity(intent);
                }
            });
            tv_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //复制
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context
                            .CLIPBOARD_SERVICE);
                    // Copies only the raw content, without the reply prefix shown in the row.
                    ClipData data = ClipData.newPlainText("text", comment.getContent());
                    clipboardManager.setPrimaryClip(data);
                    Toast.makeText(context, "已复制评论内容", Toast.LENGTH_SHORT).show();
                }
            });
            dialog.setView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Asks for confirmation before deleting; only the positive button calls delete, after it
         * closes the dialog.
         */
        private void showDeleteDialog(final Comment comment) {
            final MaterialDialog dialog = new MaterialDialog(getContext());
            dialog.setTitle("删除评论")
                    .setMessage("确定删除吗?")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            delete(comment);
                        }
                    });
            dialog.show();
        }

        /**
         * Posts the comment id to the delete endpoint with a progress message for ResponseHandler;
         * when the response parses as success, a toast is shown and the comment is removed from
         * the outer adapter through remove.
         */
        private void delete(final Comment comment) {
            RequestParams params = new RequestParams();
            params.put("id", comment.getId());
            AsyncHttpClientUtil.post(getContext(), "https://api.example/AndroidApi/painting.php?m=paint_message_del", params, new ResponseHandler(getContext(), true, "正在删除评论...") {
                @Override
                protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                    Toast.makeText(CommentItemViewHolder.this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    DrawCommentListAdapter.this.remove(comment);
                }
            });
        }
    }

}
