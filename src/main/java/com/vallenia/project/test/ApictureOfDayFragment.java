/*
 * Shows one tab of the daily-drawing screen in a WebView inside a SwipeRefreshLayout, with the
 * title argument choosing the page. The "latest" tab loads the base page and reloads it on
 * pull-to-refresh. It also registers with the activity for picked dates, turns each into Unix
 * seconds and hands them to the page's turnoverTime script function. The "popular" tab loads the
 * same page with choice=examine and only adds refresh. The spinner is switched on before the first
 * load and off in onPageFinished, and page script can open user or drawing details through the
 * androidJs bridge.
 */
package com.vallenia.project.test;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApictureOfDayFragment extends BaseFragment {

    private SwipeRefreshLayout srl;
    private WebView wv;
    private String title;
    /**
     * Owning activity, set by the one-argument constructor or, when the empty constructor was
     * used, taken from getActivity in initUi.
     */
    private ApictureOfDayActivity activity;

    public ApictureOfDayFragment() {
    }

    public ApictureOfDayFragment(ApictureOfDayActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void initUi() {
        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) contentView.findViewById(R.id.wv);
        wv.setVerticalScrollBarEnabled(false);
        // The title comes from the pager adapter's arguments and must match one of the two tab
        // titles for initData to load anything.
        title = getArguments().getString("title");
        // Covers a fragment built with the empty constructor, such as one the system recreated,
        // where activity is still null.
        if (activity == null && getActivity() instanceof ApictureOfDayActivity) {
            activity = (ApictureOfDayActivity) getActivity();
        }
    }

    @Override
    protected void initData() {
        // Settings, the page client and the bridge are all set before the posted loadUrl runs, so
        // the first page already has androidJs.
        initWebViewSettings();
        if (TextUtils.equals(title, "最新")) {
            // Posted to the view's queue so the spinner is turned on and loading starts after this
            // method returns; onPageFinished turns the spinner off.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    srl.setRefreshing(true);
                    wv.loadUrl("http://test-mall.paintapp.example/spectrumMonday");
                }
            });
            srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    wv.loadUrl("http://test-mall.paintapp.example/spectrumMonday");
                }
            });
            // Only this tab registers, so dates picked in the activity reach only the "latest"
            // page.
            activity.setTimeOnClickListener(new ApictureOfDayActivity.onTimeClickListener() {
                @Override
                public void data(String dateTime) {
                    String time = dateTimeStamp(dateTime);
                    // Runs turnoverTime inside the loaded page with the seconds string; if parsing
                    // failed, it receives an empty string.
                    wv.loadUrl("javascript:turnoverTime('"+time+"' )");
                }
            });
        } else if (TextUtils.equals(title, "热门")) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    srl.setRefreshing(true);
                    wv.loadUrl("http://test-mall.paintapp.example/spectrumMonday?choice=examine");
                }
            });
            srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    wv.loadUrl("http://test-mall.paintapp.example/spectrumMonday?choice=examine");
                }
            });
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm in the device's default time zone and returns whole seconds since
     * the epoch as text, dropping milliseconds by integer division; for example, 90,061,000 ms
     * gives "90061". Text that does not parse returns an empty string.
     */
    public static String dateTimeStamp(String dateTime) {

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = format.parse(dateTime);
            long ts = date.getTime();
            return String.valueOf(ts / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }


    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        // Mixed-content mode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 21) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String userAgent = wv.getSettings().getUserAgentString();
        // Replaces each occurrence of Android in the user agent, so page scripts reading it see
        // PAINTAPP_ADD in that place.
        wv.getSettings().setUserAgentString(userAgent.replace("Android", "PAINTAPP_ADD"));
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns off the spinner after every finished load, including refreshes and
                // script-driven page changes.
                srl.setRefreshing(false);
            }
        });
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_work_details;
    }

    @Override
    protected void initAction() {

    }

    /**
     * Bridge exposed to page script as androidJs; each method starts a detail activity with the id
     * the page passes.
     */
    public class JSInterface {

        /**
         * Called from page script on a WebView background thread; opens the user detail screen for
         * the given id.
         */
        @JavascriptInterface
        public void goUserCenter(String id) {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        /**
         * Same pattern as goUserCenter, but opens the drawing detail screen.
         */
        @JavascriptInterface
        public void goDetail(String id) {
            Intent intent = new Intent(getActivity(), DrawDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

}
