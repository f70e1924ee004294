/*
 * Shows up to three comments as rows, each with avatar, nickname, time, a badge chosen by account
 * type and the comment text. A reply is shown as "回复 @name: text" with the "@name" part in red.
 * The owner fills the adapter with addAll or clear and then refreshes the list itself, because
 * neither method notifies it. Tapping the comment area calls the single registered
 * OnItemClickListener. Tapping the user area opens UserDetailActivity with that commenter's user
 * id.
 */
package com.vallenia.project.testdrawdetails;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import com.vallenia.project.R;
import com.vallenia.project.bean.Comment;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentaryAdapter extends RecyclerView.Adapter<CommentaryAdapter.BasicViewHolder> {
    private List<Comment> comments;
    private Context context;
    private OnItemClickListener listener;

    public CommentaryAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>();
    }

    /**
     * Empties the list in place without notifying, so rows already on screen stay until the caller
     * refreshes the adapter.
     */
    public void clear() {
        comments.clear();
    }

    /**
     * Stores the caller's list itself instead of appending to it, so later edits to that list show
     * through this adapter; the caller still has to notify.
     */
    public void addAll(List<Comment> comments) {
        this.comments = comments;
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_commentary_rv, parent, false);
        return new BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder holder, final int position) {
        ImageLoadUtil.setImageWithWhiteBg(comments.get(position).getPortrait(), holder.iv_userhead);
        holder.tv_nickname.setText(comments.get(position).getNickname());

        // Only states "0" (plain comment) and "1" (reply) set the text; any other value leaves the
        // text a recycled holder had before.
        if (TextUtils.equals(comments.get(position).getTuserstate(), "0")) {
            holder.tv_content.setText(comments.get(position).getContent());
        } else if (TextUtils.equals(comments.get(position).getTuserstate(), "1")) {
            //"回复 @RevertName：commentContent"
            String content = new StringBuilder()
                    .append("回复 ")
                    .append("@")
                    .append(comments.get(position).getRnickname())
                    .append(": ")
                    .append(comments.get(position).getContent())
                    .toString();

            SpannableStringBuilder style = new SpannableStringBuilder(content);
            // "回复 " is three characters, so index 3 is the "@". For the name "Ann" and text "hi",
            // the content is "回复 @Ann: hi" and the span [3, 7) colours "@Ann".
            int fromIndex = 3;
            int toIndex = 4 + comments.get(position).getRnickname().length();
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_red)), fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_content.setText(style);
        }

        holder.tv_time.setText(comments.get(position).getInputtime());

        if (TextUtils.equals(comments.get(position).getIscard(), "3")) {//个人
            holder.iv_v.setVisibility(View.VISIBLE);
            holder.iv_v.setImageResource(R.mipmap.ic_personal_member);
        } else if (TextUtils.equals(comments.get(position).getIscard(), "4")) {//机构
            holder.iv_v.setVisibility(View.VISIBLE);
            holder.iv_v.setImageResource(R.mipmap.ic_mechanism_member);
        } else {
            holder.iv_v.setVisibility(View.GONE);
        }

        // A listener must be set with setOnItemClickListener before the comment area is tapped,
        // since click is called without a null check.
        holder.ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click();
            }
        });

        holder.layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                // Reads the comment at the position captured when the row was bound, so the list
                // should not change under a visible row without a refresh.
                intent.putExtra("id", comments.get(position).getUserid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Shows at most three rows; for example five comments give three rows, and two comments
        // give two.
        if (comments.size() > 3) {
            return 3;
        } else {
            return comments.size();
        }
    }

    class BasicViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private TextView tv_content;
        private TextView tv_time;
        private ImageView iv_v;
        private LinearLayout ll_comment;
        private LinearLayout layout_user;

        BasicViewHolder(View itemView) {
            super(itemView);
            iv_userhead = itemView.findViewById(R.id.iv_userhead);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_v = itemView.findViewById(R.id.iv_v);
            ll_comment = itemView.findViewById(R.id.ll_comment);
            layout_user = itemView.findViewById(R.id.layout_user);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void click();
    }
}
