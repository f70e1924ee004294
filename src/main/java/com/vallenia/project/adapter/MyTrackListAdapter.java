/*
 * Lists browsing history using one row layout for two kinds of row. Items with no thumbnail act as
 * header rows showing addtime, and the rest are clickable content rows with a square thumbnail and
 * a title. Tapping a drawing (catid "6") either returns it to the caller when isSelect is set, or
 * opens its detail screen. Tapping a work (catid "61") always opens the work detail.
 */
package com.vallenia.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.TrackItem;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class MyTrackListAdapter extends RecyclerArrayAdapter<TrackItem> {

    private Context context;
    /**
     * Fixed at construction. When true, the hosting context must be an Activity that was started
     * to pick a drawing.
     */
    private boolean isSelect;

    public MyTrackListAdapter(Context context, boolean isSelect) {
        super(context);
        this.context = context;
        this.isSelect = isSelect;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyTrackItemViewHolder(parent);
    }

    private class MyTrackItemViewHolder extends BaseViewHolder<TrackItem> {

        private FrameLayout fl_title;
        private View v_title_up;
        private TextView tv_title;
        private FrameLayout fl_content;
        private ImageView iv_content;
        private TextView tv_content;

        private String image_url_suffix;
        private int imageSize;

        MyTrackItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_my_track);
            fl_title = $(R.id.fl_title);
            v_title_up = $(R.id.v_title_up);
            tv_title = $(R.id.tv_title);
            fl_content = $(R.id.fl_content);
            iv_content = $(R.id.iv_content);
            tv_content = $(R.id.tv_content);
        }

        /**
         * The side of a square thumbnail, 95dp, used for both height and width in the suffix
         * (285px at density 3).
         */
        private int getImageSize() {
            if (imageSize == 0) {
                imageSize = DensityUtil.dp2px(context, 95);
            }
            return imageSize;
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

        @Override
        public void setData(final TrackItem track) {
            // Both branches set the visibility of both frames because a recycled holder may have
            // shown the other kind of row.
            if (TextUtils.isEmpty(track.getThumb())) {
                fl_title.setVisibility(View.VISIBLE);
                fl_content.setVisibility(View.GONE);
                tv_title.setText(track.getAddtime());
                // The first adapter position hides v_title_up; other header rows show it.
                if (getAdapterPosition() == 0) {
                    v_title_up.setVisibility(View.GONE);
                } else {
                    v_title_up.setVisibility(View.VISIBLE);
                }
            } else {
                fl_title.setVisibility(View.GONE);
                fl_content.setVisibility(View.VISIBLE);

                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(track.getThumb(), getImageSuffix()).toString(), iv_content);
                tv_content.setText(track.getTitle());
                fl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TextUtils.equals(track.getCatid(), "6")){ //画作详情

                            // Puts drawId and drawName on the activity's own starting intent, sets
                            // RESULT_OK and finishes, so the caller receives the choice through
                            // its result.
                            if(isSelect){ //选择画作
                                Activity activity = (Activity) context;
                                Intent intent = activity.getIntent();
                                intent.putExtra("drawId", track.getId());
                                intent.putExtra("drawName", track.getTitle());
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }else{
                                Intent intent = new Intent(context, DrawDetailActivity.class);
                                intent.putExtra("id", track.getId());
                                context.startActivity(intent);
                            }

                        }else if(TextUtils.equals(track.getCatid(), "61")){ //作品详情
                            // In this branch isSelect is not checked, so a work always opens its
                            // detail. Catids other than "6" and "61" ignore the tap.
                            Intent intent = new Intent(context, OpusDetailActivity2.class);
                            intent.putExtra("id", track.getId());
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

    }

}
