/*
 * Binds Draw items into cards for a RecyclerArrayAdapter list: OnCreateViewHolder inflates
 * rvitem_draw into a holder, and setData fills it from one Draw. The thumbnail load ends in a
 * callback that resizes the image view to the bitmap's aspect ratio and runs Palette, whose colors
 * then tint the label, counter backgrounds, title, intro text, quote icons and avatar border. The
 * counters, label, intro, badge, video icon and buy strip are shown or hidden from string flags on
 * the Draw. Clicks open a user page, the detail page or a purchase page, and an optional
 * DrawItemClickListener replaces the detail-page launch.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.draw.DrawBuyActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ImageLoadingAdapter;
import com.vallenia.project.widget.LabelView;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class DrawListAdapter extends RecyclerArrayAdapter<Draw> {
    /**
     * The inner holder reads resources and screen metrics and starts activities through this
     * context, including in its field initializers, so it is set in the constructor before any
     * holder can be created.
     */
    private Context context;
    /**
     * Null until setDrawItemClickListener is called; while it is null, tapping a card opens
     * DrawDetailActivity instead.
     */
    private DrawItemClickListener itemClickListener;

    public DrawListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The viewType is ignored, so every row uses the same card holder.
     */
    @Override
    public BaseViewHolder<Draw> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawItemViewHolder(parent);
    }

    /**
     * The card's click handler reads this field when the card is clicked, so a listener set after
     * binding still takes effect on rows already shown.
     */
    public void setDrawItemClickListener(DrawItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the whole Draw of the tapped card, so the caller decides what to open.
     */
    public interface DrawItemClickListener {
        void itemClick(Draw draw);
    }

    /**
     * Holds the views of one card plus the fallback colors used when Palette finds no matching
     * swatch; most branches in setData set both the shown and the hidden state, so a recycled
     * holder does not keep the previous item's visibility or text.
     */
    private class DrawItemViewHolder extends BaseViewHolder<Draw> {
        //默认颜色值
        private final int DEFAULT_VIBRANT_DARK = Color.parseColor("#ff000000");
        /**
         * DEFAULT_VIBRANT_DARK above doubles as a sentinel: it is passed as getDarkVibrantColor's
         * default, and an equal result selects this background for the counters.
         */
        private final int DEFAULT_NUM_BG = Color.parseColor("#60000000");
        /**
         * Likewise the default for getDarkMutedColor and the value that picks the fallback branch;
         * these colors and the quote drawables are read from resources once for each holder built.
         */
        private final int DEFAULT_MUTED_DARK = context.getResources().getColor(R.color.textColorPrimary);
        private final int DEFAULT_MUTED = context.getResources().getColor(R.color.textColorSecondary);
        //引用图标
        private final Drawable d_quote_up = context.getResources().getDrawable(R.mipmap.ic_quote_up_black_18dp);
        private final Drawable d_quote_down = context.getResources().getDrawable(R.mipmap.ic_quote_down_black_18dp);
        //控件
        private CardView cv_content;
        private ImageView iv;
        private TextView tv_scan_num;
        private TextView tv_zan_num;
        private TextView tv_collect_num;
        private LabelView lv_original;
        private TextView tv_title;
        private FrameLayout fl_intro;
        private TextView tv_intro;
        private ImageView iv_intro_head;
        private ImageView iv_intro_tail;
        private LinearLayout ll_user;
        private RoundedImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_examine;
        private ImageView iv_is_video;//是否视频图标
        private LinearLayout ll_buy;
        private TextView tv_buy;
        //相关参数
        private int ivWidth;
        /**
         * ivWidth and minImageHeight are computed once in the constructor and used later in the
         * image-load callback to size iv.
         */
        private int minImageHeight;

        DrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_draw);
            cv_content = $(R.id.cv_content);
            iv = $(R.id.iv);
            tv_scan_num = $(R.id.tv_scan_num);
            tv_zan_num = $(R.id.tv_zan_num);
            tv_collect_num = $(R.id.tv_collect_num);
            lv_original = $(R.id.lv_original);
            tv_title = $(R.id.tv_title);
            fl_intro = $(R.id.fl_intro);
            tv_intro = $(R.id.tv_intro);
            iv_intro_head = $(R.id.iv_intro_head);
            iv_intro_tail = $(R.id.iv_intro_tail);
            ll_user = $(R.id.ll_user);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_examine = $(R.id.tv_examine);
            iv_is_video = $(R.id.iv_is_video);
            ll_buy = $(R.id.ll_buy);
            tv_buy = $(R.id.tv_buy);

            // Screen width minus the pixel value DensityUtil gives for 24; e.g. if that value is
            // 72 on a 1080px-wide screen, ivWidth is 1008.
            ivWidth = GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 24);
            // Lower bound on the image height, so very wide thumbnails still get a tall card.
            minImageHeight = DensityUtil.dp2px(context, 240);
        }

        /**
         * Wraps the drawable and calls mutate() before setting a single-color tint list, so the
         * tint stays on this instance and is not shared through the drawable's constant state with
         * other uses of the same resource.
         */
        private Drawable tintDrawable(Drawable drawable, int color) {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            wrappedDrawable.mutate();
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(color));
            return wrappedDrawable;
        }

        @Override
        public void setData(final Draw draw) {
            // Sizing and coloring happen in the load callback, not here, so they wait for the
            // bitmap; when the bitmap is null the callback changes nothing.
            ImageLoadUtil.setDrawImage(draw.getThumb(), iv, new ImageLoadingAdapter() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        int iw = loadedImage.getWidth();
                        int ih = loadedImage.getHeight();
                        // Scales the bitmap height to ivWidth keeping its aspect ratio in integer
                        // math: a 500x750 bitmap with ivWidth 1008 gives 1008*750/500 = 1512.
                        int lih = ivWidth * ih / iw;
                        // The height is raised to at least minImageHeight; e.g. a 1000x200 bitmap
                        // gives 1008*200/1000 = 201, which is replaced by minImageHeight.
                        iv.setLayoutParams(new RelativeLayout.LayoutParams(ivWidth, Math.max(minImageHeight, lih)));
                        // Palette.generate with a listener extracts swatches off the main thread
                        // and calls back later; each color choice below depends on comparing the
                        // returned color with the default passed in.
                        Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // The label always gets this color, which is the fallback when no
                                // dark vibrant swatch exists.
                                int darkVibrantcolor = palette.getDarkVibrantColor(DEFAULT_VIBRANT_DARK);
                                //原创图标
                                lv_original.setBackGroundColor(darkVibrantcolor);
                                //浏览数等图标
                                if (darkVibrantcolor != DEFAULT_VIBRANT_DARK) {
                                    // Alpha 96 of 255 keeps the swatch's RGB but makes the counter
                                    // background about 38% opaque.
                                    int transRatio = 96;// 0-255之间，即透明度
                                    int bgColor = Color.argb(transRatio, Color.red(darkVibrantcolor), Color.green(darkVibrantcolor), Color.blue(darkVibrantcolor));
                                    tv_scan_num.setBackgroundColor(bgColor);
                                    tv_zan_num.setBackgroundColor(bgColor);
                                    tv_collect_num.setBackgroundColor(bgColor);
                                } else {
                                    tv_scan_num.setBackgroundColor(DEFAULT_NUM_BG);
                                    tv_zan_num.setBackgroundColor(DEFAULT_NUM_BG);
                                    tv_collect_num.setBackgroundColor(DEFAULT_NUM_BG);
                                }
                                //标题、简介颜色、头像
                                int darkMuteLightColor = palette.getDarkMutedColor(DEFAULT_MUTED_DARK);
                                // A real dark muted swatch drives the title, intro, quote icons
                                // and avatar border; otherwise the else branch restores the
                                // fallback colors, which a recycled holder needs after showing a
                                // colored item.
                                if (darkMuteLightColor != DEFAULT_MUTED_DARK) {
                                    tv_title.setTextColor(darkMuteLightColor);
                                    // Alpha 187 of 255, about 73%, makes the intro text and quote
                                    // icons lighter than the opaque title color.
                                    int transRatio = 187;
                                    int color = Color.argb(transRatio, Color.red(darkMuteLightColor), Color.green(darkMuteLightColor), Color.blue(darkMuteLightColor));
                                    tv_intro.setTextColor(color);
                                    iv_intro_head.setImageDrawable(tintDrawable(d_quote_up, color));
                                    iv_intro_tail.setImageDrawable(tintDrawable(d_quote_down, color));
                                    iv_userhead.setBorderColor(darkMuteLightColor);
                                } else {
                                    tv_title.setTextColor(DEFAULT_MUTED_DARK);
                                    tv_intro.setTextColor(DEFAULT_MUTED);
                                    iv_intro_head.setImageDrawable(tintDrawable(d_quote_up, DEFAULT_MUTED));
                                    iv_intro_tail.setImageDrawable(tintDrawable(d_quote_down, DEFAULT_MUTED));
                                    // The fallback avatar border comes from its own color
                                    // resource, not from DEFAULT_MUTED.
                                    iv_userhead.setBorderColor(context.getResources().getColor(R.color.color_userhead_border));
                                }
                            }
                        });
                    }
                }
            });

            //判断浏览、点赞、收藏数是否显示
            if (TextUtils.isEmpty(draw.getExamine()) || TextUtils.equals(draw.getExamine(), "0")) {
                // A count is hidden when it is null, empty or exactly "0"; any other string, such
                // as "00" or "12", is shown as-is.
                tv_scan_num.setVisibility(View.GONE);
            } else {
                tv_scan_num.setVisibility(View.VISIBLE);
                tv_scan_num.setText(draw.getExamine());
            }
            // Same hide-on-empty-or-"0" rule for the getZambia value.
            if (TextUtils.isEmpty(draw.getZambia()) || TextUtils.equals(draw.getZambia(), "0")) {
                tv_zan_num.setVisibility(View.GONE);
            } else {
                tv_zan_num.setVisibility(View.VISIBLE);
                tv_zan_num.setText(draw.getZambia());
            }
            // Same rule again for the collection count.
            if (TextUtils.isEmpty(draw.getCollection()) || TextUtils.equals(draw.getCollection(), "0")) {
                tv_collect_num.setVisibility(View.GONE);
            } else {
                tv_collect_num.setVisibility(View.VISIBLE);
                tv_collect_num.setText(draw.getCollection());
            }
            //原创
            if (TextUtils.equals(draw.getExclusive(), "1")) {
                // Only the exact string "1" from getExclusive shows the label; null or any other
                // value hides it.
                lv_original.setVisibility(View.VISIBLE);
            } else {
                lv_original.setVisibility(View.GONE);
            }
            //标题
            tv_title.setText(formatStr(draw.getTitle()));
            //简介
            if (TextUtils.isEmpty(draw.getIntroduce())) {
                // A null or empty intro hides the whole frame; otherwise it goes through formatStr
                // like the title.
                fl_intro.setVisibility(View.GONE);
            } else {
                fl_intro.setVisibility(View.VISIBLE);
                tv_intro.setText(formatStr(draw.getIntroduce()));
            }
            //用户头像
            ImageLoadUtil.setUserHead(draw.getPortrait(), iv_userhead);
            //用户昵称
            tv_nickname.setText(draw.getNickname());
            // getIscard values "3" and "4" each select a badge image; any other value, including
            // null, hides the badge.
            if (TextUtils.equals(draw.getIscard(), "3")) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(draw.getIscard(), "4")) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            //用户
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id goes under the key "id", the same key that carries the draw id
                    // for the detail page.
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", draw.getUserid());
                    context.startActivity(intent);
                }
            });
            //详情
            cv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whenever a listener is set it replaces the built-in DrawDetailActivity
                    // launch entirely.
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(draw);
                    } else {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", draw.getId());
                        context.startActivity(intent);
                    }
                }
            });
            //判断是否是视频
            if (draw.isvideo()) {
                // isvideo() alone decides the video icon, set on every bind.
                iv_is_video.setVisibility(View.VISIBLE);
            } else {
                iv_is_video.setVisibility(View.GONE);
            }
            //购买图标
            if (TextUtils.equals(draw.getIssell(), "1")) {
                // getIssell "1" shows an active buy strip, "2" shows the strip with no click
                // handler and the sold text, and any other value hides it.
                ll_buy.setVisibility(View.VISIBLE);
                ll_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes thumb, price, size and ismounting to DrawBuyActivity; the
                        // listener is installed anew on each bind, so it always carries the Draw
                        // from the latest setData call.
                        Intent intent = new Intent(getContext(), DrawBuyActivity.class);
                        intent.putExtra("thumb", draw.getThumb());
                        intent.putExtra("price", draw.getPrice());
                        intent.putExtra("size", draw.getSize());
                        intent.putExtra("ismounting", draw.getIsmounting());
                        getContext().startActivity(intent);
                    }
                });
                tv_buy.setText("购买原创");
            } else if (TextUtils.equals(draw.getIssell(), "2")) {
                ll_buy.setVisibility(View.VISIBLE);
                // Clearing the listener keeps a recycled holder that was earlier bound to a "1"
                // item from still opening the buy page.
                ll_buy.setOnClickListener(null);
                tv_buy.setText("已售出");
            } else {
                ll_buy.setVisibility(View.GONE);
                ll_buy.setOnClickListener(null);
            }
        }

        /**
         * Removes every space, newline and <br>/<br/> tag in that order, e.g. "a b<br/>c\n"
         * becomes "abc"; the input must be non-null.
         */
        private String formatStr(String tmpStr) {
            return tmpStr.replace(" ", "").replace("\n", "").replace("<br>", "").replace("<br/>", "");
        }
    }

}
