/*
 * Lets a logged-in user post a text comment on a drawing, or a reply to an earlier message on it,
 * and closes the screen once the post succeeds. initData reads the drawing and mode extras from
 * the launching intent and titles the toolbar. The done icon set up in initToolbar triggers
 * sendComment, which posts the editor text together with those same fields. The tuserstate extra
 * picks the mode: "1" is a reply and also needs ruserid and messageid, while "0" is a plain
 * comment.
 */
package com.vallenia.project.ui.draw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDrawCommentActivity extends NeedLoginActivity {

    private EditText et_content;
    private String drawId;
    private String drawUserId;
    /**
     * Kept exactly as received from the intent; only "1" and "0" are recognised here, and
     * sendComment forwards it unchanged.
     */
    private String tuserstate;
    private String ruserid;
    private String messageid;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void initData() {
        drawId = getIntent().getStringExtra("drawId");
        drawUserId = getIntent().getStringExtra("drawUserId");
        tuserstate = getIntent().getStringExtra("tuserstate");
        // If any of the three core extras is missing or empty, the method returns without reading
        // the reply fields or setting a title.
        if (TextUtils.isEmpty(drawId) || TextUtils.isEmpty(drawUserId) || TextUtils.isEmpty(tuserstate)) {
            return;
        } else {
            ruserid = getIntent().getStringExtra("ruserid");
            messageid = getIntent().getStringExtra("messageid");
            if (TextUtils.equals(tuserstate, "1")) {
                // Reply mode without a target user id and a message id also stops here, so the
                // title stays unset.
                if (TextUtils.isEmpty(ruserid) || TextUtils.isEmpty(messageid)) {
                    return;
                }
                String rusername = getIntent().getStringExtra("rusername");
                tv_toolbar_tile.setText(TextUtils.concat("回复 - ", rusername));
            } else if (TextUtils.equals(tuserstate, "0")) {
                String drawTitle = getIntent().getStringExtra("drawTitle");
                tv_toolbar_tile.setText(TextUtils.concat("评论 - ", drawTitle));
            }
        }
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    private void sendComment() {
        String content = et_content.getText().toString();
        // An empty editor does nothing: no request is sent and no message is shown.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("catid", 6);
        params.put("newsid", drawId);
        params.put("content", content);
        params.put("tuserid", drawUserId);
        params.put("tuserstate", tuserstate);
        // Only reply mode adds ruserid and messageid; in comment mode they are left out of the
        // form entirely.
        if (TextUtils.equals(tuserstate, "1")) {
            params.put("ruserid", ruserid);
            params.put("messageid", messageid);
        }
        // Called before post so the header it sets is already in place when this request goes out.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.sample.example/AndroidApi/other.php?m=allcomments", params,
                new ResponseHandler(SendDrawCommentActivity.this, true, "正在发布...") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                        // Both branches close the screen; only the success message differs between
                        // reply and comment.
                        if (TextUtils.equals(tuserstate, "1")) {
                            showShortToast("回复成功");
                            finish();
                        } else {    //评论图
                            showShortToast("评论成功");
                            finish();
                        }
                    }
                });


    }

    @Override
    protected void initAction() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_send_draw_comment;
    }
}
