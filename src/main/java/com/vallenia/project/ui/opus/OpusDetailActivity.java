/*
 * Shows the detail screen of one opus. It fetches the opus by the id in the intent, then fills
 * every child view from the same parsed object. It also picks a toolbar menu: one with delete for
 * the owner, one with report for anyone else. The detail field is set only by getOpusDetail, and
 * the handlers for commenting, listing comments, reporting, sharing and deleting all read it.
 * Scrolling down slides the bottom bar off screen and scrolling up brings it back, with two flags
 * keeping a single slide running at a time. When the comment composer or the comment list returns
 * RESULT_OK, the detail is fetched again.
 */
package com.vallenia.project.ui.opus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.common.ReportActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.util.ShareUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.MaterialListView;
import com.vallenia.project.widget.opus.OpusDetailBottomBar;
import com.vallenia.project.widget.opus.OpusDrawView;
import com.vallenia.project.widget.opus.OpusLikeAndCommentView;
import com.vallenia.project.widget.opus.OpusRecommendView;
import com.vallenia.project.widget.opus.OpusTopView;
import com.vallenia.project.widget.opus.OpusUserInfoView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusDetailActivity extends BaseActivity {
    private OpusTopView v_top;
    private OpusUserInfoView v_user_info;
    private MaterialListView v_material;
    private OpusDrawView v_draw;
    private OpusLikeAndCommentView v_like_and_comment;
    private OpusDetailBottomBar v_bottom_bar;
    private NestedScrollView sv;
    private OpusRecommendView v_recommend;
    private View v_margin_bottom;

    /**
     * Last parsed opus. It stays null until the first detail request succeeds, and share and
     * delete check for that before acting.
     */
    private OpusDetail detail;
    private String id;

    /**
     * Minimum scroll distance in pixels (16dp) between two scroll callbacks before the bar reacts,
     * so small jitters don't toggle it.
     */
    private int mScrollThreshold;
    /**
     * scrollY from the previous callback. Deltas are measured between consecutive callbacks, not
     * from where the scroll gesture started.
     */
    private int mLastScrollY;
    /**
     * Starts false, so the bar counts as hidden until the first showBottomBar finishes;
     * dismissBottomBar does nothing before that.
     */
    private boolean isBottomBarShow;
    /**
     * Distance in pixels (57dp) that the bar is translated down when hidden.
     */
    private int bottomBarHeight;
    /**
     * True while a slide runs. Show and dismiss requests that arrive meanwhile are dropped, not
     * queued.
     */
    private boolean isBottomBarAnimating;
    /**
     * Request codes that let onActivityResult tell apart results from the comment composer and
     * from the comment list.
     */
    private int BOTTOMBAR_COMMENT_REQUESTCOED = 100;
    private int COMMENT_REQUESTCOED = 101;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_opus_detail;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        sv = (NestedScrollView) findViewById(R.id.sv);
        v_top = (OpusTopView) findViewById(R.id.v_top);
        v_user_info = (OpusUserInfoView) findViewById(R.id.v_user_info);
        v_material = (MaterialListView) findViewById(R.id.v_material);
        v_draw = (OpusDrawView) findViewById(R.id.v_draw);
        v_like_and_comment = (OpusLikeAndCommentView) findViewById(R.id.v_like_and_comment);
        v_recommend = (OpusRecommendView) findViewById(R.id.v_recommend);
        v_margin_bottom = findViewById(R.id.v_margin_bottom);
        v_bottom_bar = (OpusDetailBottomBar) findViewById(R.id.v_bottom_bar);
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        // Without an id there is nothing to show, so the screen closes.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        getOpusDetail();

        // Opens the comment composer with the opus id, owner id and content; its result comes back
        // under BOTTOMBAR_COMMENT_REQUESTCOED.
        v_bottom_bar.setCommentClickListener(new OpusDetailBottomBar.CommentClickListener() {
            @Override
            public void commentClick() {
                Intent intent = new Intent(OpusDetailActivity.this, SendOpusCommentActivity.class);
                intent.putExtra("opusId", detail.getId());
                intent.putExtra("opusUserId", detail.getUserid());
                intent.putExtra("tuserstate", "0");
                intent.putExtra("opusContent", detail.getContent());
                startActivityForResult(intent, BOTTOMBAR_COMMENT_REQUESTCOED);
            }
        });

        // Opens the full comment list. That screen returns RESULT_OK when closed, so
        // onActivityResult refetches the detail afterwards.
        v_like_and_comment.setCommentClickListener(new OpusLikeAndCommentView.CommentClickListener() {
            @Override
            public void commentClick() {
                Intent i = new Intent(OpusDetailActivity.this, OpusCommentListActivity.class);
                i.putExtra("id", detail.getId());
                i.putExtra("userid", detail.getUserid());
                i.putExtra("opusContent", detail.getContent());
                startActivityForResult(i, COMMENT_REQUESTCOED);
            }
        });

        // ShareSDK is initialised here so the share menu item can call ShareUtil later.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initAction() {
        mScrollThreshold = DensityUtil.dp2px(this, 16.0F);
        bottomBarHeight = DensityUtil.dp2px(this, 57.0F);
        sv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            //scrolly向下增大，向上减小
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: with a 32-pixel threshold, moving from 100 to 140 gives 40 > 32 with
                // scrollY growing, so the bar is dismissed. Moving from 140 to 120 gives 20, so
                // nothing changes.
                boolean isSignificantDelta = Math.abs(scrollY - mLastScrollY) > mScrollThreshold;
                if (isSignificantDelta) {
                    if (scrollY > mLastScrollY) {
                        dismissBottomBar();
                    } else {
                        showBottomBar();
                    }
                }
                // Updated on every callback, even when the bar was not toggled.
                mLastScrollY = scrollY;
            }
        });
    }

    /**
     * Slides the bar up from bottomBarHeight to translation 0 in 240 ms. The animating flag is set
     * before start, so a second call during the slide returns early.
     */
    public void showBottomBar() {
        if (!isBottomBarShow && !isBottomBarAnimating) {
            isBottomBarAnimating = true;

            ValueAnimator animator = ValueAnimator.ofInt(bottomBarHeight, 0);
            animator.setDuration(240L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    v_bottom_bar.setTranslationY(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // State flips only when the animation ends, so isBottomBarShow always
                    // describes a finished position.
                    isBottomBarShow = true;
                    isBottomBarAnimating = false;
                }
            });
            animator.start();
        }
    }

    /**
     * Reverse of showBottomBar: slides the bar from 0 down to bottomBarHeight, and only when it is
     * fully shown and no slide is running.
     */
    public void dismissBottomBar() {
        if (isBottomBarShow && !isBottomBarAnimating) {
            isBottomBarAnimating = true;
            ValueAnimator animator = ValueAnimator.ofInt(0, bottomBarHeight);
            animator.setDuration(240L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    v_bottom_bar.setTranslationY(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isBottomBarShow = false;
                    isBottomBarAnimating = false;
                }
            });
            animator.start();
        }
    }

    @Override
    protected void initToolbar() {
        // The base toolbar's back icon is hidden; the toolbar's own navigation icon closes the
        // screen instead.
        iv_toolbar_back.setVisibility(View.GONE);
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));
        toolbar.setTitle("作品详情");
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu inflated in getOpusDetail decides which of these items exist: the
                // owner's menu has delete, everyone else's has report.
                if (item.getItemId() == R.id.toolbar_report) {
                    Intent i = new Intent(OpusDetailActivity.this, ReportActivity.class);
                    // "61" is the same category value that the comment and like list requests send
                    // as catid.
                    i.putExtra("catid", "61");
                    i.putExtra("newsid", detail.getId());
                    i.putExtra("tuserid", detail.getUserid());
                    startActivity(i);
                } else if (item.getItemId() == R.id.toolbar_share) {
                    if (detail == null) {
                        return false;
                    }
                    ShareUtil.shareOpus(OpusDetailActivity.this, detail);
                } else if (item.getItemId() == R.id.toolbar_delete) {
                    showDeleteOpusDialog();
                }
                return false;
            }
        });
    }

    /**
     * 请求作品详情
     */
    private void getOpusDetail() {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("id", id);

        // The Android token is put into the request headers before posting.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);

        LogUtil.d(this, "getOpusDetail", "params=" + params);
        LogUtil.d(this, "getOpusDetail", "url=https://api.opus.example/AndroidApi/painting.php?m=painting_copys_content");

        AsyncHttpClientUtil.post(this, "https://api.opus.example/AndroidApi/painting.php?m=painting_copys_content", params, new ResponseHandler(this, true, "作品信息获取中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject js) throws JSONException {
                String data = String.valueOf(js.get("data"));
                // An empty "data" value leaves the current detail and views unchanged.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject jsonObject = js.getJSONObject("data");
                Gson gson = new Gson();
                detail = gson.fromJson(jsonObject.toString(), OpusDetail.class);
                // Each child view receives the same object, so a refetch after a new comment
                // updates all of them together.
                v_top.setData(detail);
                v_user_info.setData(detail);
                v_material.setData(detail);
                v_draw.setData(detail);
                v_like_and_comment.setData(detail);
                v_recommend.setData(detail);
                v_bottom_bar.setData(detail);
                v_margin_bottom.setVisibility(View.VISIBLE);
                // The bar is revealed once data is present; if it is already shown or sliding,
                // this call does nothing.
                showBottomBar();

                // Clearing first keeps a refetch from stacking a second copy of the menu items.
                toolbar.getMenu().clear();
                // The delete menu is used only when a user is logged in and their user id equals
                // the opus owner's id. Otherwise, including when logged out, the report menu is
                // used.
                if (detail != null && GlobalInfoManager.getUserInfo(OpusDetailActivity.this) != null
                        && TextUtils.equals(detail.getUserid(), GlobalInfoManager.getUserInfo(OpusDetailActivity.this).getUserid())) {
                    toolbar.inflateMenu(R.menu.menu_opusdetail_toolbar_with_delete);
                } else {
                    toolbar.inflateMenu(R.menu.menu_opusdetail_toolbar_with_report);
                }
            }
        });
    }

    /**
     * 显示删除作品的dialog
     */
    private void showDeleteOpusDialog() {
        if (detail == null) {
            return;
        }
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("删除作品");
        dialog.setMessage("确定删除作品吗?");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the delete request starts.
                dialog.dismiss();
                deleteOpus();
            }
        });

        dialog.show();
    }

    /**
     * 删除作品
     */
    private void deleteOpus() {
        if (detail == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", detail.getId());

        AsyncHttpClientUtil.post(this, "https://api.opus.example/AndroidApi/painting.php?m=painting_copys_del", params, new ResponseHandler(this, true, "正在删除作品...") {
            @Override
            protected void OnSuccessContentParse(JSONObject js) throws JSONException {
                // On success the screen closes; no result is set for the caller.
                showShortToast("作品已删除");
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either child returning RESULT_OK triggers a fresh detail request, so new comments and
        // counts show.
        if (requestCode == BOTTOMBAR_COMMENT_REQUESTCOED && resultCode == RESULT_OK) {
            getOpusDetail();
        }

        if (requestCode == COMMENT_REQUESTCOED && resultCode == RESULT_OK) {
            getOpusDetail();
        }
    }
}
