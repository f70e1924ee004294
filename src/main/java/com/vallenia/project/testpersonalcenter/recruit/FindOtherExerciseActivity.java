/*
 * Lists activities for a user id in the inherited WebView and opens a tapped entry in
 * FindExerciseActivity. initData checks the id, builds the toolbar title and loads the
 * onlyActivityList page. The page calls back through androidJs.showActive.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.ui.web.WebViewActivity;

public class FindOtherExerciseActivity extends WebViewActivity {

    private String userid;

    @Override
    protected void initData() {
        userid = getIntent().getStringExtra("id");
        // Only an empty string closes the screen; the return stops the rest of setup from running.
        if (TextUtils.equals(userid, "")) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // A non-empty title extra is put before the fixed suffix, so title "X" gives "X活动".
            tv_toolbar_tile.setText(title + "活动");
        }
        initWebViewSettings();
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
        // A plain WebViewClient keeps link navigation inside this WebView.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("http://web.example/u/onlyActivityList/" + userid);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("活动");
    }

    public class JSInterface {
        @JavascriptInterface
        public void showActive(String id) {
            // FindExerciseActivity reads only the id extra and sets its own fixed title.
            Intent intent = new Intent(FindOtherExerciseActivity.this, FindExerciseActivity.class);
            intent.putExtra("title", "活动");
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }
}
