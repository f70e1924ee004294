/*
 * Hosts a web page for writing a comment on a material, addressed by the userid and materialId
 * extras that MaterialEvaluationActivity sends. The publish text asks the page to save through its
 * saveModify function. The page reports back through androidJs.succeed, and a true value ends the
 * activity with RESULT_OK so the caller can refresh. initUi must run before initData, because the
 * page address uses the extras read there.
 */
package com.vallenia.project.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.widget.UploadWebLayout;

public class MaterialCommentActivity extends BaseActivity {
    private ProgressBar      progress;
    private TextView         tv_title;
    private UploadWebLayout v_upload_web;
    private static final String save = "save";
    private              String userid = "",
            materialId="";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_flexible;
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        progress = (ProgressBar)findViewById(R.id.progress);
        TextView tv_preview = (TextView) findViewById(R.id.tv_preview);
        // A missing extra gives null here, and Java string concatenation then puts the text "null"
        // into the page address.
        userid = getIntent().getStringExtra("userid");
        materialId = getIntent().getStringExtra("materialId");
        tv_title.setText("评论区");
        tv_preview.setVisibility(View.VISIBLE);
        tv_preview.setText("发布");
        tv_preview.setTextColor(getResources().getColor(R.color.colorTextSecond));
        v_upload_web = (UploadWebLayout)findViewById(R.id.v_upload_web);
        v_upload_web.initWebViewSettings(progress);
        // The interface is exposed to pages loaded after this call, which is why it is added
        // before initData loads the address.
        v_upload_web.addJavascriptInterface(new JSInterface(), "androidJs");
    }


    @Override
    protected void initData() {
        v_upload_web.loadUrlDirectly("https://staging-shop.example/appraisal/"+userid+"/comment/" + materialId);
    }

    /**
     * Dispatches on the clicked view's id: back closes the activity, and publish runs saveModify
     * in the page with the argument 'save'.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_preview:
                v_upload_web.loadUrl("javascript:saveModify('" + save + "')");
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private class JSInterface {
        @JavascriptInterface
        public void succeed(boolean show) {
            if(show){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}
