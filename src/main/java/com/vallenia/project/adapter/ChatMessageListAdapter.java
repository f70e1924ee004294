/*
 * Shows a chat history as four row kinds: received or sent, each as image or text. getItemViewType
 * classifies a message by comparing its tuserid with the logged-in user's id from
 * GlobalInfoManager and by whether its type is "2"; onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills it by the same classification. Each kind hides its
 * time label when judgeTimeCloseEnough finds the next message within five minutes. Received
 * avatars open UserDetailActivity and images open ImagePreviewActivity through two small listener
 * classes.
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
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.common.ImagePreviewActivity;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.List;

public class ChatMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; each
     * maps to one layout and one holder class.
     */
    private final int MSG_TYPE_RECEIVE_IMAGE = 1;
    private final int MSG_TYPE_RECEIVE_TEXT = 2;
    private final int MSG_TYPE_SEND_IMAGE = 3;
    private final int MSG_TYPE_SEND_TEXT = 4;
    private Context context;
    /**
     * Held by reference; positions index it directly, and judgeTimeCloseEnough also reads the item
     * after each position.
     */
    private List<ChatMessage> list;
    private LayoutInflater inflater;

    public ChatMessageListAdapter(Context context, List<ChatMessage> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType outside the four codes, which getItemViewType does not
        // return.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case MSG_TYPE_RECEIVE_IMAGE:
                View view1 = inflater.inflate(R.layout.rvitem_chat_msg_receive_image, parent, false);
                holder = new ReceiveImageHolder(view1);
                break;
            case MSG_TYPE_RECEIVE_TEXT:
                View view2 = inflater.inflate(R.layout.rvitem_chat_msg_receive_text, parent, false);
                holder = new ReceiveTextHolder(view2);
                break;
            case MSG_TYPE_SEND_IMAGE:
                View view3 = inflater.inflate(R.layout.rvitem_chat_msg_send_image, parent, false);
                holder = new SendImageHolder(view3);
                break;
            case MSG_TYPE_SEND_TEXT:
                View view4 = inflater.inflate(R.layout.rvitem_chat_msg_send_text, parent, false);
                holder = new SendTextHolder(view4);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ChatMessage cm = list.get(position);
        // The type is recomputed rather than read from the holder; the instanceof checks skip
        // binding if holder and type ever disagree.
        int type = getItemViewType(position);
        switch (type) {
            case MSG_TYPE_RECEIVE_IMAGE:
                if (vh instanceof ReceiveImageHolder) {
                    ReceiveImageHolder holder = (ReceiveImageHolder) vh;
                    ImageLoadUtil.setUserHead(cm.getAvatar(), holder.iv_user_head);
                    holder.iv_user_head.setOnClickListener(new UserHeaderClickListener(cm.getUserid()));
                    // Every backslash is stripped from the content before it is used as the image
                    // URL, so a\/b becomes a/b; the same cleaned string goes to the preview
                    // listener.
                    ImageLoadUtil.setImageWithWhiteBg(cm.getContent().replaceAll("\\\\", ""), holder.iv_content);
                    holder.iv_content.setOnClickListener(new ImageClickListener(cm.getContent().replaceAll("\\\\", "")));
                    // Hidden when this message and the next are close in time; otherwise the time
                    // is set, replacing any text a reused holder held.
                    if (judgeTimeCloseEnough(position)) {
                        holder.tv_time.setVisibility(View.GONE);
                    } else {
                        holder.tv_time.setVisibility(View.VISIBLE);
                        holder.tv_time.setText(cm.getTime());
                    }
                }
                break;
            case MSG_TYPE_RECEIVE_TEXT:
                if (vh instanceof ReceiveTextHolder) {
                    ReceiveTextHolder holder = (ReceiveTextHolder) vh;
                    ImageLoadUtil.setUserHead(cm.getAvatar(), holder.iv_user_head);
                    holder.iv_user_head.setOnClickListener(new UserHeaderClickListener(cm.getUserid()));
                    holder.tv_content.setText(Html.fromHtml(cm.getContent()));
                    if (judgeTimeCloseEnough(position)) {
                        holder.tv_time.setVisibility(View.GONE);
                    } else {
                        holder.tv_time.setVisibility(View.VISIBLE);
                        holder.tv_time.setText(cm.getTime());
                    }
                }
                break;
            case MSG_TYPE_SEND_IMAGE:
                if (vh instanceof SendImageHolder) {
                    SendImageHolder holder = (SendImageHolder) vh;
                    // Sent rows use the logged-in user's portrait; with no user info the avatar is
                    // left as the holder had it, and sent rows get no avatar listener.
                    if (GlobalInfoManager.getUserInfo(context) != null) {
                        ImageLoadUtil.setUserHead(GlobalInfoManager.getUserInfo(context).getPortrait(), holder.iv_user_head);
                    }
                    ImageLoadUtil.setImageWithWhiteBg(cm.getContent().replaceAll("\\\\", ""), holder.iv_content);
                    holder.iv_content.setOnClickListener(new ImageClickListener(cm.getContent().replaceAll("\\\\", "")));
                    if (judgeTimeCloseEnough(position)) {
                        holder.tv_time.setVisibility(View.GONE);
                    } else {
                        holder.tv_time.setVisibility(View.VISIBLE);
                        holder.tv_time.setText(cm.getTime());
                    }
                }
                break;
            case MSG_TYPE_SEND_TEXT:
                if (vh instanceof SendTextHolder) {
                    SendTextHolder holder = (SendTextHolder) vh;
                    if (GlobalInfoManager.getUserInfo(context) != null) {
                        ImageLoadUtil.setUserHead(GlobalInfoManager.getUserInfo(context).getPortrait(), holder.iv_user_head);
                    }
                    holder.tv_content.setText(Html.fromHtml(cm.getContent()));
                    if (judgeTimeCloseEnough(position)) {
                        holder.tv_time.setVisibility(View.GONE);
                    } else {
                        holder.tv_time.setVisibility(View.VISIBLE);
                        holder.tv_time.setText(cm.getTime());
                    }
                }
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A message counts as received when its tuserid equals the current user's id; with no
        // logged-in user every message is classed as sent.
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(context);
        if (userInfo != null && TextUtils.equals(list.get(position).getTuserid(), userInfo.getUserid())) {
            // Type "2" means image; every other type value is shown as text.
            if (list.get(position).getType().equals("2")) {
                return MSG_TYPE_RECEIVE_IMAGE;
            } else {
                return MSG_TYPE_RECEIVE_TEXT;
            }
        } else {
            if (list.get(position).getType().equals("2")) {
                return MSG_TYPE_SEND_IMAGE;
            } else {
                return MSG_TYPE_SEND_TEXT;
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //判断时间是否足够接近，不到五分钟就不显示时间
    private boolean judgeTimeCloseEnough(int position) {
        // The last item has no successor, so its time is always shown.
        if (position + 1 == list.size()) {
            return false;
        }
        // Timestamps are parsed as longs and their difference compared with 5 * 60, which matches
        // the five-minute note for second-based values; e.g. 1000 and 820 differ by 180, so the
        // time is hidden, while 1000 and 600 differ by 400 and show it. A negative difference also
        // counts as close, and a non-numeric timestamp makes Long.parseLong throw
        // NumberFormatException.
        return Long.parseLong(list.get(position).getTimestamp())
                - Long.parseLong(list.get(position+1).getTimestamp()) < 5 * 60;
    }

    /**
     * Each holder caches the three child views of its layout; image holders keep an ImageView for
     * the content, text holders a TextView.
     */
    private class ReceiveImageHolder extends RecyclerView.ViewHolder {
        private ImageView iv_user_head;
        private TextView tv_time;
        private ImageView iv_content;

        public ReceiveImageHolder(View view) {
            super(view);
            iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            iv_content = (ImageView) view.findViewById(R.id.iv_content);
        }
    }

    private class ReceiveTextHolder extends RecyclerView.ViewHolder {
        private ImageView iv_user_head;
        private TextView tv_time;
        private TextView tv_content;

        public ReceiveTextHolder(View view) {
            super(view);
            iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    private class SendImageHolder extends RecyclerView.ViewHolder {
        private ImageView iv_user_head;
        private TextView tv_time;
        private ImageView iv_content;

        public SendImageHolder(View view) {
            super(view);
            iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            iv_content = (ImageView) view.findViewById(R.id.iv_content);
        }
    }

    private class SendTextHolder extends RecyclerView.ViewHolder {
        private ImageView iv_user_head;
        private TextView tv_time;
        private TextView tv_content;

        public SendTextHolder(View view) {
            super(view);
            iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Opens ImagePreviewActivity with the cleaned URL as the imageUrl extra; a new instance is
     * made on each bind for that message.
     */
    private class ImageClickListener implements View.OnClickListener {

        private String imageUrl;

        ImageClickListener(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            context.startActivity(intent);
        }
    }

    /**
     * Attached only to received rows' avatars; opens UserDetailActivity with the sender's id.
     */
    private class UserHeaderClickListener implements View.OnClickListener {

        private String userId;

        UserHeaderClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // An empty or null id makes the tap do nothing.
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("id", userId);
            context.startActivity(intent);
        }
    }
}
