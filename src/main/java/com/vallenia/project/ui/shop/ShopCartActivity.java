/*
 * Hosts the mall's shopping cart page in the inherited WebView and links it to native screens
 * through ShopCartInterface, registered as androidJs. Without a stored login, initData opens the
 * login screen and closes this one; otherwise it loads the cart page. The toolbar button toggles
 * the page's edit mode. The page's preorder call opens order confirmation for a result, and any
 * result for that request makes the page refresh. Cart count changes from the page are rebroadcast
 * so the home and product detail screens can update.
 */
package com.vallenia.project.ui.shop;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.R;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 购物车
 */

public class ShopCartActivity extends WebViewActivity{

    private MenuItem toolbar_edit;
    /**
     * Starts false, which shows the list icon. It flips on each toolbar tap, alongside each
     * changeEdit() sent to the page.
     */
    private boolean isInEditStatus;

    /**
     * Request code for the order confirmation screen. onActivityResult matches on it alone, so the
     * cart refreshes whatever the result code is, including a cancel.
     */
    private final int REQUEST_CODE_PAY=1000;

    //商城主页
    private final String PAGE_TYPE_INDEX="mallIndex";



    @Override
    protected void initData() {
        LoginUserInfo userInfo= GlobalInfoManager.getUserInfo(this);
        // Without a stored user, the WebView is never configured or loaded in this branch.
        if(userInfo==null){
            startActivity(new Intent(ShopCartActivity.this, LoginActivity.class));
            super.finish();
        }else{
            initWebViewSettings();
            wv.addJavascriptInterface(new ShopCartInterface(), "androidJs");
            wv.setWebViewClient(new WebViewClient());
            wv.loadUrl("http://test-mall.shop.example/cart/cart");

        }

    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("购物车");
        iv_toolbar_menu.setImageResource(R.mipmap.ic_subject_black_24dp);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.loadUrl("javascript:changeEdit()");
                isInEditStatus = !isInEditStatus;
                iv_toolbar_menu.setImageResource(isInEditStatus ? R.mipmap.ic_done_black_24dp : R.mipmap.ic_subject_black_24dp);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so returning from order confirmation by any path
        // reloads the cart through the page's refresh().
        if(requestCode==REQUEST_CODE_PAY){
            LogUtil.d(this,"onActivityResult","shopCartListRefresh");
            wv.loadUrl("javascript:refresh()");
        }
    }

    public class ShopCartInterface {
        @JavascriptInterface
        public void preorder(final String contentPassToNext, final String url){
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(ShopCartActivity.this,"JsInterface","contentPassToNext="+contentPassToNext+",url="+url);
                    Intent intent=new Intent(ShopCartActivity.this,OrderInfoEnsureActivity.class);
                    intent.putExtra("content",contentPassToNext);
                    intent.putExtra("url","http://test-mall.shop.example/"+url);
                    startActivityForResult(intent,REQUEST_CODE_PAY);
                }
            });
        }

        @JavascriptInterface
        public void isLogin(){
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo= GlobalInfoManager.getUserInfo(ShopCartActivity.this);
                    // This checks the host of the page currently shown rather than a saved url.
                    // String.valueOf turns a null getUrl() into the text null, which parses with
                    // no host. In that case the equals check fails and nothing is sent before a
                    // page has loaded.
                    if(userInfo!=null&&TextUtils.equals(Uri.parse(String.valueOf(wv.getUrl())).getHost(),"test-mall.shop.example")){
                        LogUtil.d(ShopCartActivity.this,"JSInterface.isLogin","userInfo.userid="+userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('"+userInfo.getUserid()+"','"+userInfo.getToken()+"')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void changeCartNum(final String cartNum){
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(ShopCartActivity.this,"Js.changeCartNum","cartNum="+cartNum);
                    // An empty or "0" count hides the edit button. Any other text, including a
                    // non-numeric one, shows it.
                    if(TextUtils.isEmpty(cartNum)||TextUtils.equals(cartNum,"0")){
                        iv_toolbar_menu.setVisibility(View.GONE);
                    }else{
                        iv_toolbar_menu.setVisibility(View.VISIBLE);
                    }
                    //刷新商城主页
                    Intent intent=new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION");
                    // Both broadcasts carry type cart and the raw count string, so each receiver
                    // gets exactly the text the page sent.
                    intent.putExtra("type", "cart");
                    intent.putExtra("cartNum", cartNum);
                    sendBroadcast(intent);
                    //刷新商品详情页
                    Intent intent_DetailActivity=new Intent("com.atrwall.project.ui.shop.GoodDetailActivity.MESSAGE_RECEIVED_ACTION");
                    intent_DetailActivity.putExtra("type", "cart");
                    intent_DetailActivity.putExtra("cartNum", cartNum);
                    sendBroadcast(intent_DetailActivity);
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(String pageType, String url){
            // Only the mallIndex page type is handled, and it closes the cart screen. The url is
            // ignored, and other page types do nothing.
            if(TextUtils.equals(pageType, PAGE_TYPE_INDEX)){
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }

    }
}
