/*
 * Shows one folder passed in the intent under "hg": a header with its blurred cover, owner and
 * counts, then a paged list of its drawings loaded from the server ten at a time. initUi builds
 * the list with its load-more, no-more and error footers, initData reads the folder, adds the
 * header and requests page 1, and initAction ties list scrolling to the title bar. While the
 * header is on screen, its scroll offset moves the blurred title background and slides the title
 * name in or out; once the header scrolls away, the name stays shown. The field page holds the
 * last page that loaded, and load-more asks for the next one.
 */
package com.vallenia.project.ui.huaga;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageBlur;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ImageLoadingAdapter;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.util.ShareUtil;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前文件作用：I  画夹详情
 */

public class HuagaDetailActivity extends BaseActivity{

    /**
     * Folder from the intent; if it is null, initData finishes the activity, and the header
     * binding and getDrawList read it without a null check.
     */
    private Huaga hg;

    // title
    private FrameLayout fl_title;
    private TextView tv_title_name;
    private ImageView iv_title_bg;
    private ImageView iv_manager;
    /**
     * Whether the title name is slid in, so the scroll listener starts an animation only when the
     * state changes rather than on every scroll event.
     */
    private boolean isTitleShow = false;

    // recyclerview
    private EasyRecyclerView rv;
    private DrawListAdapter adapter;

    // 移动距离
    private int titleImageStopTranslationHeight;
    /**
     * Scroll distance, in px, at which the title name slides in; dp120 is the distance the name
     * slides.
     */
    private int titleNameShowHeight;
    private int dp120;

