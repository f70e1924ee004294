/*
 * Binds a list of users to rows with avatar, nickname, member badge, comma-joined group names, up
 * to three work thumbnails and a follow button. Thumbnails are sized so that three fit across the
 * screen width less a fixed 108dp, and their URLs get a size suffix built from that width. The
 * size, margin, suffix and layout params are computed on first use and then reused by each row
 * holder. The follow button is hidden on the signed-in user's own row, and a follow change is
 * written back into the Friend so later binds show it. Tapping a row opens the user's detail
 * screen.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.AttentionView;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class DrawFriendListAdapter extends RecyclerArrayAdapter<Friend> {

    private Context context;

    public DrawFriendListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawFriendItemViewHolder(parent);
    }

    /**
     * Row holder whose cache fields (suffix, size, margin, layout params) are filled on first use
     * and reused on every later bind of this holder.
     */
    private class DrawFriendItemViewHolder extends BaseViewHolder<Friend> {

        private FrameLayout fl_content;

        private ImageView iv_userhead;

        private TextView tv_nickname;

        private ImageView iv_v;

        private TextView tv_category;

        private ImageView iv1;

        private ImageView iv2;

        private ImageView iv3;

        private AttentionView av;

        /**
         * Cached URL suffix; empty means it is not built yet.
         */
        private String image_url_suffix;

        /**
         * Cached thumbnail edge in pixels; 0 means it is not computed yet, so a computed result of
         * 0 would be worked out again on each call.
         */
        private int imageSize;

        private int imageMarginLeft;

        private LinearLayout.LayoutParams firstImageLp;

        private LinearLayout.LayoutParams secondAndThirdImageLp;

        DrawFriendItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_draw_friend);
            fl_content = $(R.id.fl_content);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_category = $(R.id.tv_category);
            iv1 = $(R.id.iv1);
            iv2 = $(R.id.iv2);
            iv3 = $(R.id.iv3);
            av = $(R.id.av);
        }

        @Override
        public void setData(final Friend data) {
            ImageLoadUtil.setUserHead(data.getPortrait(), iv_userhead);
            tv_nickname.setText(data.getNickname());
            if (TextUtils.equals(data.getIscard(), "3")){
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(data.getIscard(), "4")){
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            // Joins groups with commas, for example ["A", "B"] becomes "A,B". An empty list clears
            // tv_category, and getGroups() must be non-null.
            if (data.getGroups().size() > 0){
                StringBuilder sb = new StringBuilder();
                for (String category : data.getGroups()){
                    sb.append(category);
                    sb.append(",");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    tv_category.setText(sb.toString());
                }
            } else {
                tv_category.setText("");
            }
            // Shows thumbnails for as many list entries as exist, up to three, and hides the rest,
            // so a recycled row keeps no stale image; with two entries, iv1 and iv2 load entries 0
            // and 1 and iv3 is hidden. getList() must be non-null.
            if (data.getList().size() > 0){
                iv1.setVisibility(View.VISIBLE);
                iv1.setLayoutParams(getFirstImageLp());
                // Each thumbnail URL is the entry's thumb with the size suffix appended.
                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(data.getList().get(0).getThumb(), getImageSuffix()).toString(), iv1);
                if (data.getList().size() > 1){
                    iv2.setVisibility(View.VISIBLE);
                    iv2.setLayoutParams(getSecondAndThirdImageLp());
                    ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(data.getList().get(1).getThumb(), getImageSuffix()).toString(), iv2);
                    if (data.getList().size() > 2){
                        iv3.setVisibility(View.VISIBLE);
                        iv3.setLayoutParams(getSecondAndThirdImageLp());
                        ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(data.getList().get(2).getThumb(), getImageSuffix()).toString(), iv3);
                    } else {
                        iv3.setVisibility(View.GONE);
                    }
                } else {
                    iv2.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                }
            } else {
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
            }

            //登录用户自己是不能看到添加关注按钮
            if (GlobalInfoManager.getUserInfo(context) != null &&
                    TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), data.getUserid())) {
                av.setVisibility(View.GONE);
            } else {
                av.setVisibility(View.VISIBLE);
                av.setData(data.isfollow_fans(), data.getUserid(), new AttentionView.ClickListener() {
                    @Override
                    public void onClick(boolean isFollow) {
                        // Keeps the Friend in step with the button, so rebinding this item after
                        // scrolling shows the new follow state.
                        data.setIsfollow_fans(isFollow);
                    }
                });
            }


            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", data.getUserid());
                    context.startActivity(intent);
                }
            });

        }

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                        String.valueOf(getImageSize()),
                        "h_",
                        String.valueOf(getImageSize()),
                        "w.png").toString();
            }
            return image_url_suffix;
        }

        private int getImageSize() {
            if (imageSize == 0) {
                // Three equal thumbnails fill the screen width less 108dp; on a 1080px screen
                // where 108dp comes to 324px, (1080 - 324) / 3 gives 252px, and integer division
                // drops any remainder.
                imageSize = (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 108)) / 3;
            }
            return imageSize;
        }

        private int getImageMarginLeft() {
            if (imageMarginLeft == 0) {
                // Left gap of 8dp, placed only before the second and third thumbnails.
                imageMarginLeft = DensityUtil.dp2px(context, 8);
            }
            return imageMarginLeft;
        }

        private LinearLayout.LayoutParams getFirstImageLp() {
            if (firstImageLp == null) {
                firstImageLp = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
            }
            return firstImageLp;
        }

        /**
         * One params instance is set on both iv2 and iv3, square at getImageSize() with the left
         * margin, while iv1 uses its own params with no margin.
         */
        private LinearLayout.LayoutParams getSecondAndThirdImageLp() {
            if (secondAndThirdImageLp == null) {
                secondAndThirdImageLp = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
                secondAndThirdImageLp.setMargins(getImageMarginLeft(),0,0,0);
            }
            return secondAndThirdImageLp;
        }

    }
}
