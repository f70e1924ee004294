/*
 * Shows one row per ChatConversation from a caller-supplied list, with avatar, nickname, last
 * message, time and an unread-count badge. onCreateViewHolder inflates rvitem_chat_conversation
 * into a Holder that caches its child views, and onBindViewHolder fills it from
 * list.get(position). Tapping the avatar opens UserDetailActivity; tapping the row opens
 * ChatActivity and clears the unread count on both the item and the badge.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.ChatConversation;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.List;

public class ChatConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference; getItemCount and each bind read it directly, so the owner's edits to the
     * list change what this adapter reports.
     */
    private List<ChatConversation> list;
    private LayoutInflater inflater;

    public ChatConversationListAdapter(Context context, List<ChatConversation> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rvitem_chat_conversation, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // cc is final so the click listeners below can use it; each bind replaces both listeners,
        // so a reused row acts on its current item.
        final ChatConversation cc = list.get(position);
        Holder holder = (Holder) vh;
        ImageLoadUtil.setUserHead(cc.getAvatar(), holder.iv_user_head);
        // Copy kept for the row listener, which hides this holder's badge after the click.
        final Holder finalHolder = holder;
        holder.iv_user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, UserDetailActivity.class);
                it.putExtra("id", cc.getUserId());
                context.startActivity(it);
            }
        });
        holder.tv_name.setText(cc.getUserNick());
        // Type "1" is rendered as HTML and "2" shows a picture placeholder; any other type sets no
        // text here.
        if (TextUtils.equals(cc.getType(), "1")) {
            holder.tv_content.setText(Html.fromHtml(cc.getContent()));
        } else if (TextUtils.equals(cc.getType(), "2")) {
            holder.tv_content.setText("[图片]");
        }
        holder.tv_time.setText(cc.getTime());
        // A count of 0 hides the badge; any other value, including a negative one, is shown as its
        // number.
        if (cc.getCount() == 0) {
            holder.tv_count.setVisibility(View.GONE);
        } else {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_count.setText(String.valueOf(cc.getCount()));
        }
        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ChatActivity.class);
                // ChatActivity receives the other user's id and nickname as tUserid and tUsername.
                it.putExtra("tUserid", cc.getUserId());
                it.putExtra("tUsername", cc.getUserNick());
                context.startActivity(it);
                // Zeroing the item's count as well as hiding the view keeps the badge hidden when
                // this row is bound again.
                cc.setCount(0);
                finalHolder.tv_count.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks its child views up once, when created, so binds only set values.
     */
    private class Holder extends RecyclerView.ViewHolder {
        RelativeLayout rl_content;
        ImageView iv_user_head;
        TextView tv_name;
        TextView tv_content;
        TextView tv_count;
        TextView tv_time;

        public Holder(View view) {
            super(view);
            rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
            iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
