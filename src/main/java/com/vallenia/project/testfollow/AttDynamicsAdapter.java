/*
 * Binds each AttentionDynamics item to a row showing its author, time, title, thumbnail, comment,
 * like count and collection state, and opens a detail screen or the author's page on tap. setData
 * branches on ispainting to choose the suffix text, the detail activity and the catid (6 or 61)
 * that like and collect send. like and collect post the current user id, the item's user id and
 * the item id. On success they flip the item's flag in memory and refresh the row only if the
 * holder still shows that item. Both need a logged-in user: like checks for one itself, while
 * collect relies on its click listeners to check first.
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
import com.vallenia.project.bean.AttentionDynamics;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AttDynamicsAdapter extends RecyclerArrayAdapter<AttentionDynamics> {

    private String image_url_suffix;
    private int imageSize;
    private boolean isZan = true;
    private Context context;

    AttDynamicsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttDyItemViewHolder(parent);
    }

    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_", "0o_0l_", String.valueOf(getImageSize()) + "h_",
                    String.valueOf(getImageSize()) + "w.png").toString();
        }
        return image_url_suffix;
    }

    /**
     * Converts 72 dp to pixels through DensityUtil on first use and caches the result. 0 stands
     * for "not yet computed", so a zero result would be recomputed on every call.
     */
    private int getImageSize() {
        if (imageSize == 0) {
            imageSize = DensityUtil.dp2px(context, 72);
        }
        return imageSize;
    }

    /**
     * One row. setData reassigns every click listener on each bind, so a listener from a
     * previously shown item does not outlive a reuse of the holder.
     */
    private class AttDyItemViewHolder extends BaseViewHolder<AttentionDynamics> {
        private TextView tv_num;
        private ImageView iv_userhead;
        private ImageView iv_background;
        private TextView tv_username;
        private TextView tv_time;
        private TextView tv_title;
        private TextView tv_time_suffix;
        private ImageView iv_zannum;
        private LinearLayout layout_zannum;
        private TextView tv_comment;
        private RelativeLayout ll_user;
        private LinearLayout ll_layout;
        private ImageView iv_collection;
        /**
         * The item this holder is bound to now. Network callbacks compare it with the item they
         * were started for, because RecyclerView may have reused the holder for another row before
         * the response arrives.
         */
        private AttentionDynamics current;

        AttDyItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_attdynamics);

            //找到控件
            tv_num = (TextView) $(R.id.tv_zannum);
            iv_userhead = (ImageView) $(R.id.iv_userhead);
            iv_background = (ImageView) $(R.id.iv_background);
            tv_username = (TextView) $(R.id.tv_username);
            tv_time = (TextView) $(R.id.tv_time);
            tv_title = (TextView) $(R.id.tv_title);
            tv_time_suffix = (TextView) $(R.id.tv_time_suffix);
            layout_zannum = (LinearLayout) $(R.id.layout_zannum);
            iv_zannum = (ImageView) $(R.id.iv_zannum);
            tv_comment = (TextView) $(R.id.tv_comment);
            ll_user = (RelativeLayout) $(R.id.ll_user);
            ll_layout = (LinearLayout) $(R.id.ll_layout);
            iv_collection = (ImageView) $(R.id.iv_collection);
        }

        @Override
        public void setData(final AttentionDynamics ad) {
            current = ad;
            // The like count is kept as a string; like parses it as an integer when toggling.
            tv_num.setText(ad.getZambia());
            ImageLoadUtil.setUserHead(ad.getPortrait(), iv_userhead);
            tv_username.setText(ad.getNickname());
            tv_time.setText(ad.getAddtime());
            tv_comment.setText(ad.getComment());
            ImageLoadUtil.setImageWithWhiteBg(ad.getThumb(), iv_background);

            if (ad.iscollection()) {
                iv_collection.setImageResource(R.mipmap.ic_collections);
            } else {
                iv_collection.setImageResource(R.mipmap.ic_uncollection);
            }
            if (ad.iszambia()) {
                iv_zannum.setImageResource(R.mipmap.ic_favorite_red_24dp);
            } else {
                iv_zannum.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
            }
            // Painting items send catid 6 and open DrawDetailActivity; other items send catid 61
            // and open OpusDetailActivity2. Both pass the item id as extra "id".
            if (ad.ispainting()) { //画谱
                tv_time_suffix.setText("发布了画谱");
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("《" + ad.getTitle() + "》");

                ll_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到画谱详情
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", ad.getId());
                        context.startActivity(intent);
                    }
                });

                iv_collection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // collect reads the user id without checking it itself, so the login test
                        // has to happen here; the works branch repeats the same test.
                        if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                            return;
                        }
                        collect(ad, 6);
                    }
                });
                layout_zannum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        like(ad, 6);
                    }
                });
            } else { //作品
                tv_time_suffix.setText("发布了作品");
                // Works show their introduce text in brackets where paintings show their title.
                tv_title.setText("《" + ad.getIntroduce() + "》");

                ll_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到作品页面
                        Intent intent = new Intent(context, OpusDetailActivity2.class);
                        intent.putExtra("id", ad.getId());
                        context.startActivity(intent);
                    }
                });
                iv_collection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                            return;
                        }
                        collect(ad, 61);
                    }
                });
                layout_zannum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        like(ad, 61);
                    }
                });
            }
            // Opens the author's page with the item's user id, for both kinds of item.
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到用户详情
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", ad.getUserid());
                    context.startActivity(intent);
                }
            });
        }

        /**
         * 点赞
         */
        private void like(final AttentionDynamics detail, int catid) {
            // Unlike collect, like checks for a logged-in user itself, so its click listeners do
            // not.
            if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            RequestParams params = new RequestParams();
            params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
            // tuserid is the item's author and newsid is the item; catid separates the two kinds
            // of item as chosen in setData.
            params.put("tuserid", detail.getUserid());
            params.put("catid", catid);
            params.put("newsid", detail.getId());

            AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
            AsyncHttpClientUtil.post(getContext(), "https://api.paintshare.example/AndroidApi/other.php?m=zambia", params, new ResponseHandler(getContext(), false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                    // Branches on the state before the toggle. The views are updated only if
                    // this holder is still bound to the same item.
                    if (detail.iszambia()){
                        // With count "12" and iszambia false, the count becomes "13" and the flag
                        // becomes true; a second success gives "12" and false. A count that is not
                        // an integer makes parseInt throw.
                        detail.setZambia("" + (Integer.parseInt(detail.getZambia()) - 1));
                    }else {
                        detail.setZambia("" + (Integer.parseInt(detail.getZambia()) + 1));
                    }
                    detail.setIszambia(!detail.iszambia());
                    if (current == detail) {
                        tv_num.setText(detail.getZambia());
                        iv_zannum.setImageResource(detail.iszambia() ? R.mipmap.ic_favorite_red_24dp : R.mipmap.ic_favorite_border_black_24dp);
                    }
                }
            });
        }

        /**
         * 收藏
         */
        private void collect(final AttentionDynamics detail, int catid) {
            RequestParams params = new RequestParams();
            params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
            params.put("tuserid", detail.getUserid());
            params.put("catid", catid);
            params.put("newsid", detail.getId());
            AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
            AsyncHttpClientUtil.post(getContext(), "https://api.paintshare.example/AndroidApi/other.php?m=collection", params, new ResponseHandler(getContext(), false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                    // The flag is flipped first, so the branches below test the new state. A
                    // success on an uncollected item shows the filled icon and the collected
                    // toast.
                    detail.setIscollection(!detail.iscollection());
                    if (detail.iscollection()) {
                        // The icon changes only if this holder still shows the item, but the toast
                        // appears either way.
                        if (current == detail)
                        iv_collection.setImageResource(R.mipmap.ic_collections);
                        Toast.makeText(AttDyItemViewHolder.this.getContext(), "已收藏", Toast.LENGTH_SHORT).show();
                    } else {
                        if (current == detail)
                        iv_collection.setImageResource(R.mipmap.ic_uncollection);
                        Toast.makeText(AttDyItemViewHolder.this.getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
