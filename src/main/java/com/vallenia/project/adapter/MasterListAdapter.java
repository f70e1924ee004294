/*
 * Binds master profiles to rows, each with an avatar, nickname, member badge, comma-joined style
 * groups, up to three work thumbnails and a follow toggle. Tapping the row opens
 * UserDetailActivity with the user id. Thumbnail size is a third of the screen width minus 108dp.
 * Each holder computes it once and uses it for both the URL suffix and the LayoutParams of all
 * three images. The follow view reports changes through a callback that writes the new state into
 * the Master bean.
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
import com.vallenia.project.bean.Master;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.AttentionView;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/*
    大师列表适配器
*/
public class MasterListAdapter extends RecyclerArrayAdapter<Master> {

    private Context context;

    public MasterListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MasterItemViewHolder(parent);
    }

    private class MasterItemViewHolder extends BaseViewHolder<Master> {

        private FrameLayout fl_content;
        private ImageView iv_userhead, iv_v, iv1, iv2, iv3;
        private TextView tv_nickname, tv_category;
        private AttentionView av;

        /**
         * These fields are lazy caches: 0 or null means not yet computed, and each is normally
         * filled once per holder.
         */
        private int imageSize; // 封面图尺寸
        private String image_url_suffix; // 图片url后缀
        private int imageMarginLeft; // 封面图左边距
        /**
         * A single LayoutParams instance is shared by iv2 and iv3, which both carry the same left
         * margin.
         */
        private LinearLayout.LayoutParams firstImageLp, secondAndThirdImageLp; // 图片宽高参数

        MasterItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_master);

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

        // 获取图片尺寸
        private int getImageSize() {
            // The three thumbnails share the width left after 108dp. On a 1080px screen where
            // 108dp converts to 324px, each is (1080 - 324) / 3 = 252px, and integer division
            // drops any remainder.
            if (imageSize == 0)
                imageSize = (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 108)) / 3;
            return imageSize;
        }

        private String getImageSuffix() {
            // Built from the cached size, so 252 gives "@1e_1c_0o_0l_252h_252w.png", which is
            // appended to each work's thumbnail URL.
            if (TextUtils.isEmpty(image_url_suffix))
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()),
                        "h_", String.valueOf(getImageSize()), "w.png").toString();
            return image_url_suffix;
        }

        private int getImageMarginLeft() {
            if (imageMarginLeft == 0) imageMarginLeft = DensityUtil.dp2px(context, 8);
            return imageMarginLeft;
        }

        private LinearLayout.LayoutParams getFirstImageLp() {
            if (firstImageLp == null)
                firstImageLp = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
            return firstImageLp;
        }

        /**
         * Uses the same square size as the first image plus a left margin that spaces the second
         * and third thumbnails from the one before; the first image's params carry no margin.
         */
        private LinearLayout.LayoutParams getSecondAndThirdImageLp() {
            if (secondAndThirdImageLp == null) {
                secondAndThirdImageLp = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
                secondAndThirdImageLp.setMargins(getImageMarginLeft(), 0, 0, 0);
            }
            return secondAndThirdImageLp;
        }

        /**
         * Each branch below sets every view explicitly, including GONE states and the emptied
         * category text. A holder bound again for another master therefore keeps nothing from the
         * previous one.
         */
        @Override
        public void setData(final Master master) {
            // 用户头像
            ImageLoadUtil.setUserHead(master.getPortrait(), iv_userhead);
            // 用户昵称
            tv_nickname.setText(master.getNickname());
            // 会员vip标识
            if (TextUtils.equals(master.getIscard(), "3")) {
                // Iscard "3" and "4" choose different badge images; any other value, null
                // included, hides the badge.
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(master.getIscard(), "4")) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else
                iv_v.setVisibility(View.GONE);
            // 风格类别
            tv_category.setText("");
            // Appends a comma after each group and then drops the last character, so ["ink",
            // "oil"] builds "ink,oil," and shows "ink,oil". An empty list leaves the text blank
            // from the reset above.
            if (master.getGroups().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String category : master.getGroups()) {
                    sb.append(category);
                    sb.append(",");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    tv_category.setText(sb.toString());
                }
            }
            // 作品
            if (master.getList().size() > 0) {
                // 作品1
                iv1.setVisibility(View.VISIBLE);
                // The nested size checks show as many thumbnails as there are works, up to three,
                // and hide the rest. A list of two shows iv1 and iv2 and hides iv3, and works
                // after the third are never shown.
                iv1.setLayoutParams(getFirstImageLp());
                ImageLoadUtil.setImageWithWhiteBg(TextUtils
                        .concat(master.getList().get(0).getThumb(), getImageSuffix()).toString(), iv1);
                if (master.getList().size() > 1) {
                    // 作品2
                    iv2.setVisibility(View.VISIBLE);
                    iv2.setLayoutParams(getSecondAndThirdImageLp());
                    ImageLoadUtil.setImageWithWhiteBg(TextUtils
                            .concat(master.getList().get(1).getThumb(), getImageSuffix()).toString(), iv2);
                    if (master.getList().size() > 2) {
                        // 作品3
                        iv3.setVisibility(View.VISIBLE);
                        iv3.setLayoutParams(getSecondAndThirdImageLp());
                        ImageLoadUtil.setImageWithWhiteBg(TextUtils
                                .concat(master.getList().get(2).getThumb(), getImageSuffix()).toString(), iv3);
                    } else iv3.setVisibility(View.GONE);
                } else {
                    iv2.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                }
            } else {
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
            }
            // 关注与取消关注
            av.setData(master.isfollow_fans(), master.getUserid(), new AttentionView.ClickListener() {
                @Override
                public void onClick(boolean isFollow) {
                    master.setIsfollow_fans(isFollow);
                }
            });

            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    // Same destination and extra key as the user area in the collection grid
                    // adapter.
                    intent.putExtra("id", master.getUserid());
                    context.startActivity(intent);
                }
            });

        }

    }

}
