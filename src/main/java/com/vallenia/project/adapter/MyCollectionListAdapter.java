/*
 * Binds each collected item into a card row showing its thumbnail, title, owner avatar and
 * nickname, member badge, collect time and a collect/uncollect button. OnCreateViewHolder makes
 * the single row type, and setData fills the views and attaches three click listeners: owner
 * profile, collect toggle and card detail. The toggle posts to the server; on success it flips the
 * item's collection flag, and it repaints the button only if the holder still shows that item. The
 * thumbnail size suffix is computed once per holder from the screen width and then cached.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.MyCollection;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionListAdapter extends RecyclerArrayAdapter<MyCollection> {

    /**
     * Used to start activities and read colors; requests and toasts use the holder's own
     * getContext instead.
     */
    private Context context;

    public MyCollectionListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCollectionItemViewHolder(parent);
    }

    private class MyCollectionItemViewHolder extends BaseViewHolder<MyCollection> {

        private CardView cv_content;
        private ImageView iv;
        private TextView tv_title;
        private LinearLayout ll_user;
        private RoundedImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_collect_time;
        private TextView tv_collect;

        private int imageWidth;
        private String image_url_suffix;
        /**
         * The item last passed to setData. Async callbacks compare against it because RecyclerView
         * may rebind this holder to another item before a response arrives.
         */
        private MyCollection boundItem;

        MyCollectionItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_my_collection);
            cv_content = $(R.id.cv_content);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            ll_user = $(R.id.ll_user);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_collect_time = $(R.id.tv_collect_time);
            tv_collect = $(R.id.tv_collect);
        }

        /**
         * Builds the size suffix appended to the thumbnail URL: a fixed prefix, the pixel height
         * of 160dp, "h_", the width from getImageWidth, then "w.png". It is cached after the first
         * call, so later screen size changes are not reflected.
         */
        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                        String.valueOf(DensityUtil.dp2px(context, 160)),
                        "h_",
                        String.valueOf(getImageWidth()),
                        "w.png").toString();
            }
            return image_url_suffix;
        }

        /**
         * Three sevenths of the screen width minus 32dp of margins. For a 1080px screen at density
         * 3: (1080 - 96) * 3 = 2952, / 7f = 421.7, truncated to 421. Zero means "not computed", so
         * a result of 0 would be recomputed on every call.
         */
        private int getImageWidth() {
            if (imageWidth == 0) {
                imageWidth = (int) ((GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 32)) * 3 / 7f);
            }
            return imageWidth;
        }

        @Override
        public void setData(final MyCollection mc) {
            boundItem = mc;
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(mc.getThumb(), getImageSuffix()).toString(), iv);
            tv_title.setText(mc.getTitle());

            ImageLoadUtil.setUserHead(mc.getPortrait(), iv_userhead);
            tv_nickname.setText(mc.getNickname());
            // iscard "3" shows the personal member badge and "4" the institution badge. Any other
            // value, including null, hides it; the else is needed because a recycled holder keeps
            // the previous row's badge.
            if (TextUtils.equals(mc.getIscard(), "3")) {//个人会员
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(mc.getIscard(), "4")) { //机构会员
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            } else {
                iv_v.setVisibility(View.GONE);
            }

            // Listeners are recreated on every bind so they capture the current mc rather than an
            // earlier item.
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", mc.getUserid());
                    context.startActivity(intent);
                }
            });

            tv_collect_time.setText(TextUtils.concat("收藏于 ", mc.getAddtime()));
            // The initial button state comes from the item flag: collected shows the cancel text
            // in the secondary color, not collected shows the collect text in red.
            if (mc.isCollection()) {
                tv_collect.setText("取消收藏");
                tv_collect.setTextColor(context.getResources().getColor(R.color.textColorSecondary));
            } else {
                tv_collect.setText("收藏");
                tv_collect.setTextColor(context.getResources().getColor(R.color.color_red));
            }

            tv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no logged-in user the tap does nothing, silently.
                    if(GlobalInfoManager.getUserInfo(getContext()) == null) return;
                    RequestParams params = new RequestParams();
                    params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
                    params.put("tuserid", mc.getUserid());
                    params.put("catid", mc.getCatid());
                    params.put("newsid", mc.getNewsid());
                    // The token header is added before each post.
                    AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
                    // The same parameters go out whether collecting or uncollecting; the item's
                    // current flag is not sent.
                    AsyncHttpClientUtil.post(getContext(), "https://api.paintshare.example/AndroidApi/other.php?m=collection", params, new ResponseHandler(getContext(), false, "") {
                        @Override
                        protected void OnSuccessContentParse(JSONObject object) throws JSONException {
                            // The flag flips only inside the success callback, so a failed request
                            // leaves both the model and the button unchanged.
                            mc.setCollection(!mc.isCollection());
                            // If the holder has since been rebound to another item, only the model
                            // and the toast change; the flipped flag shows when this item is bound
                            // again through setData.
                            boolean shown = MyCollectionItemViewHolder.this.boundItem == mc;
                            if (mc.isCollection()) {
                                if (shown) {
                                    MyCollectionItemViewHolder.this.tv_collect.setText("取消收藏");
                                    MyCollectionItemViewHolder.this.tv_collect.setTextColor(MyCollectionListAdapter.this.context.getResources().getColor(R.color.textColorSecondary));
                                }
                                Toast.makeText(MyCollectionItemViewHolder.this.getContext(), "已收藏", Toast.LENGTH_SHORT).show();
                            } else {
                                if (shown) {
                                    MyCollectionItemViewHolder.this.tv_collect.setText("收藏");
                                    MyCollectionItemViewHolder.this.tv_collect.setTextColor(MyCollectionListAdapter.this.context.getResources().getColor(R.color.color_red));
                                }
                                Toast.makeText(MyCollectionItemViewHolder.this.getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            cv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // catid "6" opens the drawing detail and "61" the work detail; any other catid
                    // leaves intent null and the tap does nothing.
                    if(TextUtils.equals(mc.getCatid(), "6")){ //画作
                        intent = new Intent(context, DrawDetailActivity.class);
                    }else if(TextUtils.equals(mc.getCatid(), "61")){ //作品
                        intent = new Intent(context, OpusDetailActivity2.class);
                    }
                    if(intent == null) return;
                    intent.putExtra("id", mc.getNewsid());
                    context.startActivity(intent);
                }
            });
        }
    }
}
