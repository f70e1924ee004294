/*
 * Shows one drawing, given by the "id" extra, as five pager tabs. The first tab is a detail page
 * whose vertical scroll slides the title bar and content together. Buttons publish a work, add the
 * drawing to a folder and share it. initData builds the fragments and pager, wires the detail
 * page's scroll callback and the page-change listener, and starts a request for the share snapshot
 * URL. The scroll callback and page listener share pos and y. Every toolbar move goes through
 * moveToolbar, which keeps a single animator running. Button handlers read the drawing from the
 * detail fragment and do nothing while it has no data.
 */
package com.vallenia.project.testdrawdetails;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.ListVpAdapter;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.test.WindowStatusUtils;
import com.vallenia.project.testdrawdetails.fragment.DrawDetailFragment;
import com.vallenia.project.testdrawdetails.fragment.DrawHuagaFragment;
import com.vallenia.project.testdrawdetails.fragment.DrawKnowFragment;
import com.vallenia.project.testdrawdetails.fragment.DrawSimilarFragment;
import com.vallenia.project.testdrawdetails.fragment.DrawWorkFragment;
import com.vallenia.project.testuser.SharePopDialog;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawDetailActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    /**
     * Tab titles in pager order; their count matches the five fragments added in initData.
     */
    private String[] titles = {"详情", "知识", "作品", "画夹", "近似"};
    private List<Fragment> fragments;
    private DrawDetailFragment drawDetailFragment;
    private DrawDetail drawDetail;
    private String id;
    private ViewPager mVp;
    private LinearLayout fl_title;
    /**
     * Title bar height in pixels, from 41dp. Hiding moves the bar up by exactly this amount, and
     * toolbarIsHidden compares against the same value.
     */
    private int titleBarHeight;
    private float translationY;
    private ValueAnimator toolbarAnimator;
    /**
     * Last scroll offset reported by the detail page. It is compared with the next offset to tell
     * the scroll direction.
     */
    private int y;
    private LinearLayout ll_content;
    /**
     * Page index last reported by the page listener. The scroll callback acts only while it is 0.
     */
    private int pos;
    private LinearLayout ll_detail;
    /**
     * Snapshot URL for sharing. It keeps its initial value until getSnapValue gets a response
     * containing snapshotUrl.
     */
    private String snapUrl = "";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_details2;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        fl_title = findViewById(R.id.fl_title);
        tabLayout = findViewById(R.id.tablayout);
        mVp = findViewById(R.id.vp);
        ll_detail = findViewById(R.id.ll_detail);
        ll_content = findViewById(R.id.ll_content);
        fragments = new ArrayList<>();
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        // Without an id none of the pages can load, so the screen closes and nothing else is
        // built.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        // A recreated screen keeps its restored detail page, which the pager shows again.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DrawDetailFragment) {
                drawDetailFragment = (DrawDetailFragment) fragment;
            }
        }
        // Only a fresh screen creates the detail page, passing fl_title along with the id.
        if (drawDetailFragment == null) {
            drawDetailFragment = new DrawDetailFragment(id, fl_title);
        }
        DrawKnowFragment drawKnowFragment = new DrawKnowFragment(id);
        DrawWorkFragment drawWorkFragment = new DrawWorkFragment(id);
        DrawHuagaFragment drawHuagaFragment = new DrawHuagaFragment(id);
        DrawSimilarFragment drawSimilarFragment = new DrawSimilarFragment(id);

        // The order here sets the page indexes used by onPageSelected: 0 is the detail page and 1
        // to 4 are the others.
        fragments.add(drawDetailFragment);
        fragments.add(drawKnowFragment);
        fragments.add(drawWorkFragment);
        fragments.add(drawHuagaFragment);
        fragments.add(drawSimilarFragment);
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                //当选项卡UI绘制完毕，就给选项卡加宽度
                TabIndicator.setIndicator(tabLayout, 15, 15);
            }
        });

        // With five pages, a limit of 5 keeps every fragment alive, so the detail page keeps its
        // scroll position and data while other tabs are shown.
        mVp.setOffscreenPageLimit(5);
        mVp.setAdapter(new ListVpAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(mVp);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        WindowStatusUtils.status(this);

        titleBarHeight = DensityUtil.dp2px(this, 41);
        drawDetailFragment.setOnScrollDetailListener(new DrawDetailFragment.OnScrollDetailListener() {
            @Override
            public void value(int y1) {
                // Only page 0 moves the toolbar. y is not updated on other pages, so the first
                // value after returning is compared with the last one seen there.
                if (pos == 0) {
                    // A growing offset, e.g. 120 after 80, hides the bar, but only from the fully
                    // shown position. The bar returns only when the page is back at offset 0 and
                    // the bar is fully hidden. Positions mid-animation match neither check, so no
                    // new move starts then.
                    if (y1 > y) {
                        if (toolbarIsShown()) {
                            hideToolbar();
                        }
                    } else {
                        if (y1 == 0) {
                            if (toolbarIsHidden()) {
                                showToolbar();
                            }
                        }
                    }
                    y = y1;
                }
            }
        });

        mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // During a drag this is the index of the leftmost visible page, so pos can leave 0
                // before any page is selected.
                pos = i;
            }

            @Override
            public void onPageSelected(int i) {
                // ll_detail is visible only on the detail page. Every other page also brings the
                // bar back, since the scroll callback there no longer moves it.
                pos = i;
                switch (pos) {
                    case 0:
                        ll_detail.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        ll_detail.setVisibility(View.GONE);
                        // This also fires while the bar is partway through a move, because only a
                        // translation of exactly 0 counts as shown.
                        if (!toolbarIsShown()) {
                            showToolbar();
                        }
                        break;
                    case 2:
                        ll_detail.setVisibility(View.GONE);
                        if (!toolbarIsShown()) {
                            showToolbar();
                        }
                        break;
                    case 3:
                        ll_detail.setVisibility(View.GONE);
                        if (!toolbarIsShown()) {
                            showToolbar();
                        }
                        break;
                    case 4:
                        ll_detail.setVisibility(View.GONE);
                        if (!toolbarIsShown()) {
                            showToolbar();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        getSnapValue();//获得分享截图的url
    }

    @Override
    protected void initAction() {
        findViewById(R.id.tv_upload_opus).setOnClickListener(this);
        findViewById(R.id.tv_add_portfolio).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_upload_opus:
                //发布作品
                drawDetail = drawDetailFragment.getData();
                if (drawDetail != null) {
                    Intent intent = new Intent(this, SendOpusActivity.class);
                    intent.putExtra("url", NetWorkUtil.getSendDrawOpusUrl(drawDetail.getFicationid(), drawDetail.getId()));
                    startActivity(intent);
                }
                break;

            case R.id.tv_add_portfolio:
                //添加画夹
                if (GlobalInfoManager.getUserInfo(this) == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    drawDetail = drawDetailFragment.getData();
                    if (drawDetail != null) {
                        Intent addIntent = new Intent(this, AddIntoHuagaActivity2.class);
                        addIntent.putExtra("darwId", drawDetail.getId());
                        addIntent.putExtra("drawThumb", drawDetail.getThumb());
                        addIntent.putExtra("drawTitle", drawDetail.getTitle());
                        addIntent.putExtra("drawIntro", drawDetail.getIntroduce());
                        startActivity(addIntent);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void backclick(View v) {
        finish();
    }

    /**
     * Shares the loaded drawing with snapUrl as it stands at tap time, even if the snapshot
     * request has not answered yet. It does nothing before the detail page has data.
     */
    public void shareClick(View view) {
        Log.e("gacmy", "share click");
        DrawDetail d = drawDetailFragment.getData();
        if (d != null) {
            SharePopDialog.shareDrawDetail(this, snapUrl, d);
        }
    }

    /**
     * An exact float comparison: true only at the resting position, false while the bar is moving.
     */
    private boolean toolbarIsShown() {
        return fl_title.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return fl_title.getTranslationY() == -titleBarHeight;
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    /**
     * Cancelling first stops an older animation from overwriting this one. The early return then
     * skips animating when the bar is already at the target.
     */
    private void moveToolbar(float toTranslationY) {
        if (toolbarAnimator != null) {
            toolbarAnimator.cancel();
        }
        if (fl_title.getTranslationY() == toTranslationY) {
            return;
        }
        // The move starts from the current translation, so a reversed move continues from where
        // the cancelled one stopped. For example, a hide cancelled at -20px shows again from -20
        // to 0 over 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(fl_title.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translationY = (float) animation.getAnimatedValue();
                fl_title.setTranslationY(translationY);
                // The content moves by the same offset, so it stays directly under the bar.
                // requestLayout asks for a new layout pass on each frame.
                ll_content.setTranslationY(translationY);
                ll_content.requestLayout();
            }
        });
        toolbarAnimator = animator;
        animator.start();
    }

    public void getSnapValue() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // Posts with no parameters; NetWorkUtil builds the drawing id into the URL.
        client.post(NetWorkUtil.getSnapshotImage(id), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body leaves snapUrl unchanged. So does a body without snapshotUrl,
                // since getString throws and the exception is caught.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    snapUrl = object.getString("snapshotUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, and sharing then uses the initial snapUrl.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }


}
