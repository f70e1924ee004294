/*
 * Binds Draw items to rows showing a thumbnail, an exclusive badge, a video badge and a cleaned
 * title in 《》 brackets. Tapping a row sends the draw's id and title back as the hosting activity's
 * RESULT_OK and finishes that activity. The constructor's context must therefore be an Activity.
 */
package com.vallenia.project.test.relatedraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class RelateMyDrawAdapter extends RecyclerArrayAdapter<Draw> {
    private Context context;
    private String userid;

    public RelateMyDrawAdapter(Context context, String userid) {
        super(context);
        this.context = context;
        this.userid = userid;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawItemViewHolder(parent);
    }

    private class DrawItemViewHolder extends BaseViewHolder<Draw> {

        private RelativeLayout ll_content;
        private ImageView lv_original;
        private ImageView iv;
        private TextView tv_title;
        private ImageView iv_is_video;
        private ImageView iv_update;

        /**
         * Views are looked up once for each holder. setData then reuses them each time the holder
         * is recycled for another Draw.
         */
        DrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_draw_list2);
            ll_content = (RelativeLayout) $(R.id.ll_content);
            iv = (ImageView) $(R.id.iv);
            lv_original = (ImageView) $(R.id.lv_original);
            tv_title = (TextView) $(R.id.tv_title);
            iv_is_video = (ImageView) $(R.id.iv_is_video);
            iv_update = (ImageView) $(R.id.iv_update);
        }

        @Override
        public void setData(final Draw draw) {
            // The update icon is hidden on every row.
            iv_update.setVisibility(View.GONE);
            ImageLoadUtil.setImageWithWhiteBg(draw.getThumb(), iv);
            // Only the exact value "1" shows the exclusive badge. Any other value, or null, hides
            // it, because TextUtils.equals accepts null.
            if (TextUtils.equals(draw.getExclusive(), "1")) {
                lv_original.setVisibility(View.VISIBLE);
            } else {
                lv_original.setVisibility(View.GONE);
            }
            // The title is shown without spaces, line breaks or br tags. For example, "Spring
            // Rain<br>" becomes 《SpringRain》.
            tv_title.setText("《" + formatStr(draw.getTitle()) + "》");
            if (draw.isvideo()) {
                iv_is_video.setVisibility(View.VISIBLE);
            } else {
                iv_is_video.setVisibility(View.GONE);
            }
            // The listener is set again on each bind, so a recycled row always returns the draw it
            // currently shows.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast throws ClassCastException if the adapter was built with a
                    // non-Activity context.
                    Activity activity = (Activity) context;
                    // The extras go onto the activity's own launch intent, and that intent is
                    // returned as the result data.
                    Intent data = activity.getIntent();
                    data.putExtra("drawId", draw.getId());
                    data.putExtra("drawName", draw.getTitle());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            });
        }

        private String formatStr(String input) {
            // Plain spaces and newlines are stripped first, then both forms of the br tag.
            return input.replace(" ", "").replace("\n", "").replace("<br>", "").replace("<br/>", "");
        }
    }

    private DrawItemClickListener itemClickListener;

    public void setDrawItemClickListener(DrawItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface DrawItemClickListener {
        void itemClick(Draw data);
    }
}
