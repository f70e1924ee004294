/*
 * Builds the home page: a vertical list of recommended artists wrapped in one large header and one
 * footer, all filled from network requests. The first-page request runs on first load and again
 * when the error view is tapped. getData(1) parses banner images, tile images, the two weekly
 * pages and several content lists, copies them into this fragment's list fields through
 * notifyHeader, then puts the artist list into the adapter. The header and footer read those list
 * fields inside their onCreateView, so each shows what the lists hold when its view is created.
 * Scroll events are forwarded to the APHeaderView given by setAPHeaderView, and a registered
 * broadcast receiver refreshes the dynamics count badge.
 */
package com.vallenia.project.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.AfavoriteBean;
import com.vallenia.project.bean.CommodityRecoBean;
import com.vallenia.project.bean.DrawHeader;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.bean.News;
import com.vallenia.project.bean.StartAdvertisement;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.search.RecommendBean;
import com.vallenia.project.testbookdetails.BookDetailsActivity;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testbookdetails.WorksDetailsActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testfollow.AttDynamicsActivity;
import com.vallenia.project.ui.huaga.HuagaListActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.support.APHeaderView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {
    private EasyRecyclerView rv;
    private SelectHuagaAdapter adapter;
    /**
     * Set from outside through setAPHeaderView. The layout manager and the scroll listener in
     * initAdapter both call methods on it without a null check, so it must be set before the list
     * is scrolled.
     */
    private APHeaderView mHeaderView;
    private FrameLayout error_layout;
    private ConvenientBanner<DrawHeader> banner;
    private ConvenientBanner<WeeklyBean> weeklyBanner;
    /**
     * Assigned only when the header view is created in addHeader; getDynamicNum checks it for null
     * because a count can arrive before that.
     */
    private TextView dynamic_num_tv;

    /**
     * None of these list fields is ever reassigned. notifyHeader and the request callbacks clear
     * and refill them in place, so banners and footer views that were handed these list objects
     * keep pointing at the current contents.
     */
    private List<Huaga> list_huaga = new ArrayList<>();//推荐华咖
    private List<DrawHeader> list_header = new ArrayList<>();//轮播图
    private List<WeeklyBean> list_weekly = new ArrayList<>();//画谱、作品
    /**
     * Order matters: index 0 is hotimg, 1 is darenimg, 2 is dynamicimg, matching huaga_iv,
     * works_iv and dynamic_iv in addHeader.
     */
    private List<String> moreUrlList = new ArrayList<>();//艺术百科、画咖大全、动态
    private List<News> list_news = new ArrayList<>();//艺术百科
    private List<WeekBookBean> list_weekBook = new ArrayList<>();//补白
    private List<WeekWorksBean> list_weekWorks = new ArrayList<>();//补作品
    private List<RecommendBean> list_recommend = new ArrayList<>();//推荐关注
    private List<CommodityRecoBean> commodityRecoList = new ArrayList<>();//推荐作品
    private List<AfavoriteBean> afavoriteList = new ArrayList<>();//我喜欢的
    private List<StartAdvertisement> advertisementList = new ArrayList<>();//广告图片

    /**
     * Becomes true once a count response parses successfully; addHeader then skips asking again.
     * The broadcast receiver calls getDynamicNum regardless of this flag.
     */
    private boolean isDynamicNumGetSuccess = false;//获取动态条数是否成功

    public void setAPHeaderView(APHeaderView headerView) {
        mHeaderView = headerView;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.homepage_rv);
        error_layout = (FrameLayout) contentView.findViewById(R.id.error_layout);
        // Must run after rv is found, since initAdapter configures rv directly.
        initAdapter();
    }

    @Override
    protected void initData() {
        // These three requests start together and nothing waits on them; the first-page request is
        // started separately by rv.loadFirst in initAdapter.
        getCommodityRecoData();
        getAfavoriteData();
        getAdvertisement();
    }

    @Override
    protected void initAction() {
        // Tapping the error view retries the first page through the same loadFirst path used on
        // start-up.
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
                    @Override
                    public void firstUpload() {
                        getData(1);
                    }
                });
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // When the finger drags downward (dy < 0) and the list is already at its top, the part it
        // could not consume is passed to the header behaviour, clamped to the range from
        // -scrollRange to 0. Example: dy = -30 and the list consumes only -10, so -20 goes to
        // behavior.scroll. Whatever that call consumes is added back, so RecyclerView learns the
        // total distance used.
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int consumed = super.scrollVerticallyBy(dy, recycler, state);
                if (dy < 0 && consumed != dy) {
                    final APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                    if (behavior != null) {
                        consumed += behavior.scroll((CoordinatorLayout) mHeaderView.getParent(),
                                mHeaderView, dy - consumed, -mHeaderView.getScrollRange(), 0);
                    }
                }
                return consumed;
            }
        };
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getData(1);
            }
        });
        rv.setLayoutManager(lm);
        rv.setAdapterWithProgress(adapter = new SelectHuagaAdapter(getActivity()));
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles, checkSnap lets the header finish in a resting position
                // instead of stopping part way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                    if (behavior != null) {
                        behavior.checkSnap((CoordinatorLayout) mHeaderView.getParent(), mHeaderView);
                    }
                }
            }
        });
        //加载中布局
        adapter.setNoMore(R.layout.loading_fragment);
        // Loading, no-more and error states all reuse the same loading layout.
        adapter.setMore(R.layout.loading_fragment, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //满足触发事件条件时候触发
            }
        });
        adapter.setError(R.layout.loading_fragment);//加载错误布局
    }

    /**
     * 获取数据
     */
    private void getData(final int page) {
        // Network callbacks can outlive the fragment's attachment, so every entry point here bails
        // out when there is no activity.
        if (getActivity() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // Asks for ten items per page, with the order chosen by the server's "rand" option.
        params.put("page", page);
        params.put("pagesize", 10);
        params.put("choice", "rand");
        AsyncHttpClientUtil.post(getActivity(), "https://api.artapp.example/AndroidApi/art_index.php?m=index", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject responseObject) throws JSONException {
                if (getActivity() == null) {
                    return;
                }
                // A successful response hides the error view, which onFailure may have shown
                // earlier.
                rv.setVisibility(View.VISIBLE);
                error_layout.setVisibility(View.GONE);
                JSONObject data = responseObject.getJSONObject("data");
                Gson gson = new Gson();
                // Only page 1 is handled. For any other page the response is read up to data and
                // then ignored.
                if (page == 1) {//第一次加载更新头部
                    adapter.clear();
                    // These locals shadow the fields of the same name. An absent optional array
                    // leaves its local null, and notifyHeader turns that null into an empty field
                    // list.
                    List<Huaga> list_huaga = null;
                    if (data.has("favorites_list")) {
                        list_huaga = gson.fromJson(data.getJSONArray("favorites_list").toString(), new TypeToken<List<Huaga>>() {
                        }.getType());
                    }
                    // Unlike the optional arrays, banner_list and its image strings are required.
                    // getJSONObject and getString throw JSONException when a key is missing, which
                    // leaves this method before notifyHeader or addAll run.
                    JSONObject banner_list = data.getJSONObject("banner_list");
                    List<DrawHeader> list_header = gson.fromJson(banner_list.getJSONArray("banner").toString(), new TypeToken<List<DrawHeader>>() {
                    }.getType());
                    String dynamicImg = banner_list.getString("dynamicimg");//动态
                    String hotimg = banner_list.getString("hotimg");//艺术百科
                    String daren = banner_list.getString("darenimg");//画咖大全
                    List<String> moreUrlList = new ArrayList<>();
                    moreUrlList.add(hotimg);
                    moreUrlList.add(daren);
                    // Built in the order the moreUrlList field expects: hotimg, darenimg, then
                    // dynamicimg last.
                    moreUrlList.add(dynamicImg);//动态放到最后
                    String copysimg = banner_list.getString("copysimg");//作品
                    String highlightsimg = banner_list.getString("highlightsimg");//画谱
                    List<WeeklyBean> list_weekly = new ArrayList<>();
                    // Page 0 is the highlightsimg page and page 1 is the copysimg page; the weekly
                    // banner click switch depends on this order.
                    list_weekly.add(new WeeklyBean(R.mipmap.weekly_spectrum, "画谱", highlightsimg));
                    list_weekly.add(new WeeklyBean(R.mipmap.weekly_painting, "作品", copysimg));
                    List<News> list_news = null;
                    if (data.has("knowledge_list")) {
                        list_news = gson.fromJson(data.getJSONArray("knowledge_list").toString(), new TypeToken<List<News>>() {
                        }.getType());
                    }
                    List<WeekBookBean> list_weekBook = null;
                    if (data.has("painting_list")) {
                        list_weekBook = gson.fromJson(data.getJSONArray("painting_list").toString(), new TypeToken<List<WeekBookBean>>() {
                        }.getType());
                    }
                    List<WeekWorksBean> list_weekWorks = null;
                    if (data.has("copys_list")) {
                        list_weekWorks = gson.fromJson(data.getJSONArray("copys_list").toString(), new TypeToken<List<WeekWorksBean>>() {
                        }.getType());
                    }
                    List<RecommendBean> list_recommends = null;
                    if (data.has("recommend_list")) {
                        list_recommends = gson.fromJson(data.getJSONArray("recommend_list").toString(), new TypeToken<List<RecommendBean>>() {
                        }.getType());
                    }
                    notifyHeader(list_header, moreUrlList, list_huaga, list_weekly, list_news, list_weekBook, list_weekWorks, list_recommends);
                    // Because adapter.clear() ran first, this replaces the artist rows rather than
                    // appending to them.
                    adapter.addAll(list_huaga);
                    rv.scrollToPosition(0);//加载第一页时定位到最顶端的位置
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the list is hidden and the retry view shown; tapping it calls
                // getData(1) again.
                rv.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
                super.onFailure(statusCode, headers, response, throwable);
            }

            // An empty override, so ResponseHandler's own onStart does not run for this request.
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                super.onFinish();
                // Ends any pull-to-refresh indicator once the request completes, whether it
                // succeeded or failed.
                rv.setRefreshing(false);
            }
        });
    }

    /**
     * Copies each parsed list into its field, turning a null argument into an empty list. The
     * first call, with no header yet, runs addHeader. Later calls only notify the image banner;
     * the other header and footer views keep the views they built, reading the refilled lists only
     * where they use them again. Example: the first success sees a header count of 0 and adds the
     * header and footer; a retry from the error view sees a count of 1 and only refreshes the
     * banner.
     */
    private void notifyHeader(List<DrawHeader> list_header, List<String> moreUrlList, List<Huaga> list_huaga,
                              List<WeeklyBean> list_weekly, List<News> list_news, List<WeekBookBean> list_weekBook,
                              List<WeekWorksBean> list_weekWorks, List<RecommendBean> list_recommendation) {
        this.list_header.clear();
        if (list_header != null) {
            this.list_header.addAll(list_header);
        }
        this.moreUrlList.clear();
        if (moreUrlList != null) {
            this.moreUrlList.addAll(moreUrlList);
        }
        this.list_huaga.clear();
        if (list_huaga != null) {
            this.list_huaga.addAll(list_huaga);
        }
        this.list_weekly.clear();
        if (list_weekly != null) {
            this.list_weekly.addAll(list_weekly);
        }
        this.list_news.clear();
        if (list_news != null) {
            this.list_news.addAll(list_news);
        }
        this.list_weekBook.clear();
        if (list_weekBook != null) {
            this.list_weekBook.addAll(list_weekBook);
        }
        this.list_weekWorks.clear();
        if (list_weekWorks != null) {
            this.list_weekWorks.addAll(list_weekWorks);
        }
        this.list_recommend.clear();
        if (list_recommendation != null) {
            this.list_recommend.addAll(list_recommendation);
        }
        if (adapter.getHeaderCount() == 0) {
            addHeader();
        } else {
            if (banner != null) {
                banner.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registers one header ItemView and one footer ItemView. Each builds its whole view in
     * onCreateView from the current field lists, and onBindView does nothing.
     */
    private void addHeader() {
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View headerView = getActivity().getLayoutInflater().inflate(R.layout.drawheader_fragment, null);
                RelativeLayout layout_huaga = (RelativeLayout) headerView.findViewById(R.id.huaga_layout);
                RelativeLayout layout_works = (RelativeLayout) headerView.findViewById(R.id.works_layout);
                RelativeLayout layout_dynamic = (RelativeLayout) headerView.findViewById(R.id.dynamic_layout);
                ImageView iv_advertisement = (ImageView) headerView.findViewById(R.id.iv_advertisement);
                // getAdvertisement runs alongside getData, so the ad appears only if its list was
                // filled before this view is created. Only the first advertisement is used.
                if (advertisementList.size() > 0) {
                    ImageLoadUtil.setImageWithWhiteBg(advertisementList.get(0).getImages(), iv_advertisement);
                    iv_advertisement.setVisibility(View.VISIBLE);
                    iv_advertisement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), StartAdverActivity.class);
                            intent.putExtra("url", advertisementList.get(0).getUrl());
                            intent.putExtra("title", advertisementList.get(0).getTitle());
                            startActivity(intent);
                        }
                    });

                } else {
                    iv_advertisement.setVisibility(View.GONE);
                }
                dynamic_num_tv = (TextView) headerView.findViewById(R.id.dynamic_num_tv);
                layout_huaga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), BookDetailsActivity.class));
                    }
                });
                layout_works.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), CustomActivity.class));
                    }
                });
                layout_dynamic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dynamics tile requires a logged-in user and opens login otherwise.
                        // Opening the dynamics screen hides the unread badge immediately.
                        if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            startActivity(new Intent(getContext(), AttDynamicsActivity.class));
                            dynamic_num_tv.setVisibility(View.GONE);
                        }
                    }
                });
                TextView select_tv = (TextView) headerView.findViewById(R.id.select_tv);
                select_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), HuagaListActivity.class));
                    }
                });
                //banner
                banner = (ConvenientBanner<DrawHeader>) headerView.findViewById(R.id.banner);
                // The banner is half the screen width tall. The multiplication happens before the
                // integer division, so a 1080-pixel-wide screen gives 1080 * 512 / 1024 = 540.
                int height = GlobalInfoManager.getScreenWidth(getActivity()) * 512 / 1024;
                LinearLayout.LayoutParams bannerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                banner.setLayoutParams(bannerparams);
                // The banner is given the list_header field itself, which is why notifyHeader
                // refills it in place and then calls banner.notifyDataSetChanged.
                banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView();
                    }
                }, list_header).setPageIndicator(new int[]{R.mipmap.ic_page_indicator,
                        R.mipmap.ic_page_indicator_focused}).setPageIndicatorAlign(
                        ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                // The banner pages advance automatically every 5000 milliseconds.
                banner.startTurning(5000);
                //画咖大全、作品、动态
                ImageView huaga_iv = (ImageView) headerView.findViewById(R.id.huaga_iv);
                ImageView works_iv = (ImageView) headerView.findViewById(R.id.works_iv);
                ImageView dynamic_iv = (ImageView) headerView.findViewById(R.id.dynamic_iv);
                // Tile images are set only when all three URLs are present, with index 0 going to
                // huaga_iv, index 1 to works_iv and index 2 to dynamic_iv.
                if (moreUrlList.size() >= 3) {
                    ImageLoadUtil.setImageWithWhiteBg(moreUrlList.get(0), huaga_iv);
                    ImageLoadUtil.setImageWithWhiteBg(moreUrlList.get(1), works_iv);
                    ImageLoadUtil.setImageWithWhiteBg(moreUrlList.get(2), dynamic_iv);
                }
                //weekly banner
                weeklyBanner = (ConvenientBanner<WeeklyBean>) headerView.findViewById(R.id.weekly_banner);
                weeklyBanner.setPages(new CBViewHolderCreator<WeeklyBannerHolderView>() {
                    @Override
                    public WeeklyBannerHolderView createHolder() {
                        return new WeeklyBannerHolderView();
                    }
                }, list_weekly).setPageIndicator(new int[]{R.mipmap.ic_unselected,
                        R.mipmap.ic_selected}).setPageIndicatorAlign(
                        ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                // The weekly banner starts on page 1, the copysimg page.
                weeklyBanner.setcurrentitem(1);
                weeklyBanner.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Positions follow the list_weekly order built in getData: 0 opens the
                        // daily picture screen and 1 opens works details. Any other position does
                        // nothing.
                        switch (position) {
                            case 0://画谱
                                startActivity(new Intent(getContext(), ApictureOfDayActivity.class));
                                break;
                            case 1://作品
                                startActivity(new Intent(getContext(), WorksDetailsActivity.class));
                                break;
                        }
                    }
                });
                //是否可以循环
                weeklyBanner.setCanLoop(true);
                // The count is requested when the header is built, unless an earlier request
                // already parsed successfully.
                if (!isDynamicNumGetSuccess) {
                    getDynamicNum();
                }
                return headerView;
            }

            @Override
            public void onBindView(View headerView) {

            }
        });
        // The footer sections read the field lists when the footer view is created.
        // commodityRecoList and afavoriteList stay empty when no user is logged in, because their
        // requests are not sent.
        adapter.addFooter(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View footerView = getActivity().getLayoutInflater().inflate(R.layout.drawfooter_fragment, null);
                //推荐作品
                RecommendationView recommendationView = (RecommendationView) footerView.findViewById(R.id.recomm_view);
                recommendationView.setData(commodityRecoList);
                //艺术百科
                KnowledgeView knowledgeView = (KnowledgeView) footerView.findViewById(R.id.knowledge_view);
                knowledgeView.setData(list_news);
                //补白
                WeekBookView weekbook_view = (WeekBookView) footerView.findViewById(R.id.weekbook_view);
                weekbook_view.setData(list_weekBook);
                //推荐关注
                RecommendAttView recommend_att_view = (RecommendAttView) footerView.findViewById(R.id.recommatt_view);
                recommend_att_view.setData(list_recommend);
                //补作品
                WeekWorksView weekworks_view = (WeekWorksView) footerView.findViewById(R.id.weekwooks_view);
                weekworks_view.setData(list_weekWorks);
                //我喜欢的
                AfavoriteView afavorite_view = (AfavoriteView) footerView.findViewById(R.id.afavorite_view);
                afavorite_view.setData(afavoriteList);
                return footerView;
            }

            @Override
            public void onBindView(View footerview) {

            }
        });
    }

    /**
     * Adds the Android token header before posting, then updates the badge from data.peoplemsg.
     */
    private void getDynamicNum() {
        if (getActivity() == null) {
            return;
        }
        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        RequestParams params = new RequestParams();
        AsyncHttpClientUtil.post(getActivity(), "https://api.artapp.example/AndroidApi/other.php?m=informationnumber", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject responseObject) throws JSONException {
                if (getActivity() == null) {
                    return;
                }
                // The flag is set as soon as a response parses, before checking for peoplemsg or
                // for the badge view. A count that arrives before the header exists is therefore
                // not shown.
                isDynamicNumGetSuccess = true;
                JSONObject data = responseObject.getJSONObject("data");
                if (data != null && data.has("peoplemsg")) {
                    int dynamic_num = data.getInt("peoplemsg");
                    if (dynamic_num_tv != null) {
                        // A positive count is shown as text, so 3 shows "3"; zero or a negative
                        // count hides the badge.
                        if (dynamic_num > 0) {
                            dynamic_num_tv.setVisibility(View.VISIBLE);
                            dynamic_num_tv.setText(String.valueOf(dynamic_num));
                        } else {
                            dynamic_num_tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * A view holder for one image banner page. createView inflates the page and keeps its
     * ImageView, and UpdateUI loads the image and sets the click target for that page's item.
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
                    //1:画作 2:画谱 4:H5链接
                    if (TextUtils.equals(ad.getType(), "1")) {
                        Intent intent = new Intent(getActivity(), DrawDetailActivity.class);
                        intent.putExtra("id", ad.getContentid());
                        startActivity(intent);
                    } else if (TextUtils.equals(ad.getType(), "2")) {
                        Intent intent = new Intent(getActivity(), OpusDetailActivity2.class);
                        intent.putExtra("id", ad.getContentid());
                        startActivity(intent);
                    } else if (TextUtils.equals(ad.getType(), "4")) {
                        // A web-link banner with an empty URL is ignored instead of opening an
                        // empty page.
                        if (TextUtils.isEmpty(ad.getWeburl())) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", "艺苑");
                        intent.putExtra("url", ad.getWeburl());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * A view holder for one weekly banner page. The left icon comes from a drawable resource id,
     * while the right image is loaded from the server URL.
     */
    class WeeklyBannerHolderView implements Holder<WeeklyBean> {
        private ImageView leftIv, rightIv;
        private TextView titleTv;

        @Override
        public View createView(Context context) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_weekly_banner, null);
            rightIv = (ImageView) view.findViewById(R.id.weekly_right_iv);
            leftIv = (ImageView) view.findViewById(R.id.weekly_left_iv);
            titleTv = (TextView) view.findViewById(R.id.weekly_title);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, WeeklyBean data) {
            ImageLoadUtil.setImageWithWhiteBg(data.getRightIvUrl(), rightIv);
            leftIv.setImageResource(data.getLeftIv());
            titleTv.setText(data.getTitle());
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_homepage;
    }

    /**
     * 获取推荐作品列表
     */
    private void getCommodityRecoData() {
        // Runs only when user info exists and its user id is non-empty. It uses its own
        // AsyncHttpClient with the user id in a "uid" header instead of AsyncHttpClientUtil. The
        // list is replaced only when errorCode equals "000000". Parse errors are printed and
        // failures are ignored, so the old contents remain.
        if (GlobalInfoManager.getUserInfo(getContext()) != null && (!TextUtils.isEmpty(GlobalInfoManager.getUserInfo(getContext()).getUserid()))) {
            RequestParams params = new RequestParams();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("uid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
            client.get("https://test-mall.artapp.example/artapp/goods/indexAd.html", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        String errorCode = jsonObject.getString("errorCode");
                        if (TextUtils.equals(errorCode, "000000")) {
                            JSONArray dataArray = jsonObject.getJSONArray("dataList");
                            Gson gson = new Gson();
                            List<CommodityRecoBean> beanList = gson.fromJson(dataArray.toString(), new TypeToken<List<CommodityRecoBean>>() {
                            }.getType());
                            // No view is notified here; the footer picks up this list only if its
                            // view is created after this point.
                            commodityRecoList.clear();
                            commodityRecoList.addAll(beanList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {

                }
            });
        }
    }

    /**
     * 获取我喜欢的列表
     */
    private void getAfavoriteData() {
        // Same pattern as getCommodityRecoData: requires a logged-in user id, sends it as "uid",
        // and replaces afavoriteList only when errorCode equals "000000".
        if (GlobalInfoManager.getUserInfo(getContext()) != null && (!TextUtils.isEmpty(GlobalInfoManager.getUserInfo(getContext()).getUserid()))) {
            RequestParams params = new RequestParams();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("uid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
            client.get("https://test-mall.artapp.example/artapp/favorite/indexList.html", params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        String errorCode = jsonObject.getString("errorCode");
                        if (TextUtils.equals(errorCode, "000000")) {
                            JSONArray dataArray = jsonObject.getJSONArray("dataList");
                            Gson gson = new Gson();
                            List<AfavoriteBean> beanList = gson.fromJson(dataArray.toString(), new TypeToken<List<AfavoriteBean>>() {
                            }.getType());
                            afavoriteList.clear();
                            afavoriteList.addAll(beanList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {

                }
            });
        }

    }

    /**
     * Sends keyposi and keyid as "1" and stores the returned array. onFinish is overridden empty,
     * so ResponseHandler's onFinish does not run for this request.
     */
    private void getAdvertisement() {
        RequestParams params = new RequestParams();
        params.put("keyposi", "1");
        params.put("keyid", "1");
        AsyncHttpClientUtil.post(getActivity(), "https://api.artapp.example/AndroidApi/art_index.php?m=index_ad", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject responseObject) throws JSONException {
                JSONArray data = responseObject.getJSONArray("data");
                Gson gson = new Gson();
                List<StartAdvertisement> beanList = gson.fromJson(data.toString(), new TypeToken<List<StartAdvertisement>>() {
                }.getType());
                advertisementList.clear();
                advertisementList.addAll(beanList);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private MessageReceiver mMessageReceiver;
    /**
     * The only action the receiver's filter accepts; a sender must use this exact string.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.vallenia.project.test.HomePageFragment.MESSAGE_RECEIVED_ACTION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //注册广播接收者
        registerMessageReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        //注销广播接收者
        getContext().unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordering among receivers of ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        getContext().registerReceiver(mMessageReceiver, filter);
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "type" extra is "dynamic" trigger a new count request; any
            // other type is ignored.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if (TextUtils.equals(type, "dynamic")) {
                    getDynamicNum();
                }
            }

        }
    }

}
