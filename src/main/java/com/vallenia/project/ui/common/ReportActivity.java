/*
 * Lets a logged-in user send a text report about another user, optionally tied to a category, news
 * item or message. initData reads the target ids from the intent and closes the screen when
 * "tuserid" is missing. The toolbar's done button calls submit, which posts the report. On a
 * successful response it shows a toast and closes.
 */
package com.vallenia.project.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends NeedLoginActivity {

    /**
     * Only tuserid is required; the other three ids stay null when absent and are then left out of
     * the request.
     */
    private String tuserid, catid, newsid, messageid;
    private EditText et_content;

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_toolbar_tile.setText("举报");

        // The menu icon becomes the done button that starts submission.
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_report;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void initData() {
        tuserid = getIntent().getStringExtra("tuserid");
        if (TextUtils.isEmpty(tuserid)) {
            finish();
            return;
        }

        catid = getIntent().getStringExtra("catid");
        newsid = getIntent().getStringExtra("newsid");
        messageid = getIntent().getStringExtra("messageid");
    }

    @Override
    protected void initAction() {

    }

    private void submit() {
        // Re-checks the target and the login state at tap time, so nothing is sent if either is
        // missing.
        if (TextUtils.isEmpty(tuserid) || GlobalInfoManager.getUserInfo(this) == null) {
            return;
        }

        String content = et_content.getText().toString();
        // An empty report only shows a toast and keeps the screen open.
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入举报内容");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("tuserid", tuserid);
        params.put("content", content);
        // Optional ids are added only when non-empty, so the server receives just the context that
        // was passed in.
        if (!TextUtils.isEmpty(catid)) {
            params.put("catid", catid);
        }
        if (!TextUtils.isEmpty(newsid)) {
            params.put("newsid", newsid);
        }
        if (!TextUtils.isEmpty(messageid)) {
            params.put("messageid", messageid);
        }

        AsyncHttpClientUtil.post(this, "https://api.service.example/AndroidApi/other.php?m=report", params, new ResponseHandler(this, true, "正在提交...") {

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The screen closes only on success; a failed post leaves the typed text in place
                // for another try.
                ReportActivity.this.showShortToast("已举报成功");
                ReportActivity.this.finish();
            }
        });
    }
}
