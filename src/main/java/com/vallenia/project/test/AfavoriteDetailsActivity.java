/*
 * Shows one favourite's web page. It reads the id and title extras from the launching intent, puts
 * the title in the header text, and loads a page URL built from the id into the web layout. The
 * page gets an androidJs bridge object that exposes no callable methods.
 */
package com.vallenia.project.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.widget.UploadWebLayout;

public class AfavoriteDetailsActivity extends BaseActivity {
    private UploadWebLayout v_upload_web;
    private ProgressBar progress;
    private TextView tv_title;
    private String id;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        // TextUtils.equals treats null and "" as different, so a missing title extra passes this
        // check and null is handed to setText.
        if (!TextUtils.equals(title, "")) {
            tv_title.setText(title);
        }
        progress = (ProgressBar) findViewById(R.id.progress);
        v_upload_web = (UploadWebLayout) findViewById(R.id.v_upload_web);
        // The progress bar is handed to the web layout here, before the bridge is added and the
        // page is loaded.
        v_upload_web.initWebViewSettings(progress);
        v_upload_web.addJavascriptInterface(new JSInterface(),"androidJs");

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        // The id is appended as the last path segment; if the id extra was absent, the URL ends in
        // the text null.
        v_upload_web.loadUrlDirectly("http://test-mall.paintapp.example/veryLove/favourite/"+id);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_afavorite_details;
    }

    @Override
    protected void initAction() {

    }

    public class JSInterface {

    }
}
