/*
 * Web preview screen that reads a draft id from its intent and finishes before the inherited web
 * setup runs when that id is missing or empty.
 */
package com.vallenia.project.ui.draw;

import android.text.TextUtils;

import com.vallenia.project.ui.web.WebViewActivity;

/**
 * 草稿预览Activity
 */
public class DraftPreviewActivity extends WebViewActivity {
    private String draftid;

    @Override
    protected void initData() {
        draftid = getIntent().getStringExtra("draftid");
        if (TextUtils.isEmpty(draftid)) {
            finish();
            return;
        }
        super.initData();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
    }

}
