/*
 * Shows a paged list of drawings fetched from the server, with pull-to-refresh and load-more. When
 * the "isFlag" argument is false, it also adds a header carousel of three images. A Handler
 * advances that carousel every 5 seconds until the view is destroyed. The shared field page
 * records the last page that loaded, so refresh asks for page 1 and load-more asks for page + 1.
 * Tapping sell on an item opens a confirm dialog, then a popup banner, then the authentication
 * screen. That screen's OK result is routed back through REQUEST_CODE_AUTH to refresh the user's
 * info.
 */
package com.vallenia.project.ui.draw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.BannerBean;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthBannerHolderView;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testauth.MyAuthenticationActivity;
import com.vallenia.project.testbookdetails.BookDetailsAdapter;
import com.vallenia.project.testbookdetails.DrawClassificationActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画列表
 */
public class FragmentDrawList extends BaseFragment {

    /**
     * Links the activity started from showDialog to the branch that handles its result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_AUTH = 100;
    private EasyRecyclerView rv;
    private BookDetailsAdapter adapter;
    /**
     * Last page that loaded successfully; it is only assigned in the success handler, so a failed
     * load-more asks for the same page again next time.
     */
    private int page;
    /**
     * Read from the arguments; when false, initUi adds the carousel header.
     */
    private boolean isFlag;
    private AuthDialogUtils authDialog;
    private String title;
    private String category;
    /**
     * An empty value means no classification filter is sent; initView overwrites it from the
     * arguments.
     */
    private String ficationId = "";
    private ViewPager mViewPager;
    private RelativeLayout mViewPagerContainer;
    /**
     * Image addresses for the carousel; MyPagerAdapter takes each position modulo this list's
     * size, so initUi fills it before the header view and its pager adapter are created.
     */
    private List<String> bgList = new ArrayList<>();
    /**
     * Replaced in initView by the data from AuthDialogUtils and used as the pages of the popup
     * banner in showDialog.
     */
    private List<BannerBean> bannerList = new ArrayList<BannerBean>();
    //自动切换页面的Handler
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The pager reports Integer.MAX_VALUE pages, so stepping forward by one does
                    // not reach an end in practice.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                    handler.sendEmptyMessageDelayed(1,5000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initUi() {
        // Must run first, because it reads the arguments and creates the adapter that the header
        // is added to.
        initView();
        if (!isFlag) {
            bgList.add("http://img.cdn.paintings.example/public/shipinhuapu.png");
            bgList.add("http://img.cdn.paintings.example/public/shangyuezuijia.png");
            bgList.add("http://img.cdn.paintings.example/public/yuanchuangkeshou.png");
            adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.activity_testbook, null);
                    mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
                    mViewPagerContainer = (RelativeLayout) view.findViewById(R.id.viewPagerContainer);
                    // Runs after both fields above are assigned, because initViewPager sizes and
                    // wires those two views.
                    initViewPager();
                    return view;
                }

                @Override
                public void onBindView(View headerView) {
                }
            });
        }
    }

    /**
     * Sizes the pager to 80% of the screen width and 40% of it in height, so a 1080 px screen
     * gives 864 by 432 px. Clipping is turned off so the neighbouring pages stay visible beside
     * it. The container passes its touches to the pager, so swipes in the side margins also turn
     * pages.
     */
    private void initViewPager() {
        // 设置宽高比2:1
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(GlobalInfoManager.getScreenWidth(getContext()) * 8 / 10
                , GlobalInfoManager.getScreenWidth(getContext()) * 4 / 10);

        mViewPager.setClipChildren(false);
        mViewPagerContainer.setClipChildren(false);
        mViewPager.setLayoutParams(layoutParams);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Keeps neighbouring pages built so the visible side pages are not recreated while
        // swiping.
        mViewPager.setOffscreenPageLimit(3);//至少保留三个视图
        mViewPager.setPageMargin(20);

        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes the container's touches to the pager, so a swipe that starts outside the
                // pager's narrower bounds still turns pages.
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        //发送延时消息，开始自动切换
        handler.removeMessages(1);
        // Any earlier message is removed first; otherwise a second call would start a second loop
        // and the pager would advance twice every 5 seconds.
        handler.sendEmptyMessageDelayed(1,5000);
    }

    private void initView() {
        // Requires the fragment to be created with an arguments bundle; the keys title, fication,
        // isFlag and category are read here.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        ficationId = bundle.getString("fication");
        isFlag = bundle.getBoolean("isFlag");
        category = bundle.getString("category");

        authDialog = new AuthDialogUtils(getActivity());

        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BookDetailsAdapter(getActivity());
        rv.setAdapterWithProgress(adapter);

        // Load-more asks for the page after the last one that loaded successfully.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(page + 1);
            }
        });

        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        // Tapping the error footer resumes loading more, which retries the next page.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });

        bannerList = authDialog.getAuthData();
    }

    @Override
    protected void initData() {
        // The first load requests page 1.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getData(1);
            }
        });

        // The item and price are ignored; every sell tap shows the same authentication prompt.
        adapter.setOnSellClickListener(new BookDetailsAdapter.OnSellClickListener() {
            @Override
            public void sellValue(String item, String price) {
                alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？");
            }
        });
    }

    @Override
    protected void initAction() {
        // Refresh requests page 1, which replaces the list only once the response parses.
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }
        });

        // Scrolls past a 16 dp threshold, converted to pixels, are forwarded to the optional
        // listener.
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(getActivity(), 16F)) {
            @Override
            protected void onScrollUp() {
                if (listener != null) {
                    listener.scrollUp();
                }
            }

            @Override
            protected void onScrollDown() {
                if (listener != null) {
                    listener.scrollDown();
                }
            }
        });
    }


    /**
     * 加载第 index 页数据
     *
     * @param index 页码
     */
    private void getData(final int index) {
        // Each callback below repeats this check, because the response can arrive after the
        // fragment is detached.
        if (getActivity() == null) return;

        RequestParams params = new RequestParams();
        // The tab titled 热门 adds the choice filter.
        if (TextUtils.equals(title, "热门")) { //热门
            params.put("choice", "examine");
        }
        // The category decides whether ficationId is sent under the fication key or the theme key;
        // any other category sends no filter.
        if (!TextUtils.equals(ficationId, "")) {
            if (TextUtils.equals(category, "fication")) {
                params.put("fication", ficationId);
            } else if (TextUtils.equals(category, "theme")) {
                params.put("theme", ficationId);
            }
        }
        // Fixed page size of 10 items.
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(getActivity(), "https://api.paintings.example/AndroidApi/painting.php?m=painting", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject rootResponse) throws JSONException {
                if (getActivity() == null) return;
                // An empty data value adds an empty list without clearing the list, and page is
                // not advanced.
                if (TextUtils.isEmpty(String.valueOf(rootResponse.get("data")))) {
                    adapter.addAll(new ArrayList<Draw>());
                    return;
                }
                JSONArray jsonArray = rootResponse.getJSONArray("data");
                Gson gson = new Gson();
                List<Draw> bookDetailsList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Draw>>() {
                }.getType());
                // Page 1 clears only after a successful parse, so a refresh keeps the old items
                // until the new ones arrive.
                if (index == 1) { // 首次刷新，要先清除
                    adapter.clear();
                }
                adapter.addAll(bookDetailsList);
                // Set after the items are added, so the next load-more requests index + 1.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page shows the error view; a failed later page leaves the
                // loaded items in place.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;
                super.onFinish();
                // Runs after both success and failure, so the refresh spinner always stops.
                rv.setRefreshing(false);
            }
        });

    }

    @Override
    public int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    @Override
    public void onDestroyView() {
        // Removes every pending carousel message so the auto-advance stops once the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Optional; the scroll callbacks check it for null before using it.
     */
    private ScrollStateChangeListener listener;

    public void setScrollStateChangeListener(ScrollStateChangeListener listener) {
        this.listener = listener;
    }

    public interface ScrollStateChangeListener {
        void scrollUp();

        void scrollDown();
    }

    /**
     * 头部轮播adapter
     */
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Endless carousel adapter: the count is effectively unlimited, and each position maps to
         * an image by taking it modulo the list's size.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            // For example, position 7 with three images gives index 1.
            int pos = position % bgList.size();
            ImageLoadUtil.setImageWithWhiteBg(bgList.get(pos), imageView);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DrawClassificationActivity.class);
                    // The image index, not the raw pager position, is passed to the classification
                    // screen.
                    intent.putExtra("pos", pos);
                    startActivity(intent);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((ImageView) object);
        }

    }

    /**
     * Scales pages by their offset from the centre: position 0 is full size, ±1 is 0.85, and
     * anything further away stays at 0.85.
     */
    class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            } else if (position <= 1) { // [-1,1]
                // Linear interpolation; for example, position 0.5 gives 0.85 + 0.5 × 0.15 = 0.925.
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
                view.setScaleX(scaleFactor);
                if (position > 0) {
                    // Pages to the right shift left, and pages to the left shift right, by twice
                    // the scale in pixels (about 1.85 px at 0.925).
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);
            } else { // (1,+infinity]
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the authentication screen refreshes the user info, and only when
        // a logged-in user exists.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AUTH:
                    LoginUserInfo user = GlobalInfoManager.getUserInfo(getActivity());
                    if (user != null) {
                        authDialog.updateUserInfo(getActivity(), user.getUserid());
                    }
                    break;

            }

        }
    }

    /**
     * 弹框
     *
     * @param message 提示内容
     */
    public void alertAuthDialog(String message) {
        // Cancel only dismisses; confirm opens the authentication popup from showDialog.
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage(message);

        dialog.setNegativeButton("取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is shown before this dialog is dismissed.
                        showDialog();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 认证提示对话框
     */
    public void showDialog() {
        // Builds an alert-style popup with a banner of bannerList. The confirm icon closes it and
        // starts the authentication screen for a result under REQUEST_CODE_AUTH.
        View view = View.inflate(getContext(), R.layout.my_personal_dialog, null);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ImageView ivSure = (ImageView) view.findViewById(R.id.iv_sure);
        final PopWindow popWindow = new PopWindow.Builder(getActivity())
                .setStyle(PopWindow.PopWindowStyle.PopAlert)
                .setView(view)
                .show();

        // 实例化广告条
        ConvenientBanner myBeautyTitleBanner = (ConvenientBanner) view.findViewById(R.id.banner);

        myBeautyTitleBanner.setPages(new CBViewHolderCreator<AuthBannerHolderView>() {
            @Override
            public AuthBannerHolderView createHolder() {
                return new AuthBannerHolderView(getActivity());
            }
        }, bannerList)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        // The banner turns every 2500 ms.
        myBeautyTitleBanner.startTurning(2500);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        ivSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The result returns to onActivityResult, which refreshes the user info.
                startActivityForResult(new Intent(getActivity(), MyAuthenticationActivity.class), REQUEST_CODE_AUTH);
            }
        });
    }

}
