/*
 * Shows one material's detail page in a WebView with pull-to-refresh, followed by a short list of
 * its comments and a button to write a new one. initData resolves the material, creates the
 * WebView in code, adds it to its container and loads the page. When a page finishes loading, the
 * WebViewClient requests the first five comments. Their response fills the comment view and
 * reveals the send button, and the end of that request stops the refresh spinner. The WebView is
 * paused, resumed and destroyed together with the fragment.
 */
package com.vallenia.project.testknowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.MaterialComment;
import com.vallenia.project.ui.knowledge.SendMaterialCommentActivity;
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

@SuppressLint({"NewApi", "ValidFragment"})
public class KnowledgeItemFragment extends BaseFragment {

    // Created in code in initData and added to fl_wv, not inflated from the layout.
    private WebView wv;
    private CommentListView clv;
    private FrameLayout fl_wv, fl_send;
    private IntelligentMaterialChild material;
    // Checked both in onPageFinished and at the start of getCommentList before any comment request
    // is sent.
    private boolean hasGetComment = false;
    private SwipeRefreshLayout srl;

    public KnowledgeItemFragment() {
    }

    public KnowledgeItemFragment(IntelligentMaterialChild material) {
        this.material = material;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_knowledge_item;
    }

    @Override
    protected void initUi() {
        fl_wv = (FrameLayout) contentView.findViewById(R.id.fl_wv);
        clv = (CommentListView) contentView.findViewById(R.id.clv);
        fl_send = (FrameLayout) contentView.findViewById(R.id.fl_send);
        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void initData() {
        // A fragment the system recreated has no material; the screen's "material" extra holds it.
        if (material == null) {
            material = (IntelligentMaterialChild) getActivity().getIntent().getSerializableExtra("material");
        }
        // material must be non-null at this point, because getId is called on it directly; the
        // page address ends with the material id.
        final String url = "https://test-web.paintshare.example/materials/info/" + material.getId();
        wv = new WebView(getContext());
        fl_wv.addView(wv);
        initWebViewSettings();
        // Posting runs the first load from the WebView's message queue after it has been added to
        // fl_wv. The spinner is switched on here by hand and is switched off when the comment
        // request finishes.
        wv.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                if (!TextUtils.isEmpty(url)) {
                    wv.loadUrl(url);
                } else {
                    wv.loadDataWithBaseURL(null, "<head> \n" +
                            "<link rel=\"stylesheet\" href=\"file:///android_asset/android_base.css\" type=\"text/css\" >" +
                            " \n<title>" + material.getKeyname() + "</title></head> 详情", "text/html", "utf-8", null);
                }
            }
        });
        // A pull reloads the same page. When it finishes, onPageFinished runs again and, while
        // hasGetComment is false, requests the comments again; the end of that request stops the
        // spinner.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!TextUtils.isEmpty(url)) {
                    wv.loadUrl(url);
                } else {
                    wv.loadDataWithBaseURL(null, "<head> \n" +
                            "<link rel=\"stylesheet\" href=\"file:///android_asset/android_base.css\" type=\"text/css\" >" +
                            " \n<title>" + material.getKeyname() + "</title></head> 详情", "text/html", "utf-8", null);
                }
            }
        });
    }

    @Override
    protected void initAction() {
        fl_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendMaterialCommentActivity.class);
                // The material is passed as a Serializable extra, the same way this fragment reads
                // it back from an intent.
                intent.putExtra("material", material);
                startActivity(intent);
            }
        });
    }

    public class JsInterface {
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        // String.replace swaps every occurrence of "Android" in the default user agent, not just
        // the first one, so the loaded page receives the altered agent string.
        String ua = wv.getSettings().getUserAgentString();
        String mUa = ua.replace("Android", "MATIXIANG_ADD");
        wv.getSettings().setUserAgentString(mUa);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Comments are fetched only after the page has loaded, not at the same time.
                // onPageFinished runs again on every reload, so each reload can start another
                // comment request.
                if (!hasGetComment) {
                    getCommentList();
                }
            }

        });
        // Page scripts can reach this object under the name androidJs; JsInterface declares no
        // methods.
        wv.addJavascriptInterface(new KnowledgeItemFragment.JsInterface(), "androidJs");
    }

    @Override
    public void onResume() {
        super.onResume();
        wv.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        wv.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading about:blank first stops the current page before the WebView is destroyed.
        wv.loadUrl("about:blank");
        wv.destroy();
    }

    //获取评论列表
    private void getCommentList() {
        if (hasGetComment || material == null || TextUtils.isEmpty(material.getId())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("newsid", material.getId());
        // With page 1 and a pagesize of 5, only the first five comments are requested.
        params.put("page", 1);
        params.put("pagesize", 5);
        AsyncHttpClientUtil.post(getContext(), "https://api.paintshare.example/AndroidApi/publicedit.php?m=publicedit_list", params, new ResponseHandler(getContext(), false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // Here "data" must be an object. Only a "list" value whose text is empty counts as
                // no comments, and the view then gets an empty list.
                JSONObject data = response.getJSONObject("data");
                if (TextUtils.isEmpty(String.valueOf(data.get("list")))) {
                    clv.setData(material, new ArrayList<MaterialComment>());
                    // The send button is revealed only after the comment view has its data, in
                    // both branches.
                    fl_send.setVisibility(View.VISIBLE);
                    return;
                }
                JSONArray jsonArray = data.getJSONArray("list");
                List<MaterialComment> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MaterialComment>>() {
                }.getType());
                clv.setData(material, list);
                fl_send.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner that initData and refresh started, whether the comment request
                // succeeded or failed.
                srl.setRefreshing(false);
            }
        });
    }

}
