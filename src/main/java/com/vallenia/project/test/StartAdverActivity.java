/*
 * Opens an advertisement page, passed in the intent, in the inherited web view and titles the
 * toolbar from the intent or with a fixed label.
 */
package com.vallenia.project.test;

import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.vallenia.project.ui.web.WebViewActivity;

public class StartAdverActivity extends WebViewActivity {

    private String url,title;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // An empty or missing url ends the activity before any web view setup.
        if(TextUtils.isEmpty(url)){
            showShortToast("没有地址...");
            finish();
            return;
        }
        // Only an exactly empty title selects the fixed label. Any other value, including a
        // missing extra, goes to the toolbar unchanged.
        if(TextUtils.equals(title,"")){
            tv_toolbar_tile.setText("广告");
        }else{
            tv_toolbar_tile.setText(title);
        }
        //web view
        initWebViewSettings();
        // JSInterface declares no methods, so the page sees an androidJs object but can call
        // nothing on it.
        wv.addJavascriptInterface(new JSInterface(),"androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);

    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
    }









    public class  JSInterface{



    }


}
