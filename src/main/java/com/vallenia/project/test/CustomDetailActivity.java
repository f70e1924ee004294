/*
 * Shows a customization detail page in a WebView, loaded from DETAIL_URL plus the intent's id,
 * with a native comment bar under it. Script on the page calls back through the androidJs bridge
 * to ask for login state, open other screens, open the comment panel or start a chat. Bridge calls
 * hand their UI work to the handler or to wv.post. Login state is re-read on every resume and
 * pushed into the page through UAUidToken. The opus detail is fetched separately over HTTP and
 * kept for sharing, and comments are posted over HTTP and, on success, added to the page by
 * script.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawImagepreviewActivity;
import com.vallenia.project.testknowledge.MaterialDetail2Activity;
import com.vallenia.project.testpersonalcenter.UserOpusListActivity2;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomDetailActivity extends BaseActivity {

    /**
     * Request code for the authentication flow that the dialog from handler message 3 starts;
     * onActivityResult matches it to refresh the user's auth data.
     */
    private static final int REQUEST_CODE_AUTH = 100;

    /**
     * The intent's id is appended directly to this base, and initLogin only hands credentials to a
     * page whose URL starts with it.
     */
    private static final String DETAIL_URL = "https://test-mall.artshop.example/customize/details/";

    private AuthDialogUtils authDialog;

    private SwipeRefreshLayout srl;
    private WebView wv;
    private ProgressBar progress;
    private ImageView iv;
    private EditText etComment;
    private ImageView ivComment;
    private LinearLayout emo_linear;
    /**
     * Copy of the input text, refreshed only by the key listener on etComment; the send button
     * reads this field, not the EditText.
     */
    private String comment = "";// 评论内容
    private InputMethodManager imm;
    /**
     * Re-read in onResume; null means not logged in, which the bridge methods check before
     * commenting, following or chatting.
     */
    private LoginUserInfo userInfo;
    private boolean isComment = false;//是否已发送评论
    //根据id 拿详情
    private String id;
    // 评论目标,由网页传入
    private String rnewsid;
    private String rtuserid;
    /**
     * nickname and userid are filled from userInfo when goComment opens the panel, and are passed
     * to the page's comment() after a successful post.
     */
    private String nickname;
    private String userid;

    private boolean isFlag = true;

    /**
     * Filled asynchronously by getOpusDetail and null until that request succeeds, so both share
     * paths do nothing before then.
     */
    private OpusDetail opusDetail;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_custom_detail;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        // Without an id there is no page to load, so the activity closes and returns before any
        // view is bound.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        authDialog = new AuthDialogUtils(this);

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
        authDialog.getAuthData();
        initWebViewSettings();

        ShareSDK.initSDK(this);
        // Queues the first load on the view's message queue, so it runs after initData returns
        // rather than inside it.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(DETAIL_URL + id);
            }
        });

        // Pull to refresh reloads the same URL; the spinner is stopped in onPageFinished, not
        // here.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wv.loadUrl(DETAIL_URL + id);
            }
        });

        // Runs alongside the page load; its result only feeds the share actions.
        getOpusDetail();
    }

    @Override
    protected void initAction() {
        // 点击空白处隐藏键盘
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay is made visible by message 1, so a tap on it closes the panel again
                // through message 2.
                if (iv.getVisibility() == View.VISIBLE) {
                    handler.sendEmptyMessage(2);
                }
            }
        });

        // 发布评论
        ivComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // comment is only as fresh as the last key event the listener saw, which
                // MyTextWatcher supplies for soft keyboard input.
                if (comment != null && comment.length() > 0) {
                    sendComment(comment);
                    // 清空评论框
                    etComment.setText("");
                    isComment = true;
                } else {
                    Toast.makeText(CustomDetailActivity.this, "评论不能为空!", Toast.LENGTH_LONG).show();
                }
                // Keyboard and panel are hidden whether or not a comment was sent.
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                emo_linear.setVisibility(View.GONE);
            }
        });

        // 获取content
        etComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves the key to normal handling; the listener only copies the
                // current text.
                comment = ((EditText) v).getText().toString();
                return false;
            }
        });

        etComment.addTextChangedListener(new MyTextWatcher(etComment));
        if (isComment) {
            etComment.setText("");
        }
    }

    /**
     * Posts the text under catid 61 against the target stored by goComment; on success the page's
     * comment() function adds it in place, so the page needs no reload.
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

        // Adds the token header to the shared client before the post goes out.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.artshop.example/AndroidApi/other.php?m=allcomments", params,
                new ResponseHandler(this, true, "正在发布...") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject json) throws JSONException {
                        // 文本作为 JS 字符串字面量传入,避免引号破坏脚本
                        wv.loadUrl("javascript:comment(" + JSONObject.quote(nickname) + "," + JSONObject.quote(content) + ",'" + userid + "')");
                        showShortToast("评论成功");
                    }
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, String responseString,
                                          Throwable throwable) {
                        // super runs first so the base handler's own failure handling happens
                        // before the toast.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        showShortToast("评论失败");
                    }
                });
    }

    /**
     * Enables script, DOM storage, database and app cache for the page, allows mixed content from
     * Lollipop on, rewrites the user agent, and installs the progress, page-finished and bridge
     * hooks.
     */
    private void initWebViewSettings() {

        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);

        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String userAgent = wv.getSettings().getUserAgentString();
        // String.replace swaps every "Android" in the agent string for the app's token, so the
        // page sees the token instead.
        wv.getSettings().setUserAgentString(userAgent.replace("Android", "ARTSHOP_ADD"));

        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below that it tracks the load percentage.
                if (newProgress == 100) {
                    //加载完毕进度条消失
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                } else {
                    progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for both the first load and pull to refresh, so the swipe spinner always
                // stops when a page finishes.
                srl.setRefreshing(false);
            }
        });

        // Page script reaches JSInterface as window.androidJs; only methods marked
        // @JavascriptInterface are callable.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    /**
     * The WebView calls these methods on its bridge thread, not the main thread, so view changes
     * go through the handler or wv.post, while starting activities is done directly.
     */
    public class JSInterface {
        @JavascriptInterface
        public void isLogin() {// 是否登录

            // The answer reaches the page asynchronously through UAUidToken rather than as a
            // return value.
            initLogin();
        }

        @JavascriptInterface
        public void goPaintingContent(String id) {// 作品内容详情

            Intent intent = new Intent(CustomDetailActivity.this,
                    DrawDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goUserCenter(String id) {// 用户主页,点击头像/用户名时

            Intent in = new Intent(CustomDetailActivity.this,
                    UserDetailActivity.class);
            in.putExtra("id", id);
            startActivity(in);
        }

        @JavascriptInterface
        public void goComment(String newsid, String tuserid) {// 评论,展示输入框

            // The target is stored before the login check, so it is set even when the user is sent
            // to log in first.
            rnewsid = newsid;
            rtuserid = tuserid;

            if (userInfo == null) {// 未登录则去登录
                startActivity(new Intent(CustomDetailActivity.this, LoginActivity.class));
            } else {
                // Toggles the panel: if hidden, message 1 opens it with the keyboard; if shown,
                // message 2 closes it.
                if (!emo_linear.isShown()) {
                    handler.sendEmptyMessage(1);
                    isFlag = true;
                } else {
                    handler.sendEmptyMessage(2);
                    isFlag = false;
                }

                // Captured here so the success callback in sendComment can pass the poster's name
                // and id to the page.
                nickname = userInfo.getNickname();
                userid = userInfo.getUserid();
            }

        }

        @JavascriptInterface
        public void follow() {// 关注,未登录则去登录

            if(userInfo == null){
                startActivity(new Intent(CustomDetailActivity.this, LoginActivity.class));
                return;
            }

        }

        @JavascriptInterface
        public void share(String title, String content, String link, String image) {//分享
            // As the toolbar's share, this waits for getOpusDetail to have filled opusDetail.
            if (opusDetail != null)
                ShareCustomPopDialog.shareWorkDetail(CustomDetailActivity.this, opusDetail);
        }

        @JavascriptInterface
        public void confirmlogin() {// 确认登录

            if (userInfo == null) {// 未登录则去登录

                startActivity(new Intent(CustomDetailActivity.this,
                        LoginActivity.class));
                return;
            }
        }

        @JavascriptInterface
        public void otherpadding(final String id, String type) {// 跳转作品详情(最下面为更多作品)

            // type "1" opens another copy of this activity for the new id; any other value, null
            // included, opens OpusDetailActivity2.
            if (TextUtils.equals(type, "1")) {
                Intent intent = new Intent(CustomDetailActivity.this,
                        CustomDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(CustomDetailActivity.this,
                        OpusDetailActivity2.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void viewImg(String imageUrl) {// 查看大图

            Intent intent = new Intent(CustomDetailActivity.this,
                    DrawImagepreviewActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goDetail(String id) {// 作品讨论详情

            Intent intent = new Intent(CustomDetailActivity.this,
                    DrawDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goMaterialsInfo(String id, String name) {// 材料详情

            // The material id and name travel as one object under the "material" extra.
            IntelligentMaterialChild materialInfo = new IntelligentMaterialChild(
                    id, name);

            Intent intent = new Intent(CustomDetailActivity.this,
                    MaterialDetail2Activity.class);
            intent.putExtra("material", materialInfo);
            startActivity(intent);
        }

        @JavascriptInterface
        public void otherPaints(String userid, String username) {// 其他作品

            Intent intent = new Intent(CustomDetailActivity.this,
                    UserOpusListActivity2.class);
            intent.putExtra("userid", userid);
            intent.putExtra("username", username);
            startActivity(intent);
        }

        @JavascriptInterface
        public void communication(String username, String userid,
                                  String otherIscard) {// 沟通

            if (userInfo == null) {// 确认登录
                startActivity(new Intent(CustomDetailActivity.this, LoginActivity.class));
            } else {
                // Chat opens if either side's iscard is 3, 4 or 10: own "1" with other "4" chats,
                // own "1" with other "2" gets the dialog.
                String iscard = userInfo.getIscard();
                // 双方之一为 3、4 或 10 时才可聊天,否则提示认证
                if (TextUtils.equals(iscard, "3")
                        || TextUtils.equals(iscard, "4")
                        || TextUtils.equals(otherIscard, "3")
                        || TextUtils.equals(otherIscard, "4")
                        || TextUtils.equals(otherIscard, "10")
                        || TextUtils.equals(iscard, "10")) {
                    Intent in = new Intent(CustomDetailActivity.this, ChatActivity.class);
                    in.putExtra("tUserid", userid);
                    in.putExtra("tUsername", username);
                    startActivity(in);
                } else {
                    // Sent through the handler so the dialog is built on the main thread.
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    /**
     * Dispatches the back and share buttons by view id; share has the same null guard as the
     * bridge's share.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:

                finish();
                break;
            case R.id.iv_share:
                if (opusDetail != null) {
                    ShareCustomPopDialog.shareWorkDetail(this, opusDetail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bridges soft keyboard input, which does not reach OnKeyListener, to that listener so the
     * comment field stays current.
     */
    public class MyTextWatcher implements TextWatcher {

        private EditText editText;

        MyTextWatcher(EditText et) {
            editText = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 软键盘输入不触发按键事件,这里补发一个以更新评论内容
            if (!programmaticalTextChange) {
                // Typing "ab" changes the text twice, each time dispatching KEYCODE_UNKNOWN, so
                // onKey copies "a" and then "ab" into comment.
                editText.dispatchKeyEvent(UnknownKey);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * One event object is reused for every dispatch.
     */
    private KeyEvent UnknownKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN);

    private boolean programmaticalTextChange = false;

    /**
     * Message codes: 1 shows the comment panel, overlay and keyboard; 2 hides them; 3 shows the
     * authentication dialog. Messages run on the thread that created the handler, here the
     * activity's.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                iv.setVisibility(View.VISIBLE);
                emo_linear.setVisibility(View.VISIBLE);
                etComment.setFocusable(true);
                etComment.requestFocus();
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput brings up the keyboard when it is hidden, after focus has moved
                // to the input.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (msg.what == 2) {
                iv.setVisibility(View.GONE);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                emo_linear.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                authDialog.alertAuthDialog("您尚未认证，认证后才可以沟通定制，是否去认证？", REQUEST_CODE_AUTH);
            }
        }

        ;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the auth flow started by message 3 triggers the refresh.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTH) {
            // This local hides the field, so the cached userInfo is only replaced on the next
            // onResume.
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
            if (userInfo != null) {
                authDialog.updateUserInfo(this, userInfo.getUserid());
            }
        }
    }

    private void initLogin() {
        // WebView must be used on its own thread, and isLogin calls this from the bridge thread,
        // so the work is posted.
        wv.post(new Runnable() {
            @Override
            public void run() {
                LoginUserInfo info = GlobalInfoManager.getUserInfo(CustomDetailActivity.this);
                String currentUrl = wv.getUrl();
                // A logged-in user on a detail page sends id and token; logged out, before any
                // URL, or on any other URL, the page receives -1 for both.
                if (info != null && currentUrl != null && currentUrl.startsWith(DETAIL_URL)) {
                    wv.loadUrl("javascript:UAUidToken('" + info.getUserid()
                            + "','" + info.getToken() + "')");
                } else {
                    wv.loadUrl("javascript:UAUidToken('" + -1 + "','" + -1
                            + "')");
                }
            }
        });
    }

    // 获取详情
    private void getOpusDetail() {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", id);

        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this,
                "https://api.artshop.example/AndroidApi/painting.php?m=painting_copys_content", params,
                new ResponseHandler(this, false, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject json)
                            throws JSONException {

                        // json.get throws JSONException if "data" is absent; an empty value means
                        // no detail, and opusDetail stays as it was.
                        if (TextUtils.isEmpty(json.get("data") + "")) return;
                        JSONObject object = json.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the data object's fields onto OpusDetail; this replaces any
                        // earlier value, including on refresh.
                        opusDetail = gson.fromJson(object.toString(),
                                OpusDetail.class);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断用户是否登录
        userInfo = GlobalInfoManager.getUserInfo(this);
        // Re-pushing state on every resume updates the page after a return from LoginActivity
        // without reloading it.
        initLogin();
    }

    @Override
    public void onDestroy() {

        if (handler != null) {
            // Drops queued messages so none runs after the activity is gone, then clears the
            // reference.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
