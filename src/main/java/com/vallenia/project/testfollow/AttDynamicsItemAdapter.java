/*
 * Binds each AttDynamicsBean in a recycler list to a card that shows the poster, thumbnail, title,
 * counts and like/collect state, and wires the card's clicks. The two ints given to the
 * constructor apply to every row. collectId is sent as catid in collect requests and also picks
 * the detail screen. zannumId is sent as catid in like requests. Collect and like first check for
 * a logged-in user and open LoginActivity when there is none. Otherwise they post to the server
 * and, on success, flip the bean's flag and redraw only if the holder still shows that bean.
 */
package com.vallenia.project.testfollow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.AttDynamicsBean;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 item_attdynamics.xml 的Adapter
 */
public class AttDynamicsItemAdapter extends RecyclerArrayAdapter<AttDynamicsBean> {

    /**
     * collectId also selects the detail activity in the ll_layout click: 6 opens
     * DrawDetailActivity, 61 opens OpusDetailActivity2, and any other value makes the tap do
     * nothing.
     */
    private int collectId = 0; // 收藏id，根据不同的页面，传递不同的collectId
    /**
     * zannumId is only sent as the catid of like requests and plays no part in navigation.
     */
    private int zannumId = 0; // 点赞
    /**
     * context launches the profile and detail intents, while the login checks and requests use the
     * holder's getContext().
     */
    private Context context;

    /**
     * For example, AttDynamicsOpusFragment passes 61 for both, so collect and like go out with
     * catid 61 and row taps open OpusDetailActivity2.
     */
    public AttDynamicsItemAdapter(Context context, int collectId, int zannumId) {
        super(context);
        this.context = context;
        this.collectId = collectId;
        this.zannumId = zannumId;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder type; viewType is ignored.
        return new ItemAttDynamicViewHolder(parent);
    }

    /**
     * Field initializers run after the super constructor returns, so the $ lookups run against the
     * view set up from item_attdynamics.
     */
    private class ItemAttDynamicViewHolder extends BaseViewHolder<AttDynamicsBean> {
        private TextView tv_num = $(R.id.tv_zannum);
        private ImageView iv_userhead = $(R.id.iv_userhead);// 发布人头像
        private ImageView iv_background = $(R.id.iv_background);// 中间大图
        private TextView tv_username = $(R.id.tv_username);// 名称
        private TextView tv_time = $(R.id.tv_time);// 动态时间
        private TextView tv_title = $(R.id.tv_title);// 动态标题
        private LinearLayout layout_zannum = $(R.id.layout_zannum);// 赞整个布局
        private ImageView iv_zannum = $(R.id.iv_zannum);// 赞图标
        private TextView tv_comment = $(R.id.tv_comment);// 评论
        private TextView tv_examine = $(R.id.tv_examine);// 浏览
        private RelativeLayout ll_user = $(R.id.ll_user);// 头像布局
        private LinearLayout ll_layout = $(R.id.ll_layout);// 详情布局
        private ImageView iv_collection = $(R.id.iv_collection);// 收藏图标
        private ImageView iv_v = $(R.id.iv_v);// V图标
        /**
         * current is the bean bound most recently; request callbacks compare against it because
         * recycling can rebind this holder to another item before a reply arrives.
         */
        private AttDynamicsBean current;

        ItemAttDynamicViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_attdynamics);
        }

        @Override
        public void setData(final AttDynamicsBean ad) {
            // current is set first so that replies to requests from earlier binds see the new item
            // and leave these views alone.
            current = ad;
            ImageLoadUtil.setUserHead(ad.getPortrait(), iv_userhead); //用户头像
            tv_username.setText(ad.getNickname());
            tv_time.setText(ad.getAddtime());

            // The icon is set in both branches because a recycled holder would otherwise keep the
            // previous row's icon.
            if (ad.isIscollection()) {
                iv_collection.setImageResource(R.mipmap.ic_collections);
            } else {
                iv_collection.setImageResource(R.mipmap.ic_uncollection);
            }

            // Listeners are replaced on every bind and capture ad, so a click always acts on the
            // item bound at that moment.
            iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no user info the request is not sent and the bean is left unchanged.
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) { // 用户未登录
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        collect(ad, collectId);
                    }
                }
            });

            // Only "3" and "4" show the badge, each with its own icon; any other value, null
            // included, hides it with GONE so it takes no space.
            String iscard = ad.getIscard(); //个人工作室V标签
            if (TextUtils.equals(iscard, "3")) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_personal_member);
            } else if (TextUtils.equals(iscard, "4")) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }

            ImageLoadUtil.setImageWithWhiteBg(ad.getThumb(), iv_background); // 动态内容中间背景
            String catid = ad.getCatid();
            // Catid "6" takes the title from getTitle and "61" from getIntroduce. Any other value
            // clears tv_title.
            if (TextUtils.equals(catid, "6")) {
                tv_title.setText("《" + ad.getTitle() + "》");
            } else if (TextUtils.equals(catid, "61")) {
                tv_title.setText("《" + ad.getIntroduce() + "》");
            } else {
                tv_title.setText("");
            }
            // The three counts are shown as the bean's strings unchanged; tv_num is rewritten
            // later by a successful like.
            tv_num.setText(ad.getZambia());
            tv_comment.setText(ad.getMessage());
            tv_examine.setText(ad.getShare());

            // Red icon when the item is liked, border icon otherwise, set in both branches for
            // recycled holders.
            if (ad.isIszambia()) {
                iv_zannum.setImageResource(R.mipmap.ic_favorite_red_24dp);
            } else {
                iv_zannum.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
            }

            // 点赞
            layout_zannum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) { // 用户未登录
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        // The catid sent is the adapter's zannumId, not the bean's own catid.
                        like(ad, zannumId);
                    }
                }
            });

            // 用户详情
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster's profile with getUserid as extra "id"; unlike like and
                    // collect, there is no login check.
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", ad.getUserid());
                    context.startActivity(intent);
                }
            });

            // 动态详情，根据不同的collectId，需要跳转到不同的界面
            ll_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch uses the adapter's collectId, not the bean's catid, so every row
                    // in one list opens the same kind of detail screen.
                    switch (collectId) {
                        case 6: // 画谱详情
                            Intent drawIntent = new Intent(context, DrawDetailActivity.class);
                            drawIntent.putExtra("id", ad.getId());
                            context.startActivity(drawIntent);
                            break;
                        case 61://作品详情
                            Intent opusIntent = new Intent(context, OpusDetailActivity2.class);
                            opusIntent.putExtra("id", ad.getId());
                            context.startActivity(opusIntent);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // 收藏
        private void collect(final AttDynamicsBean detail, int catid) {
            RequestParams params = new RequestParams();
            // getUserInfo is fetched again here; the click handler reaches collect only after a
            // non-null check, so this relies on the login state not changing in between.
            params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid()); //登陆用户id
            params.put("tuserid", detail.getUserid()); //被操作用户id
            params.put("catid", catid); //模块
            params.put("newsid", detail.getId()); //模块下所对应的id
            // The token header is added before each post.
            AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
            AsyncHttpClientUtil.post(getContext(), "https://api.app.example/AndroidApi/other.php?m=collection", params, new ResponseHandler(getContext(), false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                    // The response body is not read; any success is taken as a toggle, so the flag
                    // flips from its value when the reply arrives. Two quick taps send two
                    // requests and flip it twice.
                    detail.setIscollection(!detail.isIscollection());
                    if (detail.isIscollection()) {
                        // The icon changes only while the holder still shows this bean, but the
                        // toast always appears.
                        if (current == detail)
                        iv_collection.setImageResource(R.mipmap.ic_collections);
                        Toast.makeText(getContext(), "已收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        if (current == detail)
                        iv_collection.setImageResource(R.mipmap.ic_uncollection);
                        Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // 点赞
        private void like(final AttDynamicsBean detail, int catid) {
            RequestParams params = new RequestParams();
            // Same parameters as collect, except that catid carries zannumId.
            params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
            params.put("tuserid", detail.getUserid());
            params.put("catid", catid);
            params.put("newsid", detail.getId());
            AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
            AsyncHttpClientUtil.post(getContext(), "https://api.app.example/AndroidApi/other.php?m=zambia", params, new ResponseHandler(getContext(), false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                    // The direction comes from the flag before it is flipped. For example, a liked
                    // item with count "12" becomes "11" with the border icon, and an unliked one
                    // becomes "13" with the red icon. getZambia has to hold an integer string for
                    // parseInt. The views change only while this holder still shows the item.
                    if (detail.isIszambia()) { // 取消点赞
                        detail.setZambia((Integer.parseInt(detail.getZambia()) - 1) + "");
                    } else { // 点赞
                        detail.setZambia((Integer.parseInt(detail.getZambia()) + 1) + "");
                    }
                    detail.setIszambia(!detail.isIszambia());
                    if (current == detail) {
                        tv_num.setText(detail.getZambia());
                        iv_zannum.setImageResource(detail.isIszambia() ? R.mipmap.ic_favorite_red_24dp : R.mipmap.ic_favorite_border_black_24dp);
                    }
                }
            });
        }
    }
}
