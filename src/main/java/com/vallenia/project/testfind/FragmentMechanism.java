/*
 * Organisation tab: a WebView in a SwipeRefreshLayout loading the organisation discover page. Like
 * the personal tab, it turns the spinner off in onPageFinished and takes filter results from its
 * FragmentFind host, passing them to the page's search(...). Its androidJs bridge opens a
 * recruitment, exercise or user-detail screen with the page's id. The activity entry forwards a
 * raw value to OnSelectClickListener, which FragmentFind uses to show or hide its select button.
 */
package com.vallenia.project.testfind;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.testpersonalcenter.recruit.FindExerciseActivity;
import com.vallenia.project.testpersonalcenter.recruit.FindRecruitActivity;
import com.vallenia.project.testuser.UserDetailActivity;

public class FragmentMechanism extends BaseFragment {

    private WebView wv;

    private SwipeRefreshLayout srl;
    private String title;
    private FragmentFind fragmentFind;

    public OnSelectClickListener listener;


    /**
     * The system uses this constructor when it recreates the fragment. initAction then finds the
     * host through getParentFragment.
     */
    public FragmentMechanism(){
    }

    public FragmentMechanism(FragmentFind fragmentFind){
        this.fragmentFind=fragmentFind;
    }
    @Override
    protected int getMainLayout()
    {
        return R.layout.fragment_mechanism;
    }

    @Override
    protected void initUi()
    {


        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) contentView.findViewById(R.id.wv);

    }

    @Override
    protected void initData()
    {
        initWebViewSettings();
        wv.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posting waits for the view queue, so the spinner can appear before the first
                // load starts.
                srl.setRefreshing(true);
                wv.loadUrl("http://test-mall.example/discover/organization");
            }
        });

    }

    @Override
    protected void initAction()
    {

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is not turned on here because SwipeRefreshLayout shows it itself
                // when the user pulls. onPageFinished clears it.
                wv.loadUrl("http://test-mall.example/discover/organization");
            }
        });

        // The cast assumes the parent fragment is a FragmentFind.
        if (fragmentFind == null)
            fragmentFind = (FragmentFind) getParentFragment();
        fragmentFind.setOnMechanismClickListener(new FragmentFind.onMechanismClickListener() {
            @Override
            public void mechanismData(String city, String education, String work, String workYear, String salary) {


                // For example, a work value of it's becomes 'it\'s'. A null value arrives in the
                // page as the string 'null'.
                wv.loadUrl("javascript:search('"+escapeJs(city)+"','"+escapeJs(education)+"','"+escapeJs(work)+"','"+escapeJs(workYear)+"','"+escapeJs(salary)+"')");

            }
        });

    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value)
    {
        if (value == null)
        {
            return "null";
        }
        // Backslashes go first, so the escapes added for quotes and line breaks are not doubled.
        // For example, a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private void initWebViewSettings()
    {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
        {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String userAgent = wv.getSettings().getUserAgentString() ;
        // Every occurrence of "Android" in the default user agent becomes MATIXIANG_ADD.
        String newUserAgent = userAgent.replace("Android", "MATIXIANG_ADD");
        wv.getSettings().setUserAgentString(newUserAgent);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });

        wv.addJavascriptInterface(new JSInterface(),"androidJs");
    }

    private class JSInterface{
        @JavascriptInterface
        public void jobShow(String id){
            // The id from the page is passed through unchanged. The title extra is a fixed label
            // for the recruitment screen.
            Intent intent=new Intent(getActivity(), FindRecruitActivity.class);
            intent.putExtra("title","招聘中心");
            intent.putExtra("id",id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showActive(String id){
            Intent intent=new Intent(getActivity(), FindExerciseActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }

        /**
         * Runs on a WebView background thread and passes the page's value through unchanged.
         * FragmentFind acts only on "1" and "2". Before a listener is set, the call is dropped.
         */
        @JavascriptInterface
        public void activity(String c){

            if(listener!=null){
                listener.selectValue(c);
            }
        }

        @JavascriptInterface
        public void showOther(String id){
            Intent intent=new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);

        }
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setSelectClickListener(OnSelectClickListener listener){
        this.listener=listener;
    }

    public interface OnSelectClickListener{
        public void selectValue(String result);
    }
}