    // 分页
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_huaga_detail;
    }

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        fl_title = (FrameLayout) findViewById(R.id.fl_title);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_title_bg = (ImageView) findViewById(R.id.iv_title_bg);
        iv_manager = (ImageView) findViewById(R.id.iv_manager);

        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter field is assigned inline here; the footers below and getDrawList use it.
        rv.setAdapterWithProgress(adapter = new DrawListAdapter(this));

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one stored in page; page only advances after a
                // non-empty successful load, so a failed load is asked for again.
                getDrawList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error footer resumes loading more, which leads back to
                        // onLoadMore.
                        adapter.resumeMore();
                    }
                });
        setStatusBarTranslucent();
    }

    private void setStatusBarTranslucent(){
        // On API 19 and up the status bar is made translucent, so the title bar is made as tall as
        // the action bar plus the status bar to sit under it, e.g. 56px plus 24px gives 80px; the
        // background stops moving after 104dp here and after 120dp on older versions.
        if (Build.VERSION.SDK_INT >= 19) {
            titleImageStopTranslationHeight = DensityUtil.dp2px(this, 104);
            int titleBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize) + getStatusBarHeight();
            fl_title.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, titleBarHeight));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }else {
            titleImageStopTranslationHeight = DensityUtil.dp2px(this, 120);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; if it is not found the id is
        // 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        // Without a Serializable folder under "hg" the screen has nothing to show and closes
        // before any request is made.
        hg = (Huaga) getIntent().getSerializableExtra("hg");
        if (hg == null){
            finish();
            return;
        }
        // The manage icon appears only when a user is logged in and their user id equals the
        // folder owner's id.
        if (GlobalInfoManager.getUserInfo(this) != null && TextUtils.equals(GlobalInfoManager.getUserInfo(this).getUserid(),hg.getUserid())){
            iv_manager.setVisibility(View.VISIBLE);
        }
        tv_title_name.setText(hg.getName());
        // The header is added before the first request so it sits at position 0, which the scroll
        // listener treats as the header.
        adapter.addHeader(new HeaderView());

        getDrawList(1);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initAction() {
        titleNameShowHeight = DensityUtil.dp2px(this, 176);
        dp120 = DensityUtil.dp2px(this, 120);

        rv.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Position 0 is the header; while it is visible, its top gives the scroll
                // distance. getFirstVisibleItemPosition returns -1 for a non-linear layout
                // manager, which also takes this branch.
                if (getFirstVisibleItemPosition(recyclerView) < 1){
                    // The first child's top is zero or negative as it scrolls up, so negating it
                    // gives a distance: a header top of -50px gives scrollY 50 and the title
                    // background moves up 50px.
                    int scrollY = -getScrollY(recyclerView);
                    // Past the stop height the background is no longer moved and keeps the last
                    // offset it was given.
                    if (scrollY <= titleImageStopTranslationHeight){
                        iv_title_bg.setTranslationY(-scrollY);
                    }
                    // Below 176dp the name is hidden, at or above it the name is shown; e.g. a
                    // distance of 200dp shows it.
                    if (scrollY < titleNameShowHeight){
                        if (isTitleShow){
                            dismissTitleName();
                        }
                    }else {
                        if (!isTitleShow){
                            showTitleName();
                        }
                    }
                }else {
                    // Once the header is off screen, the name is shown.
                    if (!isTitleShow){
                        showTitleName();
                    }
                }
            }

            private int getFirstVisibleItemPosition(RecyclerView recyclerView){
                int firstItem = -1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                }
                return firstItem;
            }

            // Returns 0 when there is no child yet, which reads as not scrolled.
            int getScrollY(RecyclerView recyclerView) {
                if (recyclerView != null && recyclerView.getChildAt(0) != null){
                    View c = recyclerView.getChildAt(0);
                    return c.getTop();
                }else {
                    return 0;
                }
            }
        });
    }

    /**
     * Dispatches by view id: tapping the title name scrolls back to the top, share passes the
     * folder to ShareUtil, and the manage icon opens DrawManagerActivity with the folder under
     * "hg".
     */
    public void click(View v){
        switch (v.getId()){
            case R.id.tv_title_name:
                rv.getRecyclerView().smoothScrollToPosition(0);
                break;
            case R.id.iv_share:
                if (hg != null){
                    ShareUtil.shareHuaga(this,hg);
                }
                break;
            case R.id.iv_manager:
                Intent intent = new Intent(this,DrawManagerActivity.class);
                intent.putExtra("hg",hg);
                startActivity(intent);
                break;
        }
    }

    private void showTitleName(){
        // Slides the name from dp120 below its place up into place; dismissTitleName plays the
        // same move in reverse.
        ObjectAnimator.ofFloat(tv_title_name, "translationY", dp120, 0).start();
        isTitleShow = true;
    }

    private void dismissTitleName(){
        ObjectAnimator.ofFloat(tv_title_name, "translationY", 0, dp120).start();
        isTitleShow = false;
    }

    /**
     * Header item for the adapter: onCreateView inflates the layout and keeps its views in fields,
     * and onBindView fills those views from hg, so binding relies on the views that create found.
     */
    class HeaderView implements RecyclerArrayAdapter.ItemView{
        private LinearLayout ll_user;
        private ImageView iv_top_bg;
        private ImageView iv_huaga;
        private ImageView iv_userhead;
        private TextView tv_title;
        private TextView tv_intro;
        private TextView tv_nickname;
        private TextView tv_draw_num;
        private ImageView iv_v;

        @Override
        public View onCreateView(ViewGroup parent) {
            // Inflated with a null root, so the inflater does not apply the layout_ attributes of
            // the XML root.
            View headerView = LayoutInflater.from(HuagaDetailActivity.this).inflate(R.layout.activity_huaga_detail_header,null);
            iv_top_bg = (ImageView) headerView.findViewById(R.id.iv_top_bg);
            iv_huaga = (ImageView) headerView.findViewById(R.id.iv_huaga);
            tv_title = (TextView) headerView.findViewById(R.id.tv_title);
            tv_intro = (TextView) headerView.findViewById(R.id.tv_intro);
            ll_user = (LinearLayout) headerView.findViewById(R.id.ll_user);
            iv_userhead = (ImageView) headerView.findViewById(R.id.iv_userhead);
            tv_nickname = (TextView) headerView.findViewById(R.id.tv_nickname);
            iv_v = (ImageView) headerView.findViewById(R.id.iv_v);
            tv_draw_num = (TextView) headerView.findViewById(R.id.tv_draw_num);
            return headerView;
        }

        private int imageSize;

        private int getImageSize(){
            // Zero marks a size that has not been computed yet; the size is 96dp converted to px
            // once.
            if (imageSize == 0){
                imageSize = DensityUtil.dp2px(HuagaDetailActivity.this,96);
            }
            return imageSize;
        }

        private String image_url_suffix;

        private String getImageSuffix(){
            // Built once and reused; it holds the pixel size twice, e.g. for a 288px size it
            // contains 288h_ and 288w.
            if (TextUtils.isEmpty(image_url_suffix)){
                image_url_suffix =
                        TextUtils.concat("@1e_1c_0o_0l_",
                                String.valueOf(getImageSize()),"h_",
                                String.valueOf(getImageSize()),"w.png").toString();
            }
            return image_url_suffix;
        }

        @Override
        public void onBindView(View headerView) {
            // Loads the thumb with the size suffix appended; when it finishes, the bitmap is
            // blurred once and the same blurred image fills both the header background and the
            // title bar background.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(hg.getThumb(),getImageSuffix()).toString(), iv_huaga,
                new ImageLoadingAdapter(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap blurBitmap = ImageBlur.doBlur(loadedImage);
                        iv_top_bg.setImageBitmap(blurBitmap);
                        iv_title_bg.setImageBitmap(blurBitmap);
                    }
                });
            ImageLoadUtil.setUserHead(hg.getPortrait(),iv_userhead);
            tv_title.setText(hg.getName());
            tv_draw_num.setText(TextUtils.concat(hg.getNumber()," 篇画谱"));
            tv_nickname.setText(hg.getNickname());
            tv_intro.setText(hg.getIntroduce());
            // Iscard "3" shows the personal member badge, "4" shows the mechanism member badge,
            // and any other value hides the badge.
            if (TextUtils.equals(hg.getIscard(),"3")){
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            }else if (TextUtils.equals(hg.getIscard(),"4")){
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            }else {
                iv_v.setVisibility(View.GONE);
            }

            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HuagaDetailActivity.this,UserDetailActivity.class);
                    // UserDetailActivity receives the owner's user id under "id".
                    intent.putExtra("id",hg.getUserid());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 获取画夹内的画谱列表
     * @param page 页号
     */
    private void getDrawList(final int page){
        // Posts the folder id, the page number and a page size of 10.
        RequestParams params = new RequestParams();
        params.put("id",hg.getId());         /** 画夹ID */
        params.put("page",page);                         /** 页号 */
        params.put("pagesize",10);                       /** 每页大小 */

        AsyncHttpClientUtil.post(this,"https://api.huaga.example/AndroidApi/favorites.php?m=favorites_count_list", params, new ResponseHandler(this,false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                JSONObject jo = content.getJSONObject("data");
                // An empty string under "list" means no drawings: e.g. "list":"" takes this
                // branch, while "list":[...] is parsed below. The adapter still receives an empty
                // addAll for this load.
                if (TextUtils.isEmpty(String.valueOf(jo.get("list")))){
                    adapter.addAll(new ArrayList<Draw>());
                    rv.setRefreshing(false);
                }else {
                    JSONArray ja = jo.getJSONArray("list");
                    Gson gson = new Gson();
                    List<Draw> drawList = gson.fromJson(ja.toString(),new TypeToken<List<Draw>>(){}.getType());
                    // Only page 1 clears, so a first load replaces the contents and later pages
                    // append.
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(drawList);

                    // Stored only here, after a non-empty page, so the next load-more asks for the
                    // page after this one; the parameter hides the field, so the field is named
                    // through the activity.
                    HuagaDetailActivity.this.page = page;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                super.onFailure(statusCode, headers, content, error);
                // Only a failed first page swaps the list for the error view; a failed later page
                // leaves the items already shown.
                if (page == 1){
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh indicator stops either way.
                rv.setRefreshing(false);
            }
        });
    }
}
