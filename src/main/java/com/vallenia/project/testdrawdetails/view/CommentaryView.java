/*
 * Compound view for a drawing's comment section: a comment count, the first page of comments in a
 * list that does not scroll, and a text input with a send button. setData must be called with a
 * DrawDetail before use; it wires every listener and requests page 1 of comments for the detail's
 * id. Sending needs a logged-in user. It posts the comment, raises the shown count by one locally,
 * and reloads page 1 on success. A touch on the input or a click on a comment row notifies the
 * OnFocusClickListener so the host can react.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Comment;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.CommentaryAdapter;
import com.vallenia.project.ui.draw.DrawCommentListActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentaryView extends FrameLayout {
    private RecyclerView rv;
    private CommentaryAdapter adapter;
    private Context context;
    private TextView tv_comment_num;
    private EditText et_content;
    private TextView tv_send;
    /**
     * Optional; it is called on each touch-down on the input and each comment row click, and
     * nothing happens while it is null.
     */
    public OnFocusClickListener listener;
    InputMethodManager imm;
    private LinearLayout layout_comment;

    public CommentaryView(Context context) {
        super(context);
        this.context = context;
        // Fetched in both constructors before init; it is used to hide the keyboard after sending
        // and to show it when a comment row is clicked.
        imm = (InputMethodManager) context
                .getSystemService(context.INPUT_METHOD_SERVICE);
        init(context);
    }

    public CommentaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imm = (InputMethodManager) context
                .getSystemService(context.INPUT_METHOD_SERVICE);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_commentary, this);
        rv = findViewById(R.id.rv);
        tv_comment_num = findViewById(R.id.tv_comment_num);
        et_content = findViewById(R.id.et_content);
        tv_send = findViewById(R.id.tv_send);
        layout_comment = findViewById(R.id.layout_comment);
    }

    public void setData(final DrawDetail detail) {
        // The count text is parsed as an integer later when a comment is sent, so it must hold a
        // plain number or that parse throws.
        tv_comment_num.setText(detail.getComment());
        layout_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DrawCommentListActivity.class);
                intent.putExtra("id", detail.getId());
                intent.putExtra("userid", detail.getUserid());
                intent.putExtra("drawTitle", detail.getTitle());
                getContext().startActivity(intent);
            }
        });
        adapter = new CommentaryAdapter(context);
        // canScrollVertically returns false, so the list never scrolls by itself; it only shows
        // the rows of the page that was loaded.
        LinearLayoutManager llm = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // The request is sent before the layout manager and adapter are attached; the adapter
        // field is already assigned, so the response fills this adapter.
        getCommentList(1, detail.getId());
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
        tv_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to LoginActivity, and the typed text stays
                // in the input.
                if (GlobalInfoManager.getUserInfo(context) == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    String content = et_content.getText().toString();
                    et_content.setCursorVisible(false);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Only an exactly empty string is rejected here; text made only of spaces
                    // passes both this check and the isEmpty check in sendComment.
                    if (content.equals("")) {
                        Toast.makeText(context, "请输入留言内容", Toast.LENGTH_SHORT).show();
                    } else {
                        sendComment(content, detail.getId(), detail.getUserid());
                        //评论加1
                        int comment_num = Integer.parseInt(tv_comment_num.getText().toString()) + 1;
                        tv_comment_num.setText(comment_num + "");
                        et_content.setText("");
                    }
                }
            }
        });
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    et_content.setCursorVisible(true);
                    if (listener != null) {
                        listener.data();
                    }
                }
                // Returning false lets the EditText handle the touch as usual, so it still takes
                // focus and places the cursor.
                return false;
            }
        });

        adapter.setOnItemClickListener(new CommentaryAdapter.OnItemClickListener() {
            @Override
            public void click() {
                et_content.requestFocus();
                et_content.setCursorVisible(true);
                if (listener != null) {
                    listener.data();
                }
                // SHOW_FORCED opens the keyboard for the input as soon as a comment row is
                // clicked.
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void setOnFocusClickListener(OnFocusClickListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the comment with catid 6, the drawing id as "newsid", the drawing owner as "tuserid"
     * and "tuserstate" set to "0". On success it shows a toast and reloads page 1 so the new
     * comment appears.
     */
    private void sendComment(String content, final String newsid, String tuserid) {
        if (TextUtils.isEmpty(content)) return;
        RequestParams params = new RequestParams();
        params.put("catid", 6);
        params.put("newsid", newsid);
        params.put("content", content);
        params.put("tuserid", tuserid);
        params.put("tuserstate","0");
        if (TextUtils.equals("0","1")){
            params.put("ruserid","");
            params.put("messageid","");
        }
        AsyncHttpClientUtil.addAndroidTokenToHeader(context);
        AsyncHttpClientUtil.post(context, "https://api.paintapp.example/AndroidApi/other.php?m=allcomments", params, new ResponseHandler(context, true, "正在发布...") {
            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                getCommentList(1, newsid);
            }
        });
    }

    /**
     * Requests one page of 10 comments with catid 6. Each success clears the adapter before adding
     * the rows, so only one page is ever shown; every caller here passes page 1.
     */
    private void getCommentList(final int page, String newsid) {
        RequestParams params = new RequestParams();
        params.put("id", newsid);
        params.put("catid", 6);
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(context, "https://api.paintapp.example/AndroidApi/other.php?m=allcomments_list", params, new ResponseHandler(context, false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                JSONArray ja = jo.getJSONArray("data");
                Gson gson = new Gson();
                List<Comment> mData = gson.fromJson(ja.toString(), new TypeToken<List<Comment>>() {
                }.getType());
                adapter.clear();
                adapter.addAll(mData);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Implemented by the host, which gets one call each time the user starts working with the
     * input, either by a touch on it or by clicking a comment.
     */
    public interface OnFocusClickListener {
        void data();
    }
}
