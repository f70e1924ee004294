package com.vallenia.project.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.adapter.ChatConversationListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.ChatConversation;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testpersonalcenter.message.ShoppingMsgActivity;
import com.vallenia.project.testpersonalcenter.message.SystemMessageActivity2;
import com.vallenia.project.util.ChatMessageUtil;
import com.vallenia.project.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心：由标题栏的消息图标打开。按消息类别进入各消息列表，类别上的红点表示有未读
 * （MessageUtil 记录，JPushReceiver 推送时广播过来），下方是本地聊天会话列表。
 */
public class MessageActivity extends NeedLoginActivity {

    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION";

    private FrameLayout fl_system_message, fl_comment_message, fl_copy_message, fl_custom_message,
            fl_free_draw_message, fl_shop_message;
    private View v_system_message, v_comment_message, v_copy_message, v_custom_message,
            v_free_draw_message, v_shop_message;
    private RecyclerView rv_conversation;

    private List<ChatConversation> conversationList = new ArrayList<>();
    private ChatConversationListAdapter conversationAdapter;

    private MessageReceiver messageReceiver;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("消息");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        fl_system_message = (FrameLayout) findViewById(R.id.fl_system_message);
        fl_comment_message = (FrameLayout) findViewById(R.id.fl_comment_message);
        fl_copy_message = (FrameLayout) findViewById(R.id.fl_copy_message);
        fl_custom_message = (FrameLayout) findViewById(R.id.fl_custom_message);
        fl_free_draw_message = (FrameLayout) findViewById(R.id.fl_free_draw_message);
        fl_shop_message = (FrameLayout) findViewById(R.id.fl_shop_message);
        v_system_message = findViewById(R.id.v_system_message);
        v_comment_message = findViewById(R.id.v_comment_message);
        v_copy_message = findViewById(R.id.v_copy_message);
        v_custom_message = findViewById(R.id.v_custom_message);
        v_free_draw_message = findViewById(R.id.v_free_draw_message);
        v_shop_message = findViewById(R.id.v_shop_message);

        rv_conversation = (RecyclerView) findViewById(R.id.rv_conversation);
        rv_conversation.setLayoutManager(new LinearLayoutManager(this));
        conversationAdapter = new ChatConversationListAdapter(this, conversationList);
        rv_conversation.setAdapter(conversationAdapter);
    }

    @Override
    protected void initAction() {
        fl_system_message.setOnClickListener(new CategoryClickListener(SystemMessageActivity2.class, v_system_message, "msg_system"));
        fl_comment_message.setOnClickListener(new CategoryClickListener(CommentMessageActivity.class, v_comment_message, "msg_comment"));
        fl_copy_message.setOnClickListener(new CategoryClickListener(CopyMessageActivity.class, v_copy_message, "msg_copy"));
        fl_custom_message.setOnClickListener(new CategoryClickListener(CustomMessageActivity.class, v_custom_message, "msg_custom", "msg_order"));
        fl_free_draw_message.setOnClickListener(new CategoryClickListener(FreeDrawMessageActivity.class, v_free_draw_message, "msg_free_draw"));
        fl_shop_message.setOnClickListener(new CategoryClickListener(ShoppingMsgActivity.class, v_shop_message, "msg_shop"));
    }

    @Override
    protected void initData() {
        registerMessageReceiver();
        showUnread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从聊天页返回时会话的未读数已变化
        loadConversations();
    }

    @Override
    protected void onDestroy() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }

    /**
     * 按 MessageUtil 记录的未读显示各类别的红点；订单消息与定制消息在同一个列表里
     */
    private void showUnread() {
        showDot(v_system_message, MessageUtil.hasUnread(this, "msg_system"));
        showDot(v_comment_message, MessageUtil.hasUnread(this, "msg_comment"));
        showDot(v_copy_message, MessageUtil.hasUnread(this, "msg_copy"));
        showDot(v_custom_message, MessageUtil.hasUnread(this, "msg_custom")
                || MessageUtil.hasUnread(this, "msg_order"));
        showDot(v_free_draw_message, MessageUtil.hasUnread(this, "msg_free_draw"));
        showDot(v_shop_message, MessageUtil.hasUnread(this, "msg_shop"));
    }

    private void showDot(View dot, boolean show) {
        dot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void loadConversations() {
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo == null) {
            return;
        }
        conversationList.clear();
        conversationList.addAll(ChatMessageUtil.getConversationList(userInfo.getUserid()));
        conversationAdapter.notifyDataSetChanged();
    }

    /**
     * 打开类别对应的消息列表，把该类别的消息记为已读，并隐藏该类别的红点
     */
    private class CategoryClickListener implements View.OnClickListener {
        private Class<?> target;
        private View dot;
        private String[] types;

        CategoryClickListener(Class<?> target, View dot, String... types) {
            this.target = target;
            this.dot = dot;
            this.types = types;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MessageActivity.this, target));
            for (String type : types) {
                MessageUtil.setRead(MessageActivity.this, type);
            }
            dot.setVisibility(View.GONE);
        }
    }

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(messageReceiver, filter);
    }

    /**
     * JPushReceiver 收到推送后广播过来：聊天消息刷新会话列表，其他类别显示对应红点
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if (TextUtils.equals(type, "msg_chat")) {
                    loadConversations();
                } else if (TextUtils.equals(type, "msg_system")) {
                    showDot(v_system_message, true);
                } else if (TextUtils.equals(type, "msg_comment")) {
                    showDot(v_comment_message, true);
                } else if (TextUtils.equals(type, "msg_copy")) {
                    showDot(v_copy_message, true);
                } else if (TextUtils.equals(type, "msg_order") || TextUtils.equals(type, "msg_custom")) {
                    showDot(v_custom_message, true);
                } else if (TextUtils.equals(type, "msg_free_draw")) {
                    showDot(v_free_draw_message, true);
                }
            }
        }
    }
}
