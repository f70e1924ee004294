/*
 * Shows a material's detail page in a WebView, loads up to five of its comments once the page
 * finishes, and links to comment posting, a shop screen, and drawing and works lists. initData
 * reads the "material" extra and creates the WebView on the application context. It adds the
 * WebView to fl_wv and configures it before loading a page built from the material id.
 * onPageFinished calls getCommentList, which the hasGetComment flag limits to one request per
 * activity. A successful response fills clv and then reveals fl_send. Both fl_send and the toolbar
 * menu hand the same material on as an extra, and the WebView follows the activity's resume, pause
 * and destroy.
 */
package com.vallenia.project.ui.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.MaterialComment;
import com.vallenia.project.ui.materialshop.MaterialShopActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.knowledge.CommentListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为了展示素材的文章等信息用的
 */
public class MaterialDetailActivity extends BaseActivity {
    /**
     * Read from the intent in initData. It stays null if the extra was missing, and then the
     * activity finishes.
     */
    private IntelligentMaterialChild material;

    private ProgressBar progress;
    private WebView wv;
    private FrameLayout fl_wv;
    private CommentListView clv;
    private FrameLayout fl_send;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        progress = (ProgressBar) findViewById(R.id.progress);
        fl_wv = (FrameLayout) findViewById(R.id.fl_wv);
        clv = (CommentListView) findViewById(R.id.clv);
        fl_send = (FrameLayout) findViewById(R.id.fl_send);
    }

    @Override
    protected void initData() {
        material = (IntelligentMaterialChild) getIntent().getSerializableExtra("material");
        // A missing extra closes the screen before any WebView is created, which is why wv can be
        // null in onDestroy.
        if (material == null) finish();
        else {
            tv_toolbar_tile.setText(material.getKeyname());
            String detailUrlReplaceStr = "http://test-mall.artshop.example/materials/info/"+material.getId();

            // Built in code on the application context rather than inflated, then placed inside
            // fl_wv. Settings and clients are attached before any URL is loaded.
            wv = new WebView(getApplicationContext());
            fl_wv.addView(wv);
            initWebViewSettings();

            if (!TextUtils.isEmpty(detailUrlReplaceStr)) {
                wv.loadUrl(detailUrlReplaceStr);
            } else {
                wv.loadDataWithBaseURL(null,
                        "<head> \n<link rel=\"stylesheet\" href=\"file:///android_asset/android_base.css\" type=\"text/css\" > \n<title>" + material.getKeyname() + "</title>"
                                + "</head>"
                                + " 详情",
                        "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Set to true before the request is sent. A page that fires onPageFinished several times, or a
     * request that fails, therefore never triggers a second comment load.
     */
    private boolean hasGetComment = false;

    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);

        // Caching, DOM storage and database storage are switched on so the page can use its own
        // web storage.
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);//开启DOM storage API 功能
        wv.getSettings().setDatabaseEnabled(true);   //开启database storage API功能

        String ua = wv.getSettings().getUserAgentString();
        // Replaces each occurrence of "Android" in the default user agent with a fixed token
        // before any page is loaded.
        wv.getSettings().setUserAgentString(ua.replace("Android", "ARTSHOP_ADD"));

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 100 advance the bar. At 100 the bar is hidden, and nothing here
                // shows it again for later loads.
                if (newProgress != 100) {
                    progress.setProgress(newProgress);
                } else {
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Makes the comment load wait until the article page has finished loading.
                // getCommentList repeats this check itself.
                if (!hasGetComment) {
                    getCommentList();
                }
            }
        });

        // Registers a JsInterface instance under the name androidJs for scripts in the loaded
        // page. JavaScript is enabled above.
        wv.addJavascriptInterface(new JsInterface(), "androidJs");
    }

    public class JsInterface {

    }

    @Override
    protected void initAction() {
        // The post-comment button is only made visible after the comment preview loads. It passes
        // the material on to SendMaterialCommentActivity.
        fl_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaterialDetailActivity.this, SendMaterialCommentActivity.class);
                intent.putExtra("material", material);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.menu_material_detail_toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // No material means no extras to pass, so the click is ignored.
                if (material == null) return false;
                Intent intent = null;
                // The shop screen receives only the id and title as separate extras. The drawing
                // and works screens get the whole material through the shared code below.
                if (item.getItemId() == R.id.toolbar_shop_cart) {
                    Intent shopIntent = new Intent(MaterialDetailActivity.this, MaterialShopActivity.class);
                    shopIntent.putExtra("id", material.getId());
                    shopIntent.putExtra("title", material.getKeyname());
                    startActivity(shopIntent);
                } else if (item.getItemId() == R.id.toolbar_draw) {
                    intent = new Intent(MaterialDetailActivity.this, MaterialDrawListActivity.class);
                } else if (item.getItemId() == R.id.toolbar_opus) {
                    intent = new Intent(MaterialDetailActivity.this, MaterialOpusListActivity.class);
                }
                if (intent != null) {
                    intent.putExtra("material", material);
                    startActivity(intent);
                }
                // Returns false in every branch, including the handled ones.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the WebView so page activity pauses and resumes along
        // with the screen.
        wv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the WebView is only created when a material was passed in
        if (wv != null) {
            // Loads an empty page first so the current page stops before the WebView is destroyed.
            wv.loadUrl("about:blank");
            wv.destroy();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_material_detail;
    }

    private void getCommentList() {
        // Requires an unsent request and a material with a non-empty id. The flag is flipped
        // immediately so concurrent page finishes cannot send a duplicate.
        if (!hasGetComment && material != null && !TextUtils.isEmpty(material.getId()) ) {
            hasGetComment = true;
            RequestParams params = new RequestParams();
            params.put("newsid", material.getId());
            // Always page 1 with five items, which is a short preview. The full paged list is in
            // MaterialCommentListActivity, which uses the same endpoint.
            params.put("page", 1);
            params.put("pagesize", 5);

            AsyncHttpClientUtil.post(this, "https://api.artshop.example/AndroidApi/publicedit.php?m=publicedit_list", params, new ResponseHandler(this, false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                    JSONObject jsonObject=response.getJSONObject("data");
                    // Here "data" is read as an object, and only its "list" value is checked. An
                    // empty string form gives clv an empty list, otherwise the array is mapped by
                    // Gson to MaterialComment objects.
                    if (TextUtils.isEmpty(String.valueOf(jsonObject.get("list")))) {
                        clv.setData(material, new ArrayList<MaterialComment>());
                        // The send button appears only after a successful response. A failed
                        // request leaves it hidden.
                        fl_send.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        List<MaterialComment> materialCommentList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MaterialComment>>() {}.getType());
                        clv.setData(material, materialCommentList);
                        fl_send.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
