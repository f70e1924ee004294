package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.ui.message.MessageActivity;
import com.vallenia.project.util.MessageUtil;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;

/**
 * Message icon whose dot reflects the stored unread flags and the customer-service unread count.
 */
public class MessageNotificationView extends FrameLayout {

    private View v_has_message;

    public MessageNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_message_notification, this);
        v_has_message = findViewById(R.id.v_has_message);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), MessageActivity.class));
                // The dot is cleared on tap, as soon as the message screen is started.
                v_has_message.setVisibility(GONE);
            }
        });

        if (MessageUtil.hasUnread(getContext(), "msg_all")) {
            v_has_message.setVisibility(VISIBLE);
        } else {
            v_has_message.setVisibility(GONE);
        }
        Unicorn.addUnreadCountChangeListener(new UnreadCountChangeListener() {
            @Override
            public void onUnreadCountChange(int i) {
                // A positive count also records "msg_shop" as unread. A zero count falls back to
                // the "msg_all" flag, so the dot stays while other messages are unread.
                if (i > 0) {
                    v_has_message.setVisibility(VISIBLE);
                    MessageUtil.addUnread(getContext(), "msg_shop");
                } else if (MessageUtil.hasUnread(getContext(), "msg_all")) {
                    v_has_message.setVisibility(VISIBLE);
                } else {
                    v_has_message.setVisibility(GONE);
                }
            }
        }, true);
    }

    public void hasNewMessage() {
        v_has_message.setVisibility(VISIBLE);
    }

}
