/*
 * Shows one tab of works pages in a WebView and links the page to a native comment bar. initUi
 * finds the views and reads the "title" argument. initData uses that title to choose which page
 * URL to load and refresh, and the first tab also receives the host activity's picked date, which
 * it sends to the page as a timestamp in seconds. The page calls back through the "androidJs"
 * bridge: goComment stores the comment target and opens or closes the comment bar through the
 * handler, and the send button posts the comment and then calls the page's comment function.
 * onResume refreshes the cached login and pushes the user id and token into the page, or a -1 pair
 * when there is no login or the page is on another host.
 */
package com.vallenia.project.testbookdetails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailsFragment extends BaseFragment {
    /**
     * Set by the pager adapter's constructor call, or filled from getActivity() in initData when
     * the no-argument constructor was used.
     */
    private WorksDetailsActivity activity;

    private SwipeRefreshLayout srl;
    private WebView wv;
    private ImageView iv;
    private EditText etComment;
    private ImageView ivComment;
    private LinearLayout emo_linear;
    private String title;
    private InputMethodManager imm;
    /**
     * rtuserid, rindex, rvs and rnewsid are written by goComment from the page, and sendComment
     * reads them later, so a send uses the target of the last goComment call.
     */
    private String rtuserid;
    private String rindex;
    private String rvs;
    private String rnewsid;
    /**
     * nickname and userid are copied from the login in goComment and passed back to the page after
     * a successful comment.
     */
    private String nickname;
    private String userid;
    @Override
    protected int getMainLayout() {
        return R.layout.fragment_work_details;
    }

    public WorkDetailsFragment() {
    }

    public WorkDetailsFragment(WorksDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void initUi() {

        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) contentView.findViewById(R.id.wv);
        wv.setVerticalScrollBarEnabled(false);
        iv = (ImageView) contentView.findViewById(R.id.iv);
        etComment = (EditText) contentView.findViewById(R.id.et_comment);
        ivComment = (ImageView) contentView.findViewById(R.id.iv_comment);
        emo_linear = (LinearLayout) contentView.findViewById(R.id.emo_linear);
        Bundle arguments = getArguments();
        // Arguments must have been set, or getArguments() returns null and this line throws; the
        // pager adapter always sets them. Any title other than the two that initData checks loads
        // no page.
        title = arguments.getString("title");

    }

    @Override
    protected void initData() {
        if (activity == null) activity = (WorksDetailsActivity) getActivity();
        initWebViewSettings();
        if (TextUtils.equals(title, "最新")) {
            // Posted so that it runs on the UI thread once the view is attached; the spinner stays
            // on until onPageFinished turns it off.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    srl.setRefreshing(true);
                    wv.loadUrl("http://test-mall.example/copys");
                }
            });
            srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    wv.loadUrl("http://test-mall.example/copys");
                }
            });
            // Only the first tab registers, because the activity holds a single listener. The
            // picked "yyyy-MM-dd HH:mm" text becomes epoch seconds for the page's turnoverTime; if
            // parsing fails, the page gets an empty string.
            activity.setTimeOnClickListener(new WorksDetailsActivity.onTimeClickListener() {
                @Override
                public void data(String data) {
                    String s = dateTimeStamp(data);
                    wv.loadUrl("javascript:turnoverTime('" + s + "' )");
                }
            });
        } else if (TextUtils.equals(title, "热门")) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    srl.setRefreshing(true);
                    wv.loadUrl("http://test-mall.example/copys?choice=examine");
                }
            });
            srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    wv.loadUrl("http://test-mall.example/copys?choice=examine");
                }
            });
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay while it is visible sends message 2, which closes the
                // keyboard and the emoji panel.
                if (iv.getVisibility() == View.VISIBLE) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    @Override
    protected void initAction() {

        ivComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // comment is not read from etComment here; it holds the last value the key
                // listener synced, which the text watcher triggers on every edit.
                if (comment != null && comment.length() > 0) {
                    // 执行评论方法
                    sendComment(comment);
                    // Clearing the box fires the text watcher, which resets comment to "", so a
                    // second tap shows the empty-comment toast instead of sending the same text
                    // again.
                    etComment.setText("");
                    isComment = true;
                } else {
                    Toast.makeText(getActivity(), "评论不能为空!", Toast.LENGTH_LONG).show();
                }

                // 关闭软键盘
                imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden whether or not anything was sent.
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

                // 隐藏表情框
                emo_linear.setVisibility(View.GONE);
            }

        });

        // Runs for real keys and for the KEYCODE_UNKNOWN event the text watcher dispatches.
        // Returning false lets the event go on to the EditText as usual.
        etComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                EditText edText = (EditText) view;
                comment = edText.getText().toString();
                return false;
            }
        });
        etComment.addTextChangedListener(new MyTextWatcher(etComment));
        // isComment becomes true only after a send, so this clears the box only if initAction runs
        // again on the same instance.
        if (isComment) {
            etComment.setText("");
        }

    }

    // 获取评论输入框的内容
    private String comment = "";
    private boolean isComment = false;

    /**
     * Empty text returns without a request. newsid and tuserid come from the last goComment call,
     * and catid is always 61.
     */
    private void sendComment(String content) {
        if (TextUtils.isEmpty(content)) return;
        RequestParams param = new RequestParams();
        param.put("catid", 61);
        param.put("newsid", rnewsid);
        param.put("content", content);
        param.put("tuserid", rtuserid);
        param.put("tuserstate", "0");
        // userstate为1是才有ruserid和messageid
        String userstate = "0";
        if (TextUtils.equals(userstate, "1")) {
            param.put("ruserid", "");
            param.put("messageid", "");
        }
        // The token header is added before each post.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.example/AndroidApi/other.php?m=allcomments", param,
                new ResponseHandler(getContext(), true, "正在发布...") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject jsonObj) throws JSONException {
                        // On success the page's comment function gets nickname, rvs, rindex, the
                        // text and userid. Each value is escaped, and String.valueOf turns a null
                        // field into the text "null".
                        wv.loadUrl("javascript:comment('" + escapeJs(String.valueOf(nickname)) + "','" + escapeJs(String.valueOf(rvs)) + "','" + escapeJs(String.valueOf(rindex)) + "','" + escapeJs(content) + "','" + escapeJs(String.valueOf(userid))  + "')");
                        showShortToast("评论成功");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        showShortToast("评论失败");
                    }
                });
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String s) {
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled
        // again; for example, it's becomes it\'s inside the quoted JS string.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and divides the milliseconds by 1000, so
     * 1,500 ms gives "1". Returns "" when the text does not parse.
     */
    public static String dateTimeStamp(String s) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = simpleDateFormat.parse(s);
            long l = date.getTime();
            // 毫秒转为秒
            return String.valueOf(l / 1000L);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        // 开启Application H5 Caches 功能
        wv.getSettings().setAppCacheEnabled(true);
        // 开启前端 DOM 存储功能
        wv.getSettings().setDomStorageEnabled(true);
        // 启用数据库
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        //总是允许https和http混用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 设置 User-Agent
        String ua = wv.getSettings().getUserAgentString();
        // Replaces every "Android" in the default user agent.
        String newUserAgent = ua.replace("Android", "EXAMPLEAPP_ADD");
        wv.getSettings().setUserAgentString(newUserAgent);
        // Any finished page load, including a pull-to-refresh, stops the spinner.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });
        // The page calls these methods on a WebView background thread, which is why the methods
        // that touch the WebView or start activities post to wv first.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }
    /**
     * The Handler binds to the looper of the thread that builds the fragment. Message 1 opens the
     * comment bar: it shows the overlay and emoji panel, focuses the box and toggles the keyboard.
     * Message 2 undoes these steps.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                iv.setVisibility(View.VISIBLE);
                emo_linear.setVisibility(View.VISIBLE);
                etComment.setFocusable(true);
                etComment.requestFocus();
                imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // 显示软键盘
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (msg.what == 2) {
                // 收起键盘，关闭表情界面
                iv.setVisibility(View.GONE);
                imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        etComment.getWindowToken(), 0);
                emo_linear.setVisibility(View.GONE);
            }
        }
    };

    private boolean isFlag = true;

    /** Whether the page shown now is one of the works pages, the only ones handed the login. */
    private boolean isOwnPage() {
        // String.valueOf turns a null URL into "null", whose parsed host is null, so before any
        // load this returns false.
        return TextUtils.equals(Uri.parse(String.valueOf(wv.getUrl())).getHost(), "test-mall.example");
    }

    public class JSInterface{
        @JavascriptInterface
        public void isLogin() {
            // Gives the page the user id and token only when a login exists and the page is on the
            // works host; otherwise the page gets -1 for both.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(getContext());
                    if (loginUserInfo != null && isOwnPage()) {
                        wv.loadUrl("javascript:UAUidToken('" + loginUserInfo.getUserid() + "','" + loginUserInfo.getToken() + "')");
                    } else {
                        wv.loadUrl("javascript:UAUidToken('" + -1 + "','" + -1 + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void copysContent(final String id, final String userid, final String content, final String thumb) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the work detail screen with the four values the page passed, under the
                    // same extra names.
                    Intent intent = new Intent(getActivity(), OpusDetailActivity2.class);
                    intent.putExtra("id", id);
                    intent.putExtra("userid", userid);
                    intent.putExtra("content", content);
                    intent.putExtra("thumb", thumb);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void users(final String userid) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the user detail screen, passing the page's user id as "id".
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    intent.putExtra("id", userid);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void share(String title,String description,String link,String imgUrl) {
            // Runs directly on the bridge thread, not posted to the UI thread as the other methods
            // are.
            ShareWorkDetailsDialog.shareWorkDetail(getActivity(), title, description, link, imgUrl);
        }

        @JavascriptInterface
        public void follow() {
            // userInfo is refreshed in onResume, so it reflects the login as of the last resume;
            // without a login the user goes to the login screen.
            if (userInfo == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                return;
            }
        }

        @JavascriptInterface
        public void confirmlogin() {
            if (userInfo == null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                return;
            }
        }

        /**
         * The target ids are stored before the login check, so they are already set if the user
         * logs in and comments later.
         */
        @JavascriptInterface
        public void goComment(final String rvs, final String rindex, final String rnewsid, final String rtuserid) {
            WorkDetailsFragment.this.rvs = rvs;
            WorkDetailsFragment.this.rindex = rindex;
            WorkDetailsFragment.this.rnewsid = rnewsid;
            WorkDetailsFragment.this.rtuserid = rtuserid;

            if (userInfo == null) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                return;
            } else {
                // Acts as a toggle: message 1 opens the bar when the emoji panel is not shown, and
                // message 2 closes it when it is.
                if (!emo_linear.isShown()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    isFlag = true;
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                    isFlag = false;
                }
                nickname = userInfo.getNickname();
                userid = userInfo.getUserid();
            }

        }
    }

    /**
     * When true, onTextChanged skips the sync, so comment keeps its previous value.
     */
    private boolean programmaticalTextChange = false;
    /**
     * A key-down event with KEYCODE_UNKNOWN, used only to trigger the comment box's OnKeyListener.
     */
    private KeyEvent UnknownKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN);

    public class MyTextWatcher implements TextWatcher {
        private EditText editText;

        MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (programmaticalTextChange)
                return;
            // 派发无效键值 KEYCODE_UNKNOWN，触发 OnKeyListener 同步评论内容
            editText.dispatchKeyEvent(UnknownKey);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here lets follow, confirmlogin and goComment see a login made on
        // LoginActivity after returning.
        userInfo = GlobalInfoManager.getUserInfo(getContext());
        // Sends the same id/token or -1 pair as isLogin each time the fragment resumes, so the
        // page picks up a login or logout.
        wv.post(new Runnable() {
            @Override
            public void run() {
                LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(getContext());
                if (loginUserInfo != null && isOwnPage()) {
                    wv.loadUrl("javascript:UAUidToken('" + loginUserInfo.getUserid() + "','" + loginUserInfo.getToken() + "')");
                } else {
                    wv.loadUrl("javascript:UAUidToken('" + -1 + "','" + -1 + "')");
                }
            }
        });
    }

    private LoginUserInfo userInfo;
    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops pending open/close messages. Setting handler to null makes later bridge calls
            // and overlay taps skip sending through their null checks.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
