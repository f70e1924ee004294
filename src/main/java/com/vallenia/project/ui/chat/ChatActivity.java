/*
 * Hosts a one-to-one chat with the user whose id arrives in the "tUserid" extra, and hands the
 * message list and input to ChatFragment. A broadcast receiver is registered in onCreate and
 * removed in onDestroy, and it forwards each incoming ChatMessage to that fragment. The fragment
 * starts the image picker through this activity, so the picker result arrives here and is passed
 * back to it. Leaving by the back arrow or the back key first posts a status request for the
 * conversation and finishes only once that request ends, while the top-right text opens
 * ChatFindMessageActivity to browse the history.
 */
package com.vallenia.project.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ChatMessageUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 聊天页面
 */
public class ChatActivity extends NeedLoginActivity {
    private TextView tv_more;

    private MessageReceiver mMessageReceiver;
    /**
     * Action the receiver listens for; the receiver reads the message from the CHAT_MESSAGE extra
     * as a Serializable ChatMessage.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.jpush.ChatActivity.MESSAGE_RECEIVED_ACTION";
    public static final String CHAT_MESSAGE = "msg";
    private ImageView iv_back;
    private TextView tv_title;
    private ChatFragment chatFragment;

    /**
     * Id of the chat partner. It is required, since initData finishes the activity when it is
     * missing or empty, and it is reused by the status request and by the history screen.
     */
    private String tUserid;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_more= (TextView) findViewById(R.id.tv_more);
    }

    @Override
    protected void initData() {
        tUserid = getIntent().getStringExtra("tUserid");
        if (TextUtils.isEmpty(tUserid)) {
            finish();
            return;
        }
        String tUsername = getIntent().getStringExtra("tUsername");
        tv_title.setText(tUsername);

        chatFragment.setTUser(tUserid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the base setup runs and removed in onDestroy. The two
        // calls must stay paired, because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        registerMessageReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // From API 33 an export flag is required; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out, and older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

    @Override
    protected void initAction() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setisRead();
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到查找聊天记录页面
                Intent i = new Intent(ChatActivity.this,ChatFindMessageActivity.class);
                // The key here is lowercase "tuserid", which is the key ChatFindMessageActivity
                // reads, not the "tUserid" key used for this activity's own extra.
                i.putExtra("tuserid",tUserid);
                startActivity(i);
            }
        });
    }

    /**
     * 删除聊天记录
     */
    private void delete(final String tuserid) {
        if (GlobalInfoManager.getUserInfo(this) == null) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("tuserid", tuserid);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.chat-service.example/AndroidApi/chat.php?m=record_del",
                params, new ResponseHandler(this, false, "") {

                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        ChatMessageUtil.deleteMsgByUserid(tuserid);
                        ChatActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the picker with getActivity().startActivityForResult, so the result
        // lands here and is forwarded. Other request codes and cancelled picks are ignored.
        if (requestCode == ChatFragment.REQUEST_SELECT_IMAGE && resultCode == RESULT_OK) {
            if (chatFragment != null) {
                chatFragment.onSelectImageResult(data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key skips the default handling and goes through setisRead, which finishes
            // the activity only after the status request completes. setisRead always returns
            // false.
            return setisRead();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Posts userid and tuserid to the "statue" endpoint and ignores the response. It finishes in
     * onFinish, which the loopj handler calls after either success or failure, so the screen
     * closes even when the request fails, but never before the call ends.
     */
    public boolean setisRead()
    {
        RequestParams params = new RequestParams();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("tuserid", tUserid);
        httpClient.post("https://api.chat-service.example/AndroidApi/chat.php?m=statue",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ChatActivity.this.finish();
                    }
                });
        return false;
    }
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops intents with another action and any extra that is missing or is not a
            // ChatMessage. The fragment then decides whether the message belongs to this
            // conversation.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                Serializable serializable = intent.getSerializableExtra(CHAT_MESSAGE);
                if (serializable == null || !(serializable instanceof ChatMessage)) {
                    return;
                }
                ChatMessage msg = (ChatMessage) serializable;
                if (chatFragment != null) {
                    chatFragment.receiveMsg(msg);
                }
            }
        }
    }
}
