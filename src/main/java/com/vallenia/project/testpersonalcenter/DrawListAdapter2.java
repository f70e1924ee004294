/*
 * Binds Draw entries to cards showing a thumbnail, a title inside 《》 brackets, badges for
 * exclusive and video entries, and an edit button that only the owner sees. On every bind, the
 * userid given to the constructor is compared with the logged-in user's id to decide whether the
 * edit button shows. Tapping a card goes to the DrawItemClickListener if the host has set one.
 * Otherwise it opens DrawDetailActivity with the draw's id. The edit button opens SendDrawActivity
 * in edit mode, with a modify URL for that draw.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.ui.draw.SendDrawActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class DrawListAdapter2 extends RecyclerArrayAdapter<Draw> {
    private Context context;
    /**
     * Owner id of the listed draws; an empty or non-matching value keeps the edit button hidden.
     */
    private String userid = "";
    private DrawItemClickListener itemClickListener;

    public interface DrawItemClickListener{
        void itemClick(Draw draw);
    }

    public DrawListAdapter2(Context context, String userid) {
        super(context);
        this.context = context;
        this.userid = userid;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawItemViewHolder(parent);
    }

    /**
     * The listener is read when a card is tapped, not when it is bound, so a listener set after
     * binding still takes effect.
     */
    public void setDrawItemClickListener(DrawItemClickListener listener){
        itemClickListener = listener;
    }

    private class DrawItemViewHolder extends BaseViewHolder<Draw>{

        /**
         * These colors and drawables are read from the context's resources each time a holder is
         * created.
         */
        private final int DEFAULT_VIBRANT_DARK = Color.parseColor("#ff000000");
        private final int DEFAULT_NUM_BG = Color.parseColor("#60000000");
        private final int DEFAULT_MUTED_DARK = context.getResources().getColor(R.color.textColorPrimary);
        private final int DEFAULT_MUTED = context.getResources().getColor(R.color.textColorSecondary);
        private final Drawable d_quote_up = context.getResources().getDrawable(R.mipmap.ic_quote_up_black_18dp);
        private final Drawable d_quote_down = context.getResources().getDrawable(R.mipmap.ic_quote_down_black_18dp);

        private RelativeLayout ll_content;
        private ImageView iv;
        private ImageView lv_original;
        private TextView tv_title;
        private ImageView iv_is_video;
        private ImageView iv_update;
        /**
         * Width available to the image: the full screen width minus 12dp on each side, converted
         * to pixels.
         */
        private int ivWidth = GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 12 * 2);
        private int minImageHeight = DensityUtil.dp2px(context, 240);

        /**
         * Wrapping and mutate give this drawable its own state, so tinting it leaves other users
         * of the same resource drawable unchanged.
         */
        private Drawable tintDrawable(Drawable drawable,int color){
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            wrappedDrawable.mutate();
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(color));
            return wrappedDrawable;
        }

        DrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_draw_list2);
            ll_content = $(R.id.ll_content);
            iv = $(R.id.iv);
            lv_original = $(R.id.lv_original);
            tv_title = $(R.id.tv_title);
            iv_is_video = $(R.id.iv_is_video);
            iv_update = $(R.id.iv_update);
        }

        @Override
        public void setData(final Draw draw) {
            ImageLoadUtil.setImageWithWhiteBg(draw.getThumb(), iv);

            // Only the exact value "1" marks an entry as exclusive. Both branches set the
            // visibility because a holder is reused for other draws.
            if (TextUtils.equals(draw.getExclusive(),"1")){
                lv_original.setVisibility(View.VISIBLE);
            }else {
                lv_original.setVisibility(View.GONE);
            }
            // A title of "Spring Rain<br>" shows as 《SpringRain》.
            tv_title.setText("《" + formatStr(draw.getTitle()) + "》");
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener set by the host replaces the default navigation completely.
                    if (itemClickListener!=null){
                        itemClickListener.itemClick(draw);
                    }else {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id",draw.getId());
                        context.startActivity(intent);
                    }
                }
            });
            if (draw.isvideo() ) {
                iv_is_video.setVisibility(View.VISIBLE);
            } else {
                iv_is_video.setVisibility(View.GONE);
            }

            // Logged-out users never see the edit button. Otherwise it shows only when the ids
            // match under TextUtils.equals, which also counts two nulls as equal.
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(context);
            if (userInfo == null) {
                iv_update.setVisibility(View.GONE);
            } else {
                if (TextUtils.equals(userInfo.getUserid(),userid)) {
                    iv_update.setVisibility(View.VISIBLE);
                } else {
                    iv_update.setVisibility(View.GONE);
                }
            }
            // The listener is attached on every bind, but a GONE button gets no clicks, so only
            // the owner can reach the edit screen.
            iv_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,SendDrawActivity.class);
                    intent.putExtra("url", NetWorkUtil.getDrawModifyUrl(draw.getId()));
                    intent.putExtra("isEdit", true);
                    context.startActivity(intent);
                }
            });
        }

        private String formatStr(String src){
            // Strips spaces, newlines and the "<br>" and "<br/>" tags; tabs and other spellings
            // such as "<br />" remain.
            return src.replace(" ","").replace("\n","").replace("<br>","").replace("<br/>","");
        }
    }


}
