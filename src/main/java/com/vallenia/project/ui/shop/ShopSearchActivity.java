/*
 * Mall search screen with a text box, a search history panel and a WebView that shows results.
 * Typing switches between the history panel, shown while the box is empty, and the clear button.
 * Pressing the keyboard's search action calls search, which records the keyword, hides history and
 * loads the results page. A progress bar fed by the WebChromeClient tracks the load. The page
 * talks back through JSInterface to open product detail screens and to ask for the user's id and
 * token. A Timer delays showing the keyboard and is cancelled in onDestroy.
 */
package com.vallenia.project.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.search.SearchHistoryView;
import com.vallenia.project.widget.search.SearchHistoryView_Shop;

import java.util.Timer;
import java.util.TimerTask;

public class ShopSearchActivity extends BaseActivity{

    private WebView wv;
    private ProgressBar progress;
    private EditText et_search;private ImageView iv_clear;
    private FrameLayout fl_history;
    private SearchHistoryView_Shop v_history;

    /**
     * One Timer is shared by every popSoftInput call. Its tasks run on the timer's own thread, and
     * the cancel in onDestroy drops any pending keyboard task.
     */
    private Timer timer=new Timer();

    /**
     * Only RoutePush calls with this page type open a product detail screen.
     */
    private final String PAGE_TYPE_MALL_DETAIL="mallDetail";//商品详情

    @Override
    protected int getContentLayout() {
        return R.layout.activity_shop_search;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        wv=(WebView) findViewById(R.id.wv);
        progress=(ProgressBar) findViewById(R.id.progress);
        et_search=(EditText)findViewById(R.id.et_search);
        iv_clear=(ImageView)findViewById(R.id.iv_clear);
        fl_history=(FrameLayout)findViewById(R.id.fl_history);
        v_history=(SearchHistoryView_Shop)findViewById(R.id.v_history);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        // The WebView settings and bridge are set up here, but no page loads until the first
        // search.
        initWebViewSettings();
    }

    @Override
    protected void initAction() {
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. An empty box is swallowed without
                // searching. Returning false for other actions lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword=et_search.getText().toString();
                    if(TextUtils.isEmpty(keyword)){
                        return true;
                    }
                    search(keyword);
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The history panel shows only while the box is empty and the clear button only
                // while it has text. Clearing through iv_clear therefore brings history back.
                if(s.length()==0){
                    fl_history.setVisibility(View.VISIBLE);
                    iv_clear.setVisibility(View.GONE);
                }else{
                    fl_history.setVisibility(View.GONE);
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        v_history.setHistoryItemClickListener(new SearchHistoryView.HistoryItemClickListener() {
            @Override
            public void itemClick(String text) {
                // Picking a history entry fills the box, puts the caret at the end and raises the
                // keyboard, but does not search. The user still has to press search.
                et_search.setText(text);
                et_search.setSelection(text.length());
                popSoftInput();
            }
        });
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private void popSoftInput(){
        // Focus is taken at once, and the keyboard is requested 500 ms later from the shared
        // Timer. Scheduling after onDestroy would throw, because a cancelled Timer rejects new
        // tasks.
        et_search.requestFocus();
        //弹出软键盘
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_search, 0);
            }
        },500);
    }

    private void search(String keyword){
        // The keyword is recorded before the load starts. The bar is then reset to 0 and shown,
        // and onProgressChanged hides it again when progress reaches 100.
        v_history.addNewSearchHistoryToList(keyword);
        fl_history.setVisibility(View.GONE);
        wv.loadUrl("http://test-mall.shop.example/mall/search?key="+keyword);

        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);

    }

    private void initWebViewSettings(){
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        //noinspection deprecation
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        //  css和图片能正常显示。设置允许在WebView中加载来自HTTP和HTTPS的内容
        wv.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, hence the version check. On those versions
        // it lets the HTTP mall pages load both HTTP and HTTPS resources.
        if(Build.VERSION.SDK_INT >= 21){
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String userAgent=wv.getSettings().getUserAgentString();
        // String.replace swaps every occurrence of Android in the agent string. For example,
        // "Linux; Android 10" becomes "Linux; SHOPAPP_ADD 10", so pages that look for Android
        // there no longer find it.
        wv.getSettings().setUserAgentString(userAgent.replace("Android", "SHOPAPP_ADD"));
        //显示加载进度
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.d(ShopSearchActivity.this,"onProgressChanged","newProgress="+newProgress);
                progress.setProgress(newProgress);
                // The bar hides only at exactly 100; a load that stops earlier leaves it visible.
                if(newProgress==100){
                    progress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv.setWebViewClient(new WebViewClient());
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    public class JSInterface {

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url){
            // Only the mallDetail type is handled. The url is a path joined after the mall host
            // and its slash, so goods/12 becomes the host plus /goods/12, which is passed to
            // GoodDetailActivity as the url extra.
            if(TextUtils.equals(pageType, PAGE_TYPE_MALL_DETAIL)){
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(ShopSearchActivity.this,"JsInterface","pageType="+pageType+",url="+url);
                        Intent intent=new Intent(ShopSearchActivity.this,GoodDetailActivity.class);
                        intent.putExtra("url","http://test-mall.shop.example/"+url);
                        startActivity(intent);
                    }
                });
            }

        }


        @JavascriptInterface
        public void isLogin(){
            // Bridge calls arrive off the UI thread, so the WebView work is posted. The page
            // always gets a reply. When no user is stored, or the current page is not on the mall
            // host, that reply is -1 for both the id and the token.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo= GlobalInfoManager.getUserInfo(ShopSearchActivity.this);
                    if(userInfo!=null&&TextUtils.equals(Uri.parse(String.valueOf(wv.getUrl())).getHost(),"test-mall.shop.example")){
                        LogUtil.d(ShopSearchActivity.this,"JSInterface.isLogin","userInfo.userid="+userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('"+userInfo.getUserid()+"','"+userInfo.getToken()+"')");
                    }else{
                        LogUtil.d(ShopSearchActivity.this,"JSInterface.isLogin","userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('"+"-1"+"','"+"-1"+"')");
                    }
                }
            });
        }
    }

}
