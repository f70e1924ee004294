/*
 * Shows one work's detail page in a WebView and links it to native screens and a native comment
 * bar. initData loads the page for the intent's id and separately fetches the work's detail object
 * and a snapshot URL, which sharing and deleting use later. The page calls back through the
 * androidJs bridge: goComment stores the target ids and opens or closes the comment bar with
 * handler messages 1 and 2, and sendComment posts the text and then calls the page's comment
 * function. Each onResume reloads the logged-in user and pushes its id and token, or -1 for both,
 * into the page through UAUidToken.
 */
package com.vallenia.project.testbookdetails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawImagepreviewActivity;
import com.vallenia.project.testknowledge.MaterialDetail2Activity;
import com.vallenia.project.testpersonalcenter.UserOpusListActivity2;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OpusDetailActivity2 extends BaseActivity {

    /**
     * Work id from the launching intent's "id" extra; it is used for the page URL, the detail
     * request and the snapshot request.
     */
    private String id;
    private SwipeRefreshLayout srl;
    private WebView wv;
    private ProgressBar progress;
    private ImageView iv;
    private EditText etComment;
    private ImageView ivComment;
    private LinearLayout emo_linear;
    private InputMethodManager imm;
    /**
     * Latest text of the comment box, copied in by the key listener, which is what the send button
     * reads.
     */
    private String comment = "";
    /**
     * Set once a comment has been sent; initAction clears the box when it is true.
     */
    private boolean isComment = false;

    /**
     * 标记程序自动改变
     */
    private boolean programmaticalTextChange = false;
    /**
     * Synthetic key event that MyTextWatcher dispatches to the comment box on text changes, so the
     * key listener runs and refreshes comment even for input that arrives without a real key
     * event.
     */
    private KeyEvent UnknownKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN);
    /**
     * Records whether the last goComment opened (true) or closed (false) the comment bar.
     */
    private boolean isFlag = true;
    /**
     * Logged-in user, reloaded on every onResume; null means logged out, which makes goComment,
     * follow and confirmlogin open the login screen.
     */
    private LoginUserInfo userInfo;

    /**
     * Nickname and user id are copied from userInfo in goComment and passed to the page's comment
     * function after a successful post; rnewsid and rtuserid are the ids the page gave goComment
     * and become the newsid and tuserid params.
     */
    private String nickname;
    private String userid;
    private String rnewsid;
    private String rtuserid;

    /**
     * Parsed work detail; null until getOpusDetail succeeds, so the toolbar share and the delete
     * handler check it first.
     */
    private OpusDetail opusDetail;
    /**
     * Snapshot image URL set by getSnapValue; it stays empty if that request fails or returns
     * nothing usable.
     */
    private String snapUrl = "";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_opus_detail2;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) findViewById(R.id.wv);
        progress = (ProgressBar) findViewById(R.id.progress);
        iv = (ImageView) findViewById(R.id.iv);
        etComment = (EditText) findViewById(R.id.et_comment);
        ivComment = (ImageView) findViewById(R.id.iv_comment);
        emo_linear = (LinearLayout) findViewById(R.id.emo_linear);

    }

    @Override
    protected void initData() {
        initWebViewSettings();
        ShareSDK.initSDK(this);
        // Posted so the first load runs on the UI thread after the rest of initData has set up the
        // view.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl("http://test.artapp.example/copys_content/" + id);
            }
        });
        // Pull-to-refresh reloads the same URL; the spinner is stopped in onPageFinished.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wv.loadUrl("http://test.artapp.example/copys_content/" + id);
            }
        });

        // Both requests run independently of the page load and of each other, filling opusDetail
        // and snapUrl whenever they return.
        getOpusDetail();
        getSnapValue();
    }

    @Override
    protected void initAction() {

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown only while the comment bar is open (message 1), so tapping
                // it sends message 2 to close the bar and the keyboard.
                if (iv.getVisibility() == View.VISIBLE) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        //发送评论
        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a toast; in both branches the keyboard and the emoji row
                // are then closed.
                if (comment != null && comment.length() > 0) {
                    sendComment(comment);
                    // Clearing the box fires MyTextWatcher, which dispatches UnknownKey, so the
                    // key listener resets comment to "" as well.
                    etComment.setText("");
                    isComment = true;
                } else {
                    Toast.makeText(OpusDetailActivity2.this, "评论不能为空!", Toast.LENGTH_LONG).show();
                }
                imm = (InputMethodManager) OpusDetailActivity2.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                emo_linear.setVisibility(View.GONE);
            }
        });
        etComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves the key unhandled here, so the EditText still processes
                // it normally.
                comment = ((EditText) v).getText().toString();
                return false;
            }
        });

        //监听文本变化的工具类
        etComment.addTextChangedListener(new MyTextWatcher(etComment));
        //如果已经评论过,清空输入框
        if (isComment) {
            etComment.setText("");
        }
        //删除监听
        ShareWorkPopDialog.setOnWorkDeleteClickListener(new ShareWorkPopDialog.OnWorkDeleteClickListener() {
            @Override
            public void deleteWork() {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }


    /**
     * Created during construction on the main thread, so it runs there; bridge calls, which arrive
     * on a WebView thread, send messages here to change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 opens the comment bar (overlay, emoji row, focus, keyboard), message 2
            // reverses it, and message 3 asks to delete the loaded work.
            if (msg.what == 1) {
                iv.setVisibility(View.VISIBLE);
                emo_linear.setVisibility(View.VISIBLE);
                etComment.setFocusable(true);
                etComment.requestFocus();
                imm = (InputMethodManager) OpusDetailActivity2.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The bar was closed before message 1, so toggling here brings the keyboard up.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (msg.what == 2) {
                iv.setVisibility(View.GONE);
                imm = (InputMethodManager) OpusDetailActivity2.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                emo_linear.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                if (opusDetail != null) {
                    ShareWorkPopDialog.showDeleteOpusDialog(OpusDetailActivity2.this, opusDetail.getId());
                }
            }
        }
    };

    /**
     * Posts the comment against the ids last given to goComment, with catid fixed at 61 and
     * tuserstate "0"; empty content returns without a request.
     */
    private void sendComment(final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("catid", 61);
        params.put("newsid", rnewsid);
        params.put("content", content);
        params.put("tuserid", rtuserid);
        params.put("tuserstate", "0");
        if (TextUtils.equals("0", "1")) {
            params.put("ruserid", "");
            params.put("messageid", "");
        }
        // The token header is added before every post, as in getOpusDetail.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.artapp.example/AndroidApi/other.php?m=allcomments", params, new ResponseHandler(this, true, "正在发布...") {
            @Override
            protected void OnSuccessContentParse(JSONObject responses) throws JSONException {
                // 参数转成带转义的JS字符串,避免引号等字符破坏脚本
                wv.loadUrl("javascript:comment(" + JSONObject.quote(nickname) + "," + JSONObject.quote(content) + "," + JSONObject.quote(userid) + ")");
                showShortToast("评论成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure no JS call is made, so the page does not show the comment.
                showShortToast("评论失败");
            }
        });
    }

    //文本改变监听类
    public class MyTextWatcher implements TextWatcher {
        private EditText editText;

        MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //文本变化之前
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //文本变化
            if (!programmaticalTextChange) {
                editText.dispatchKeyEvent(UnknownKey);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //文本变化后
        }
    }

    // js与android 交互时使用到的类
    public class JSInterface {
        @JavascriptInterface
        public void goPaintingContent(String id) {//作品详情
            Intent intent = new Intent(OpusDetailActivity2.this, DrawDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void isLogin() {//判断用户是否登陆
            initLogin();

        }

        @JavascriptInterface
        public void goUserCenter(String id) {//用户中心
            Intent intent = new Intent(OpusDetailActivity2.this, UserDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goComment(String newsid, String tuserid) {//评论
            // The ids are stored before the login check, so they are kept even when the login
            // screen opens instead.
            rnewsid = newsid;
            rtuserid = tuserid;
            if (userInfo == null) {
                startActivity(new Intent(OpusDetailActivity2.this, LoginActivity.class));
            } else {
                // Acts as a toggle: a closed bar is opened with message 1, an open one closed with
                // message 2.
                if (!emo_linear.isShown()) {
                    //显示评论输入框和软键盘
                    handler.sendEmptyMessage(1);
                    isFlag = true;
                } else {
                    //隐藏软键盘
                    handler.sendEmptyMessage(2);
                    isFlag = false;
                }
                nickname = userInfo.getNickname();
                userid = userInfo.getUserid();
            }
        }

        @JavascriptInterface
        public void follow() {//关注
            // Only the logged-out case does anything natively; when logged in, nothing happens on
            // this side.
            if (userInfo == null) {
                startActivity(new Intent(OpusDetailActivity2.this, LoginActivity.class));
            }
        }

        @JavascriptInterface
        public void share(String url, String title, String content, String time) {//分享
            ShareWorkPopDialog.shareWorkDetail(OpusDetailActivity2.this, opusDetail, snapUrl);
        }

        @JavascriptInterface
        public void confirmlogin() {//确认登陆
            if (userInfo == null) {
                startActivity(new Intent(OpusDetailActivity2.this, LoginActivity.class));
            }
        }

        @JavascriptInterface
        public void otherpadding(String id) {//对应的画作(画廊)
            // Opens another instance of this activity for the linked work, stacked above the
            // current one.
            Intent intent = new Intent(OpusDetailActivity2.this, OpusDetailActivity2.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void viewImg(String url) {
            Intent intent = new Intent(OpusDetailActivity2.this, DrawImagepreviewActivity.class);
            intent.putExtra("imageUrl", url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goDetail(String id) {
            Intent intent = new Intent(OpusDetailActivity2.this, DrawDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goMaterialsInfo(String id, String name) {
            Intent intent = new Intent(OpusDetailActivity2.this, MaterialDetail2Activity.class);
            // The material screen gets an IntelligentMaterialChild built from the page's id and
            // name.
            intent.putExtra("material", new IntelligentMaterialChild(id, name));
            startActivity(intent);

        }

        @JavascriptInterface
        public void otherPaints(String userid, String username) {//用户的其他画作
            Intent intent = new Intent(OpusDetailActivity2.this, UserOpusListActivity2.class);
            intent.putExtra("userid", userid);
            intent.putExtra("username", username);
            startActivity(intent);
        }
    }


    /**
     * Sets up the WebView before any load; it must run before the posted loadUrl in initData.
     */
    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  //设置 缓存模式
        wv.getSettings().setAllowFileAccess(true);// 允许访问文件
        wv.getSettings().setAppCacheEnabled(true);// 应用可以有缓存
        wv.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        wv.getSettings().setDatabaseEnabled(true);//开启 database storage API 功能
        wv.getSettings().setBlockNetworkImage(false);//解决图片不显示
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String ua = wv.getSettings().getUserAgentString();//设置自定义的UA
        // Every "Android" in the default user agent is replaced, e.g. "Linux; Android 10" becomes
        // "Linux; MATIXIANG_ADD 10".
        wv.getSettings().setUserAgentString(ua.replace("Android","MATIXIANG_ADD"));
        //进度显示
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 100 move the bar; reaching 100 hides it.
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
                // Stops the pull-to-refresh spinner after each page finish, including the first
                // load.
                srl.setRefreshing(false);
            }
        });
        // The page reaches JSInterface under the name androidJs.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    /**
     * Handles the back and share views; share opens only once opusDetail has loaded.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                if (opusDetail != null) {
                    ShareWorkPopDialog.shareWorkDetail(OpusDetailActivity2.this, opusDetail, snapUrl);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 向网页传递用户的登录状态; only the work's own page is handed the login.
     */
    private void initLogin() {
        // Posted because isLogin arrives on a bridge thread, while WebView calls such as getUrl
        // and loadUrl must run on the UI thread.
        wv.post(new Runnable() {
            @Override
            public void run() {
                // Reads the stored user again here instead of using the userInfo field.
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(OpusDetailActivity2.this);
                // The id and token go only to a page whose host matches the page URL from
                // initData; a null URL becomes "null", which has no host, so -1 is sent.
                if (userInfo != null && TextUtils.equals(Uri.parse(String.valueOf(wv.getUrl())).getHost(), "test.artapp.example")) {
                    wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')"); // 用户已登陆
                } else {
                    // -1 for both values tells the page the user is logged out or the host did not
                    // match.
                    wv.loadUrl("javascript:UAUidToken('" + "-1" + "','" + "-1" + "')"); // 用户未登录
                }
            }
        });

    }

    //获取作品详情
    private void getOpusDetail() {
        // Without an id there is nothing to fetch, and opusDetail stays null.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", id);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.artapp.example/AndroidApi/painting.php?m=painting_copys_content", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // get throws JSONException when "data" is missing; an empty data string returns
                // early before getJSONObject would fail on it.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    return;
                }

                JSONObject data = response.getJSONObject("data");
                Gson gson = new Gson();
                // Gson maps the data object's fields onto OpusDetail.
                opusDetail = gson.fromJson(data.toString(), OpusDetail.class);

            }
        });
    }

    //获取快照地址的值
    public void getSnapValue() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(NetWorkUtil.getWechatDrawSnapshotImage(id), params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    snapUrl = jsonObject.getString("snapshotUrl");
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
    protected void onResume() {
        super.onResume();
        // Reloading here means that after returning from the login screen, goComment sees the new
        // user and the page gets the new token.
        userInfo = GlobalInfoManager.getUserInfo(this);
        initLogin();

    }

    @Override
    public void onDestroy() {
        //清除handler中未处理的消息
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
