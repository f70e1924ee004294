/*
 * Shows a paged, pull-to-refresh list of paintings from a remote endpoint, with one header view
 * above it that holds an auto-turning banner, two header lists and a navigation view. initData
 * requests page 1, and later requests come from refresh and load-more. getData stores the page
 * number in the page field only after a response parses, so load-more asks for the page after the
 * last one that loaded. Page 1 responses also refill the three header lists. notifyHeader either
 * hands these lists to a newly added header or pushes them into the header views that already
 * exist. Scrolling slides the title bar and the list together through moveToolbar, and a
 * successful page 1 load also fetches a message count for the navigation view.
 */
package com.vallenia.project.ui.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawListAdapter;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.DrawHeader;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.bean.News;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.ui.search.SearchActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.DrawNavigationView0825;
import com.vallenia.project.widget.FragmentDrawTitleBar;
import com.vallenia.project.widget.HeaderHuagaListView;
import com.vallenia.project.widget.HeaderNewsView;
import com.vallenia.project.widget.MessageNotificationView;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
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
 * The header widget fields banner, hhlv, navi and hnv stay null until addHeader's onCreateView
 * builds the header view, which is why later code checks them for null.
 */
public class FragmentDraw extends BaseFragment {
    private FragmentDrawTitleBar v_fragment_draw_title_bar;
    private MessageNotificationView v_message_notification;
    private EasyRecyclerView rv;
    private DrawListAdapter adapter;
    /**
     * Last page number that loaded and parsed, 0 before the first success; refresh requests page 1
     * again and writes it back here.
     */
    private int page;

