/*
 * Shows the current user's bookmarked goods as a web page in the inherited WebView, reloading it
 * on each resume. With no logged-in user it opens the login screen and finishes. Otherwise it
 * registers a JavaScript bridge named "androidJs". Through the bridge, the page can ask for the
 * user's id and token, which are only sent to pages that isOwnPage accepts, and can open a goods
 * detail screen natively.
 */
package com.vallenia.project.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.shop.GoodDetailActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class GoodCollectListActivity extends WebViewActivity {
    private String url;
    /**
     * Builds the bookmark URL from the user id, so it requires a logged-in user.
     */
    @Override
    protected void initData() {
        if(GlobalInfoManager.getUserInfo(this)==null){
            startActivity(new Intent(GoodCollectListActivity.this, LoginActivity.class));
            super.finish();
        }else{
            url="http://test-mall.app-service.example/u/"+GlobalInfoManager.getUserInfo(this).getUserid()+"/bookmark/mall";
            initWebViewSettings();
            wv.addJavascriptInterface(new GoodCollectListInterface(),"androidJs");
            wv.setWebViewClient(new WebViewClient());
        }
    }

    @Override
    protected void onResume() {
        // Loads the URL on every resume, so coming back from another screen reloads the list.
        wv.loadUrl(url);
        super.onResume();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("收藏商品");
    }

    private final String PAGE_TYPE_MALL_DETAIL="mallDetail";
    /**
     * Its methods are called by page JavaScript on a thread other than the UI thread, which is why
     * each one posts its work to the WebView.
     */
    public class GoodCollectListInterface{
        @JavascriptInterface
        public void isLogin(){
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo=GlobalInfoManager.getUserInfo(GoodCollectListActivity.this);
                    // Sends the id and token only when a user is logged in and isOwnPage accepts
                    // the URL, by calling the page's UAUidToken function.
                    if(userInfo!=null&&isOwnPage(url)){
                        LogUtil.d(GoodCollectListActivity.this,"JSInterface.isLogin","userInfo.userid="+userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('"+userInfo.getUserid()+"','"+userInfo.getToken()+"')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(String type,final String url){
            if(TextUtils.equals(type,PAGE_TYPE_MALL_DETAIL)){
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent(GoodCollectListActivity.this, GoodDetailActivity.class);
                        intent.putExtra("url","http://test-mall.app-service.example/"+url);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
