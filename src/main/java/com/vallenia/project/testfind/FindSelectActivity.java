/*
 * Shows a filter page in an UploadWebLayout under a title passed in by the caller, and returns the
 * page's chosen values to that caller. initUi wires the progress bar and the androidJs bridge, and
 * initData loads the page. Tapping preview runs the page's search() function. The page hands its
 * values back through JSInterface.search, which stores them as result extras and closes the screen
 * with RESULT_OK.
 */
package com.vallenia.project.testfind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.widget.UploadWebLayout;

import java.util.HashMap;
import java.util.Map;

public class FindSelectActivity extends BaseActivity
{

    private String title;
    private TextView tv_title;


    private Map<String,BaseFragment> childFragments = new HashMap<>();
    private UploadWebLayout v_upload_web;

    private ProgressBar progress;

    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_find_select;
    }



    @Override
    protected void initToolbar()
    {
    }

    @Override
    protected void initUi(Bundle savedInstanceState)
    {
        // FragmentFind passes this extra when it opens the screen. The title differs per tab,
        // while the page URL is the same for both.
        title = getIntent().getStringExtra("title");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        progress = (ProgressBar) findViewById(R.id.progress);
        v_upload_web= (UploadWebLayout) findViewById(R.id.v_upload_web);
        v_upload_web.initWebViewSettings(progress);
        // The page script reaches JSInterface through the global name androidJs. Only methods
        // marked @JavascriptInterface are visible to it.
        v_upload_web.addJavascriptInterface(new JSInterface(),"androidJs");
    }

    @Override
    protected void initData()
    {
        v_upload_web.loadUrl("http://test-mall.example/discover/search");
    }

    @Override
    protected void initAction()
    {

    }

    /**
     * Handles taps on the back and preview views. Any other view id falls through the switch and
     * does nothing.
     */
    public void click(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_preview:

                // Loading a javascript: URL runs search() inside the current page instead of
                // navigating away. Any values come back through JSInterface.search.
                v_upload_web.loadUrl("javascript:search()");
                break;
        }
    }

    private class JSInterface
    {
        /**
         * WebView calls this on a background thread, not the UI thread. The extra keys must match
         * the ones FragmentFind.onActivityResult reads. Finishing here is what delivers RESULT_OK
         * and these extras to the caller.
         */
        @JavascriptInterface
        public void search(String city,String education,String work,String workYear,String salary){
            Intent intent = new Intent();
            intent.putExtra("city",city);
            intent.putExtra("education",education);
            intent.putExtra("work",work);
            intent.putExtra("workYear",workYear);
            intent.putExtra("salary",salary);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

}
