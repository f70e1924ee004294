/*
 * Shows a mall product page and connects it to native screens. initData reads the "url" extra and
 * takes its "id" query parameter. It then starts two asynchronous POSTs that fill the share title,
 * text and snapshot image URL, registers the androidJs bridge and loads the page. The share button
 * reads those fields only when tapped, so it works once both responses have arrived.
 * GoodDetailInterface methods pass login credentials to the page's UAUidToken function and open
 * the cart, order, login, image, comment and customer-service screens; the cart badge is driven
 * both by the bridge and by MessageReceiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.vallenia.project.ui.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.ShareWorkPopDialog1;
import com.vallenia.project.ui.common.ImagesPreviewActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends WebViewActivity { // 商品详情页面

    /**
     * Product id taken from the page URL. It is null when the URL has no id parameter, and that
     * null is passed on to both requests.
     */
    private String id = "";

    /**
     * Page address from the "url" extra. It is also the link handed to the share dialog and the
     * value that every isOwnPage check tests.
     */
    private String url;

    /**
     * Stays empty until getSnapValue succeeds. While it is empty, the share button shows a toast
     * instead of sharing.
     */
    private String snapUrl = ""; // 分享图片的url

    private String shareUrl; // 分享页面的url

    private String shareContent; // 分享内容

    private String shareTitle; // 分享标题

    /**
     * Created in addCartNumView during initToolbar. The receiver and changeCartNum write to it, so
     * initToolbar must have run before either is used.
     */
    private TextView tv_cart_num; // 购物车数量

    /**
     * Both page types are matched exactly against the pageType string the page passes to
     * RoutePush.
     */
    private final String PAGE_TYPE_MALL_DETAIL = "mallDetail"; // 商品详情

    private final String PAGE_TYPE_GOOD_COMMENT = "mallComment"; // 商品评论

    /**
     * Links the startActivityForResult call in SignIn to the branch in onActivityResult that
     * pushes fresh credentials to the page.
     */
    private final int REQUEST_CODE_LOGIN = 10001; // 登录

    /**
     * Action this activity's receiver listens for. changeCartNum broadcasts to a different,
     * HomeActivity action, so a badge change made here does not come back to this receiver.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.ui.shop.GoodDetailActivity.MESSAGE_RECEIVED_ACTION";

    private MessageReceiver mMessageReceiver;

    @Override
    protected void initData() {

        // Initialised before the share dialog can be opened from the toolbar.
        ShareSDK.initSDK(this);

        url = getIntent().getStringExtra("url");
        Log.e("devuser","goosDetailActivity::::"+url);
        // Without a URL there is nothing to show or parse, so the activity closes before any
        // request or page load.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Example: for a url ending in ?id=42 this yields "42".
        id = Uri.parse(url).getQueryParameter("id");

        // Both requests run asynchronously alongside the page load. Their results only land in
        // fields that the share button reads later.
        getSnapValue();
        getDetailContent();

        initWebViewSettings();

        // The bridge is added before loadUrl so the first page load already sees the androidJs
        // object. The plain WebViewClient keeps links inside this view instead of handing them to
        // a browser.
        wv.addJavascriptInterface(new GoodDetailInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    /**
     * Fetches product data with an empty POST body and copies goods.name and goods.details into
     * the share title and text. A failure, an empty body or a parse error leaves those fields as
     * they were, so sharing stays on its toast.
     */
    public void getDetailContent() {

        RequestParams params = new RequestParams();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(NetWorkUtil.getGoodsDetail(id), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) return;
                try {
                    JSONObject rootObj = new JSONObject(responseString);
                    // getJSONObject and getString throw when a key is missing. A response lacking
                    // goods or details therefore ends in the catch with shareContent still unset.
                    JSONObject goodsObj = rootObj.getJSONObject("goods");
                    if (goodsObj != null) {
                        shareTitle = goodsObj.getString("name");
                        shareContent = goodsObj.getString("details");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Requests this product's snapshot image and stores its snapshotUrl. A missing key throws
     * JSONException, and snapUrl keeps its empty default.
     */
    public void getSnapValue() {

        RequestParams params = new RequestParams();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(NetWorkUtil.getWechatDrawSnapshotImage(id), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) return;

                try {
                    JSONObject snapObj = new JSONObject(responseString);
                    snapUrl = snapObj.getString("snapshotUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        tv_toolbar_tile.setText("商品详情");

        iv_toolbar_menu.setImageResource(R.mipmap.ic_shopping_cart_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu2.setVisibility(View.INVISIBLE);
        iv_toolbar_menu2.setImageResource(R.mipmap.ic_share_black_24dp);
        iv_toolbar_menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text and the image are required here; the title is passed as it stands.
                // The link that gets shared is the page url.
                if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(snapUrl)) {
                    ShareWorkPopDialog1.shareWorkDetail(GoodDetailActivity.this, shareTitle, shareContent, url, snapUrl);
                } else
                    showLongToast("分享的内容没有获取到");
            }
        });
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodDetailActivity.this, ShopCartActivity.class);
                startActivity(intent);
            }
        });

        addCartNumView();
    }

    /**
     * Overlays a round 18dp count badge on the content FrameLayout, anchored to the right with 8dp
     * top and right margins.
     */
    private void addCartNumView() {
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

        tv_cart_num = new TextView(this);
        tv_cart_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_dynamic_num_bg_circle));
        tv_cart_num.setTextColor(getResources().getColor(R.color.textColorWhite));
        tv_cart_num.setTextSize(11f);
        tv_cart_num.setGravity(Gravity.CENTER);

        // dp values are converted to pixels so the badge keeps the same physical size on every
        // screen density.
        int marginDP = DensityUtil.dp2px(this, 8);
        int sizeDP = DensityUtil.dp2px(this, 18);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(sizeDP, sizeDP);

        lParams.gravity = Gravity.RIGHT;
        lParams.setMargins(0, marginDP, marginDP, 0);

        decorView.addView(tv_cart_num, lParams);
        // Hidden until a non-empty count other than "0" arrives from the page or a broadcast.
        tv_cart_num.setVisibility(View.GONE);
    }

    /**
     * Runs for every result with the login request code, whatever the resultCode. If the user
     * backed out, getUserInfo yields null and the page is left untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
            if (userInfo != null && isOwnPage(url))
                wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
        }
    }

    /**
     * Updates the cart badge from broadcasts that carry type "cart" and a cartNum string. Unlike
     * changeCartNum, it does not check login first. Example: cartNum "3" shows 3, while "0", an
     * empty value or a missing value hides the badge.
     */
    class MessageReceiver extends BroadcastReceiver { // 消息接收

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

                String type = intent.getStringExtra("type");

                if (TextUtils.equals(type, "cart")) { // 购物车数目改变
                    String cartNum = intent.getStringExtra("cartNum");
                    if (!TextUtils.isEmpty(cartNum) && !TextUtils.equals(cartNum, "0")) {
                        tv_cart_num.setVisibility(View.VISIBLE);
                        tv_cart_num.setText(cartNum);
                    } else {
                        tv_cart_num.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Called from onCreate. onDestroy unregisters this same instance, so the two calls must stay
     * paired.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();

        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is torn down.
        // unregisterReceiver throws if that registration never happened.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Methods the page calls on androidJs. Each call arrives off the main thread, so each method
     * posts its work through wv.post before touching views or starting screens.
     */
    public class GoodDetailInterface { // js接口

        /**
         * Answers the page with UAUidToken(userid, token) when a user is logged in and the loaded
         * url passes isOwnPage. Otherwise it sends "-1" for both, so the page always gets a reply.
         */
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GoodDetailActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(GoodDetailActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(GoodDetailActivity.this, "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','" + "-1" + "')");
                    }
                }
            });
        }

        /**
         * The url parameter shadows the field. The order screen therefore gets the page-supplied
         * path appended to the mall base address, plus the content string unchanged.
         */
        @JavascriptInterface
        public void preorder(final String contentPassToNext, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(GoodDetailActivity.this, "JsInterface", "contentPassToNext=" + contentPassToNext + ",url=" + url);
                    Intent intent = new Intent(GoodDetailActivity.this, OrderInfoEnsureActivity.class);
                    intent.putExtra("content", contentPassToNext);
                    intent.putExtra("url", "http://test-mall.example/" + url);
                    startActivity(intent);
                }
            });
        }

        /**
         * Does nothing when isOwnPage(url) fails. A logged-in user gets credentials pushed
         * straight back; otherwise LoginActivity opens, and onActivityResult completes the
         * exchange after login.
         */
        @JavascriptInterface
        public void SignIn() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(GoodDetailActivity.this, "JsInterface", "SignIn");
                    if (!isOwnPage(url)) {
                        return;
                    }
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GoodDetailActivity.this);
                    if (userInfo != null) { // 已经登录了
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    } else {
                        Intent intent = new Intent(GoodDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_LOGIN);
                    }
                }
            });
        }

        /**
         * A logged-out user always sees no badge, and nothing is broadcast. Otherwise the badge
         * follows the same rule as MessageReceiver, and the raw count is rebroadcast under the
         * HomeActivity action with type "cart".
         */
        @JavascriptInterface
        public void changeCartNum(final String cartNum) {
            wv.post(new Runnable() {
                @Override
                public void run() { // 修改购物车数量
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GoodDetailActivity.this); // 未登录且未获取用户信息，不显示数量
                    if (userInfo == null) {
                        tv_cart_num.setVisibility(View.GONE);
                        return;
                    }

                    if (!TextUtils.isEmpty(cartNum) && !TextUtils.equals(cartNum, "0")) {
                        tv_cart_num.setVisibility(View.VISIBLE);
                        tv_cart_num.setText(cartNum);
                    } else {
                        tv_cart_num.setVisibility(View.GONE);
                    }

                    Intent intent = new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION");
                    intent.putExtra("type", "cart");
                    intent.putExtra("cartNum", cartNum);
                    sendBroadcast(intent);
                }
            });
        }

        /**
         * Turns an array-like string into an array by stripping quotes and brackets and splitting
         * on commas. Example: ["a.jpg","b.jpg"] with index "1" becomes {a.jpg, b.jpg}, opening at
         * position 1, while ["a.jpg"] becomes a one-element array and [] becomes one empty string.
         * A non-numeric index makes Integer.parseInt throw.
         */
        @JavascriptInterface
        public void imgListShow(final String photoArrays, final String index) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(GoodDetailActivity.this, "imageListShow", "photoArrays = " + photoArrays);
                    String newString = photoArrays.replace("\"", "");
                    newString = newString.replace("[", "");
                    newString = newString.replace("]", "");
                    LogUtil.d(GoodDetailActivity.this, "imageListShow", "photoArraysShort = " + newString);
                    String photos[] = null;
                    // 含有逗号的情况
                    if (newString.contains(",")) {
                        photos = newString.split(",");
                    } else {
                        photos = new String[]{newString};
                    }

                    Intent intent = new Intent(GoodDetailActivity.this, ImagesPreviewActivity.class);
                    intent.putExtra("photos", photos);
                    intent.putExtra("originalIndex", Integer.parseInt(index));
                    intent.putExtra("title", "看图");
                    startActivity(intent);
                }
            });
        }

        /**
         * mallDetail stacks a new GoodDetailActivity for the linked product, and mallComment opens
         * the comment list. Both append the path to the mall base address; any other pageType does
         * nothing.
         */
        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(GoodDetailActivity.this, "JsInterface", "pageType=" + pageType + ",url=" + url);
                    if (TextUtils.equals(pageType, PAGE_TYPE_MALL_DETAIL)) {
                        Intent intent = new Intent(GoodDetailActivity.this, GoodDetailActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_GOOD_COMMENT)) {
                        Intent intent = new Intent(GoodDetailActivity.this, GoodCommentListActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Opens the Unicorn service screen with a product card built from the page's values, and
         * returns silently when the service is unavailable. urlString serves as both the consult
         * source and the card link.
         */
        @JavascriptInterface
        public void customerService(final String title, final String desc, final String pictureUrlString, final String urlString, final String note) {
            wv.post(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d(GoodDetailActivity.this, "customerService", "title = " + title + ",desc = " + desc + ",picture = " + pictureUrlString + ",urlString = " + urlString + ",note = " + note);

                    if (!Unicorn.isServiceAvailable())
                        return;
                    ConsultSource source = new ConsultSource(urlString, title, "自定义信息");
                    source.productDetail = new ProductDetail.Builder().setPicture(pictureUrlString).setTitle(title).setNote(note).setUrl(urlString).setDesc(desc).setShow(1).setAlwaysSend(true).create();
                    Unicorn.openServiceActivity(GoodDetailActivity.this, "商城客服", source);
                }
            });
        }
    }
}
