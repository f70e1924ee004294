/*
 * Lists the comments on one opus and handles the actions a user can take on each.
 * OnCreateViewHolder gives every row a CommentItemViewHolder. Its setData fills the row from a
 * Comment, sends avatar taps to the author's profile, and opens an action dialog when the body is
 * tapped. From that dialog the user can reply, report or copy the comment, and can delete it only
 * if they wrote it; deletion posts the comment id to the server and removes the item from this
 * adapter when the call succeeds. setReplyParams should run before any reply or report tap,
 * because both actions forward the opus ids it stores.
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
import com.vallenia.project.ui.opus.SendOpusCommentActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusCommentListAdapter extends RecyclerArrayAdapter<Comment> {

    /**
     * Used to build intents, look up the logged-in user, read colours and reach the clipboard
     * service.
     */
    private Context context;

    public OpusCommentListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Id of the opus being commented on, sent as "opusId" in replies and as "newsid" in reports;
     * it stays null until setReplyParams is called.
     */
    private String opusId;
    /**
     * Id of the opus owner, forwarded only to the reply screen.
     */
    private String opusUserId;

    public void setReplyParams(String opusId, String opusUserId) {
        this.opusId = opusId;
        this.opusUserId = opusUserId;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new CommentItemViewHolder(parent);
    }

    /**
     * Binds one rvitem_comment row. Its view fields are looked up once, when the holder is built,
     * and are reused on every later setData call.
     */
    private class CommentItemViewHolder extends BaseViewHolder<Comment> {
        private LinearLayout ll_content = (LinearLayout) $(R.id.ll_content);
        private ImageView iv_userhead = (ImageView) $(R.id.iv_userhead);
        private TextView tv_nickname = (TextView) $(R.id.tv_nickname);
        private ImageView iv_v = (ImageView) $(R.id.iv_v);
        private TextView tv_time = (TextView) $(R.id.tv_time);
        private TextView tv_content = (TextView) $(R.id.tv_content);

        CommentItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_comment);
        }

        @Override
        public void setData(final Comment comment) {
            ImageLoadUtil.setUserHead(comment.getPortrait(), iv_userhead);
            tv_nickname.setText(comment.getNickname());
            // The iv_v badge is shown only for iscard "3". Every other value, null included, sets
            // it to GONE, so a recycled row never keeps an earlier badge.
            if (TextUtils.equals(comment.getIscard(), "3")) {
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            tv_time.setText(comment.getInputtime());
            // A tuserstate of "0" marks a top-level comment, shown as plain text. "1" marks a
            // reply, shown as a prefix, "@", the replied-to nickname, a colon and then the
            // content.
            if (TextUtils.equals(comment.getTuserstate(), "0")) {
                tv_content.setText(comment.getContent());
            } else if (TextUtils.equals(comment.getTuserstate(), "1")) {
                StringBuilder sb = new StringBuilder();
                sb.append("回复 ")
                        .append("@")
                        .append(comment.getRnickname())
                        .append(": ")
                        .append(comment.getContent());
                SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
                // The prefix "回复 " has three characters, so "@" sits at index 3 and the nickname
                // fills the indices from 4 up to 4+length. For a nickname "Ann" the span runs from
                // 3 to 7 and colours "@Ann" red.
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_red)), 3, 4 + comment.getRnickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_content.setText(ssb);
            }

            // The listener is set again on every bind, so a recycled holder always opens the
            // profile of the comment it shows now.
            iv_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, UserDetailActivity.class);
                    i.putExtra("id", comment.getUserid());
                    context.startActivity(i);
                }
            });

            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemClickDialog(comment);
                }
            });
        }

        /**
         * Builds a new dialog for each tap from dialog_comment. Every option closes over the
         * tapped comment, so the ids it sends come from that row.
         */
        private void showItemClickDialog(final Comment comment) {
            final MaterialDialog dialog = new MaterialDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
            TextView tv_reply = (TextView) dialogView.findViewById(R.id.tv_reply);
            TextView tv_delete = (TextView) dialogView.findViewById(R.id.tv_delete);
            TextView tv_report = (TextView) dialogView.findViewById(R.id.tv_report);
            TextView tv_copy = (TextView) dialogView.findViewById(R.id.tv_copy);

            // When the logged-in user wrote the comment, Reply is hidden and Delete is shown. If
            // nobody is logged in, or someone else wrote the comment, this block is skipped and
            // both buttons keep their layout visibility.
            if (GlobalInfoManager.getUserInfo(context) != null
                    && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), comment.getUserid())) {
                tv_reply.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);

                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The action dialog is dismissed first, so only the delete confirmation
                        // stays on screen.
                        showDeleteDialog(comment);
                    }
                });
            }

            // The reply screen gets tuserstate "1", the same value setData shows as a reply. It
            // also gets the author's id and nickname, which fill the "@name" part, and the comment
            // id in "messageid".
            tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(context, SendOpusCommentActivity.class);
                    i.putExtra("opusId", opusId);
                    i.putExtra("opusUserId", opusUserId);
                    i.putExtra("tuserstate", "1");
                    i.putExtra("ruserid", comment.getUserid());
                    i.putExtra("rusername", comment.getNickname());
                    i.putExtra("messageid", comment.getId());
                    context.startActivity(i);
                }
            });
            tv_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A report sends the fixed category "61" together with the opus id, the
                    // comment id and the id of the comment's author.
                    Intent i = new Intent(context, ReportActivity.class);
                    i.putExtra("catid", "61");
                    i.putExtra("newsid", opusId);
                    i.putExtra("messageid", comment.getId());//评论id
                    i.putExtra("tuserid", comment.getUserid());//接受举报的用户的id
                    context.startActivity(i);
                }
            });
            tv_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the raw content is copied, so a reply is copied without its "@name"
                    // prefix.
                    ClipData mClipData = ClipData.newPlainText("text", comment.getContent());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(context, "已复制评论内容", Toast.LENGTH_SHORT).show();
                }
            });

            dialog.setView(dialogView);
            // Tapping outside the dialog closes it with no action taken.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Asks for confirmation first. The cancel button only dismisses the dialog, and only the
         * confirm button goes on to delete.
         */
        private void showDeleteDialog(final Comment comment) {
            final MaterialDialog dialog = new MaterialDialog(getContext());
            dialog.setTitle("删除评论")
                    .setMessage("确定删除吗?")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            delete(comment);
                        }
                    });
            dialog.show();
        }


        /**
         * Posts only the comment id to the delete endpoint. The local list changes only in the
         * success callback, so a failed request leaves the row in place.
         */
        private void delete(final Comment comment) {
            RequestParams params = new RequestParams();
            params.put("id", comment.getId());
            AsyncHttpClientUtil.post(getContext(), "https://api.paintapp.example/AndroidApi/painting.php?m=painting_copys_comment_del", params, new ResponseHandler(getContext(), true, "正在删除评论...") {
                @Override
                protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                    Toast.makeText(CommentItemViewHolder.this.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // The adapter's remove is given the same Comment object that was bound, so the
                    // item is found through the adapter's own list and not through a stored
                    // position.
                    OpusCommentListAdapter.this.remove(comment);
                }
            });
        }
    }
}
