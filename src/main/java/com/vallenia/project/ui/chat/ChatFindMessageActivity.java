/*
 * Pages through the chat history with one partner, showing one page of up to 10 messages at a
 * time. The partner id comes from the "tuserid" extra. Each request to chat_list replaces the
 * whole list, and the left and right arrows ask for the next and the previous page number. The
 * current page and the flag for further pages change only inside the response callback, so a
 * request that fails leaves the view as it was.
 */
package com.vallenia.project.ui.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.adapter.ChatMessageListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFindMessageActivity extends BaseActivity{
    private RecyclerView rv;
    private TextView tv_nomore;
    private ImageView iv_back;
    private ChatMessageListAdapter adapter;
    private ArrayList<ChatMessage> list=new ArrayList<>();
    private String tuserid;
    private ImageView iv_left;
    private ImageView iv_right;
    /**
     * Set true whenever a loaded page is non-empty and false when one comes back empty, so the
     * left arrow keeps asking for higher pages until an empty one is returned.
     */
    private boolean hasMore;
    //声明你要起始的页数
    private int page = 1;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_chat_find_message;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tuserid=getIntent().getStringExtra("tuserid");
        rv = (RecyclerView) findViewById(R.id.rv);
        tv_nomore= (TextView) findViewById(R.id.tv_nomore);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_left= (ImageView) findViewById(R.id.iv_left);
        iv_right= (ImageView) findViewById(R.id.iv_right);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager.setReverseLayout(false);
        rv.setLayoutManager(layoutManager);

        adapter = new ChatMessageListAdapter(this, list);
        // Stacking from the end makes a page shorter than the screen sit against the bottom edge
        // rather than the top.
        layoutManager.setStackFromEnd(true);
        rv.setAdapter(adapter);
    }
    @Override
    protected void initData() {
        // Starts at page 1. The request is asynchronous, so the list is still empty at the next
        // line and is refreshed again when the response arrives.
        getMessageData(1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initAction() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, on page 2 with hasMore true a tap requests page 3, and page becomes
                // 3 only if that response parses.
                if(hasMore){
                    getMessageData(page + 1);
                }else {
                    showShortToast("没有更多聊天记录");
                }
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the floor; from page 3 a tap requests page 2.
                if(page>1){
                    getMessageData(page - 1);
                }else {
                    showShortToast("没有更多聊天记录");
                }
            }
        });
    }
    private void getMessageData(final int index) {
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("tuserid", tuserid);
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.chat-service.example/AndroidApi/chat.php?m=chat_list",
                params, new ResponseHandler(ChatFindMessageActivity.this, false, "") {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingIndicator("获取聊天内容中...");
                    }

                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        // A "data" value that prints as an empty string counts as no records: the
                        // list is hidden, hasMore is cleared and page is left unchanged. A missing
                        // key makes get throw JSONException instead.
                        if(TextUtils.isEmpty(String.valueOf(response.get("data")))){
                            tv_nomore.setVisibility(View.VISIBLE);
                            hasMore=false;
                            rv.setVisibility(View.GONE);
                            return;
                        }
                        JSONArray data = response.getJSONArray("data");
                        List<ChatMessage> msgList = new Gson().fromJson(data.toString(),
                                new TypeToken<List<ChatMessage>>() {
                                }.getType());
                            // An empty array also hides the list, but execution goes on, so the
                            // list is cleared and page still moves to the requested index.
                            if(msgList.size()==0){
                                tv_nomore.setVisibility(View.VISIBLE);
                                hasMore=false;
                                rv.setVisibility(View.GONE);
                            }else {
                                hasMore=true;
                                tv_nomore.setVisibility(View.GONE);
                                rv.setVisibility(View.VISIBLE);
                            }
                        //反转集合
                        Collections.reverse(msgList);
                        // Each page replaces the one before it instead of being appended.
                        list.clear();
                        list.addAll(msgList);
                        adapter.notifyDataSetChanged();
                        // 成功后，修改现在的页数
                        page = index;
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure and closes the indicator shown in onStart.
                        dismissLoadingIndicator();
                    }
                });
    }
}
