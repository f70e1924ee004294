/*
 * Posts a new comment on a material or edits an existing comment, with the mode chosen by the
 * intent extras. A "material" extra selects add mode, which posts the text with the material id as
 * newsid. Without it, originalId and originalContent select edit mode, which prefills the text and
 * posts with id. The done icon in the toolbar calls submit. submit validates the text, picks the
 * endpoint, adds the Android token header and posts. On success it shows a toast and closes.
 */
package com.vallenia.project.ui.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMaterialCommentActivity extends NeedLoginActivity {

    private EditText et;
    private IntelligentMaterialChild material;
    /**
     * Set only in edit mode, where both values must be non-empty or the activity finishes.
     */
    private String originalId;
    private String originalContent;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et = (EditText) findViewById(R.id.et);
    }

    @Override
    protected void initData() {
        material = (IntelligentMaterialChild) getIntent().getSerializableExtra("material");
        if (material == null) {
            originalId = getIntent().getStringExtra("originalId");
            originalContent = getIntent().getStringExtra("originalContent");
            // Edit mode needs both the id to update and the text to prefill; if either is missing,
            // the activity closes.
            if (TextUtils.isEmpty(originalId) || TextUtils.isEmpty(originalContent)) {
                finish();
            } else {
                tv_toolbar_tile.setText(TextUtils.concat("修改 - ", originalContent));
                et.setText(originalContent);
            }
        } else {
            tv_toolbar_tile.setText(TextUtils.concat("我来说 - ", material.getKeyname()));
        }
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMaterialCommentActivity.this.finish();
            }
        });
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_send_material_comment;
    }

    private void submit() {
        String content = et.getText().toString();
        // Only a zero-length text is rejected; whitespace-only text passes and is sent.
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("content", content);
        String url;
        // Repeats the initData mode check. In edit mode, with no id or original text, submit
        // returns without sending.
        if (material == null) {
            if (TextUtils.isEmpty(originalId) || TextUtils.isEmpty(originalContent)) {
                return;
            }
            url = "https://api.paintshop.example/AndroidApi/publicedit.php?m=publicedit_edit";
            params.put("id", originalId);
        } else {
            url = "https://api.paintshop.example/AndroidApi/publicedit.php?m=publicedit_add";
            params.put("newsid", material.getId());
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Adds the Android token to the request headers before the post is sent.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, url, params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // Re-checks the mode to choose the edit-success or publish-success toast. Both
                // paths then close the activity.
                if (SendMaterialCommentActivity.this.material == null) {
                    if (!TextUtils.isEmpty(SendMaterialCommentActivity.this.originalId)
                            && !TextUtils.isEmpty(SendMaterialCommentActivity.this.originalContent)) {
                        SendMaterialCommentActivity.this.showShortToast("修改成功");
                        SendMaterialCommentActivity.this.finish();
                    }
                } else {
                    SendMaterialCommentActivity.this.showShortToast("发布成功");
                    SendMaterialCommentActivity.this.finish();
                }
            }
        });
    }
}