    private ConvenientBanner<DrawHeader> banner;
    /**
     * list_header goes to the banner in addHeader and is later cleared and refilled in place
     * before banner.notifyDataSetChanged, so the same list object stays in use; the favorites and
     * news lists are handled the same way.
     */
    private List<DrawHeader> list_header = new ArrayList<>();
    private HeaderHuagaListView hhlv;
    private List<Huaga> list_huaga = new ArrayList<>();
    private DrawNavigationView0825 navi;
    private HeaderNewsView hnv;
    private List<News> list_news = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.fragment_draw;
    }

    @Override
    protected void initUi() {
        v_fragment_draw_title_bar = (FragmentDrawTitleBar) contentView.findViewById(R.id.v_fragment_draw_title_bar);
        v_message_notification = (MessageNotificationView) contentView.findViewById(R.id.v_message_notification);
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DrawListAdapter(getActivity());
        rv.setAdapterWithProgress(adapter);
        // Load-more uses the page field written by the last successful response, so after a failed
        // request the same page is asked for again.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore so that loading more can be retried.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getData(1);
            }
        });
    }

    @Override
    protected void initAction() {
        // Must be set before any scroll event, since toolbarIsHidden and hideToolbar both read it;
        // for example, 56dp at a density of 3 gives 168 px of travel.
        titleBarHeight = DensityUtil.dp2px(getActivity(), 56);
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }
        });
        // Scrolling up hides the title bar and scrolling down shows it. Each call only animates
        // when the bar rests at the opposite end, so a move already in progress is not restarted.
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(getActivity(), 16)) {
            @Override
            protected void onScrollUp() {
                if (toolbarIsShown())
                    hideToolbar();
            }

            @Override
            protected void onScrollDown() {
                if (toolbarIsHidden())
                    showToolbar();
            }
        });

        v_fragment_draw_title_bar.setSearchClickListener(new FragmentDrawTitleBar.SearchClickListener() {
            @Override
            public void searchClick() {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
    }

    /**
     * Requests one page of 10 paintings; page is final so the callbacks can compare it with 1 and
     * store it afterwards. Nothing is sent while the fragment is detached.
     */
    private void getData(final int page) {
        if (getActivity() == null) return;

        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", 10);
        params.put("choice", "rand");
        AsyncHttpClientUtil.post(getActivity(), "https://api.drawapp.example/AndroidApi/painting.php?m=painting_index", params, new ResponseHandler(getActivity(), false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject data_root_jobj) throws JSONException {

                // Callbacks can arrive after the fragment is detached, so each one returns at once
                // when getActivity() is null.
                if (getActivity() == null) return;

                // The response must contain data.painting_list; if the key is missing, a
                // JSONException leaves this method before anything is changed.
                JSONObject jObjData = data_root_jobj.getJSONObject("data");
                JSONArray jaList = jObjData.getJSONArray("painting_list");
                Gson gson = new Gson();
                List<Draw> list = gson.fromJson(jaList.toString(), new TypeToken<List<Draw>>() {
                }.getType());

                // Only page 1 reads the header blocks. banner_list.banner is required, while
                // favorites_list and knowledge_list are optional and stay null when absent, which
                // notifyHeader treats as empty.
                if (page == 1) {
                    JSONArray jaHeader = jObjData.getJSONObject("banner_list").getJSONArray("banner");
                    List<DrawHeader> listHeader = gson.fromJson(
                            jaHeader.toString(),
                            new TypeToken<List<DrawHeader>>() {}.getType()
                    );

                    List<Huaga> listHuaga = null;
                    if (jObjData.has("favorites_list")) {
                        JSONArray jaHuaga = jObjData.getJSONArray("favorites_list");
                        listHuaga = gson.fromJson(
                                jaHuaga.toString(),
                                new TypeToken<List<Huaga>>() {}.getType()
                        );
                    }

                    List<News> listNews = null;
                    if (jObjData.has("knowledge_list")) {
                        JSONArray jaNews = jObjData.getJSONArray("knowledge_list");
                        LogUtil.d(getContext(), "knowledget_list", jaNews.toString());
                        listNews = gson.fromJson(
                                jaNews.toString(),
                                new TypeToken<List<News>>() {}.getType()
                        );
                    }

                    // Clearing before the addAll below makes a page 1 result replace the list
                    // contents instead of being appended to them.
                    adapter.clear();
                    notifyHeader(listHeader, listHuaga, listNews);
                }

                adapter.addAll(list);
                // On page 1 the list jumps back to its first item, and the count request is sent
                // only until one has succeeded.
                if (page == 1) {
                    rv.scrollToPosition(0);
                    //初次进入Fragment或者刷新时，加载动态数量。
                    if (!isDynamicNumGetSuccess)
                        getDynamicNum();
                }
                // This is written last, so a parse failure above leaves the stored page unchanged.
                FragmentDraw.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if (getActivity() == null) return;

                super.onFailure(statusCode, headers, responseBody, error);
                // Only a failed first page switches the whole list to its error view; a failed
                // later page leaves the loaded items in place.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;

                super.onFinish();
                // Runs on success and on failure alike, so the pull-to-refresh spinner always
                // stops.
                rv.setRefreshing(false);
            }
        });
    }

    /**
     * Set by the first count response that parses; once it is true, later page 1 loads skip the
     * count request.
     */
    private boolean isDynamicNumGetSuccess = false;

    /**
     * Copies new header data into the fragment's own lists in place, treating null favorites or
     * news as empty. When the adapter has no header yet, addHeader is called and the view it
     * creates reads these lists. Otherwise the lists are pushed into the existing views, each one
     * guarded because it exists only after the header view has been created.
     */
    private void notifyHeader(List<DrawHeader> listHeader, List<Huaga> listHuaga, List<News> listNews) {
        list_header.clear();
        list_header.addAll(listHeader);
        list_huaga.clear();
        if (listHuaga != null)
            list_huaga.addAll(listHuaga);
        list_news.clear();
        if (listNews != null)
            list_news.addAll(listNews);
        if (adapter.getHeaderCount() == 0) {
            addHeader();
        } else {
            if (banner != null)
                banner.notifyDataSetChanged();
            if (hhlv != null)
                hhlv.setData(list_huaga);
            if (hnv != null)
                hnv.setData(list_news);
        }
    }

    /**
     * Registers a single header item whose view is built lazily in onCreateView; banner, hhlv, hnv
     * and navi are assigned there.
     */
    private void addHeader() {
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_draw_header, null);
                banner = (ConvenientBanner<DrawHeader>) view.findViewById(R.id.banner);
                hhlv = (HeaderHuagaListView) view.findViewById(R.id.hhlv);
                hhlv.setData(list_huaga);
                hnv = (HeaderNewsView) view.findViewById(R.id.hnv);
                hnv.setData(list_news);
                // Keeps the banner at 16:9 of the screen width; for example, a width of 1080 px
                // gives 1080 * 9 / 16 = 607 px after integer division.
                int bannerHeight = GlobalInfoManager.getScreenWidth(getActivity()) * 9 / 16;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
                banner.setLayoutParams(params);
                navi = (DrawNavigationView0825) view.findViewById(R.id.navi);
                CBViewHolderCreator holderCreator = new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView();
                    }
                };
                banner.setPages(holderCreator, list_header)
                        .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                // Pages turn automatically every 5000 ms.
                banner.startTurning(5000);
                return view;
            }

            // Nothing is bound here; the header contents are refreshed through notifyHeader
            // instead.
            @Override
            public void onBindView(View headerView) {

            }
        });
    }

    /**
     * Builds one banner page and binds a DrawHeader to it. Each holder keeps the ImageView from
     * createView, so UpdateUI must run after createView on the same holder.
     */
    class BannerHolderView implements Holder<DrawHeader> {
        private ImageView iv;

        @Override
        public View createView(Context context) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_draw_header_banner, null);
            iv = (ImageView) view.findViewById(R.id.iv);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, final DrawHeader ad) {
            ImageLoadUtil.setImageWithWhiteBg(ad.getImages(), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens DrawDetailActivity and type 2 opens OpusDetailActivity2, both
                    // with contentid passed as id. Type 4 opens weburl in WebViewActivity, but
                    // only when weburl is non-empty. Any other type, including null, does nothing
                    // on tap.
                    if (TextUtils.equals(ad.getType(), "1")) {
                        Intent intent = new Intent(getActivity(), DrawDetailActivity.class);
                        intent.putExtra("id", ad.getContentid());
                        startActivity(intent);
                    } else if (TextUtils.equals(ad.getType(), "2")) {
                        Intent intent = new Intent(getActivity(), OpusDetailActivity2.class);
                        intent.putExtra("id", ad.getContentid());
                        startActivity(intent);
                    } else if (TextUtils.equals(ad.getType(), "4")) {
                        if (TextUtils.isEmpty(ad.getWeburl()))
                            return;
                        else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", "画坊");
                            intent.putExtra("url", ad.getWeburl());
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Flags a new message on the notification view; the view is assigned in initUi, so this must
     * be called after initUi.
     */
    public void hasNewMessage() {
        v_message_notification.hasNewMessage();
    }

    /**
     * Compares the bar's offset exactly with its two rest positions, 0 and -titleBarHeight, so
     * while the bar is mid-animation neither check is true.
     */
    private boolean toolbarIsShown() {
        return v_fragment_draw_title_bar.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return v_fragment_draw_title_bar.getTranslationY() == -titleBarHeight;
    }

    private int titleBarHeight;

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    /**
     * Animates over 200 ms from the current offset to the target and does nothing if the bar is
     * already there. Each frame moves the title bar and the list by the same offset and resizes
     * the list.
     */
    private void moveToolbar(float toTranslationY) {
        if (v_fragment_draw_title_bar.getTranslationY() == toTranslationY) return;
        ValueAnimator animator = ValueAnimator.ofFloat(v_fragment_draw_title_bar.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (getActivity() == null)
                    return;
                float translationY = (float) valueAnimator.getAnimatedValue();
                v_fragment_draw_title_bar.setTranslationY(translationY);
                rv.setTranslationY(translationY);
                // Grow the list by the amount the title bar moved up so it still fills the content area
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rv.getLayoutParams();
                // For example, with an 1800 px content area, a 168 px top margin and the bar fully
                // hidden at -168, the height is 168 + 1800 - 168 = 1800 px; with the bar fully
                // shown it is 1632 px.
                params.height = (int) (-translationY) + getActivity().findViewById(android.R.id.content).getHeight() - params.topMargin;
                rv.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Adds the Android token header, then posts an empty request for the message count. A
     * peoplemsg value above zero is shown on navi, and this is skipped while the header view has
     * not been created yet.
     */
    private void getDynamicNum() {
        if (getActivity() == null)
            return;
        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), "https://api.drawapp.example/AndroidApi/other.php?m=informationnumber", new RequestParams(), new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject data_root_jobj) throws JSONException {
                if (getActivity() == null)
                    return;
                // The flag is set before the fields are read, so even a response without peoplemsg
                // stops later count requests.
                isDynamicNumGetSuccess = true;
                JSONObject data = data_root_jobj.getJSONObject("data");
                if (data == null)
                    return;
                if (data.has("peoplemsg")) {
                    int dynamicNum = data.getInt("peoplemsg");
                    if (dynamicNum > 0 && navi != null)
                        navi.setDynamicNum(String.valueOf(dynamicNum));
                }

            }
        });
    }

    /**
     * Smooth-scrolls the inner RecyclerView to its first item and does nothing while the fragment
     * is detached.
     */
    public void scrollToTop() {
        if (getActivity() != null)
            rv.getRecyclerView().smoothScrollToPosition(0);
    }
}
