/*
 * Contacts entry screen with fixed rows for a master list, friends, a city list, WeChat and QQ
 * sharing, and more interests. The city row needs a signed-in user and otherwise opens login. When
 * data is initialised it posts one request for page 1 of recommendations with a page size of 10.
 * It then rebuilds ll_containter with one RecommendAttItemView per result. The request and every
 * response callback first check getActivity(), so nothing runs against a detached fragment.
 */
package com.vallenia.project.testcategory.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.RecommendAttItemView;
import com.vallenia.project.test.search.RecommendBean;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.util.ShareUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds one RecommendAttItemView per loaded recommendation; its children are rebuilt by
     * notifyHeader.
     */
    private LinearLayout ll_containter;

    private LinearLayout ll_master;
    private LinearLayout ll_wechat;
    private LinearLayout ll_qq;
    private LinearLayout ll_friends;
    private LinearLayout ll_city;

    private TextView tv_more;

    /**
     * Copy of the most recently loaded recommendations; created in initUi, so notifyHeader relies
     * on initUi having run first.
     */
    private List<RecommendBean> recommendList;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void initUi() {
        ll_containter = (LinearLayout) contentView.findViewById(R.id.ll_containter);
        ll_master = (LinearLayout) contentView.findViewById(R.id.ll_master);
        ll_wechat = (LinearLayout) contentView.findViewById(R.id.ll_wechat);
        ll_qq = (LinearLayout) contentView.findViewById(R.id.ll_qq);
        ll_friends = (LinearLayout) contentView.findViewById(R.id.ll_friends);
        ll_city = (LinearLayout) contentView.findViewById(R.id.ll_city);

        tv_more = (TextView) contentView.findViewById(R.id.tv_more);

        recommendList = new ArrayList<>();

        // ShareSDK is initialised only when a context is available; the WeChat and QQ share rows
        // run after this.
        if (getContext() != null) {
            ShareSDK.initSDK(getContext());
        }
    }

    @Override
    protected void initData() {
        // Only page 1 is requested here; the page argument is not advanced anywhere in this class.
        getData(1);
    }

    @Override
    protected void initAction() {
        ll_master.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        ll_friends.setOnClickListener(this);

        tv_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_master:
                Intent intentMaster = new Intent(getContext(), ContactsMasterActivity2.class);
                startActivity(intentMaster);
                break;

            case R.id.ll_wechat:
                ShareUtil.shareAppToWechat();
                break;

            case R.id.ll_qq:
                ShareUtil.shareAppToQQ();
                break;

            case R.id.ll_friends:
                Intent intentFriend = new Intent(getContext(), ContactsFriendsActivity.class);
                startActivity(intentFriend);
                break;

            case R.id.ll_city:
                // A null stored user means not signed in, so the city screen is replaced by the
                // login screen.
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getContext());
                if (userInfo == null) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intentCity = new Intent(getContext(), ContactsCityActivity.class);
                    startActivity(intentCity);
                }
                break;

            case R.id.tv_more:
                Intent intentMore = new Intent(getContext(), InterestActivity.class);
                startActivity(intentMore);
                break;
        }
    }

    private void getData(int page) {
        // Without an attached activity there is no context for the handler or the post, so the
        // request is skipped.
        if (getActivity() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", 10);
        params.put("choice", "rand");
        String url = "https://api.service.example/AndroidApi/mtx_recommend.php?m=follow_groups";
        ResponseHandler rh = new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The reply can arrive after the fragment is detached; returning here avoids
                // building views with no context.
                if (getActivity() == null) {
                    return;
                }
                JSONArray jsonArray = response.getJSONArray("data");
                Gson gson = new Gson();
                List<RecommendBean> listRecmmend = gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<RecommendBean>>() {
                        }.getType());

                notifyHeader(listRecmmend);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // When detached, the base handler's failure and finish handling are skipped
                // entirely, not just the view work.
                if (getActivity() == null) {
                    return;
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                super.onFinish();
            }
        };
        AsyncHttpClientUtil.post(getActivity(), url, params, rh);
    }

    private void notifyHeader(List<RecommendBean> listRecmmend) {
        // A null parse result is tolerated and simply leaves the list empty.
        recommendList.clear();
        if (listRecmmend != null) {
            recommendList.addAll(listRecmmend);
        }

        // The container is only rebuilt for a non-empty result, so an empty reply keeps the
        // previous views, e.g. a load of 3 followed by a load of 0 still shows 3 items.
        if (recommendList != null && recommendList.size() > 0) {
            // Old item views are removed first so a reload does not stack new items under the
            // previous ones.
            ll_containter.removeAllViews();
            for (int i = 0; i < recommendList.size(); i++) {
                RecommendAttItemView itemView = new RecommendAttItemView(getContext());
                itemView.setData(recommendList.get(i));
                ll_containter.addView(itemView);
            }
        }
    }
}
