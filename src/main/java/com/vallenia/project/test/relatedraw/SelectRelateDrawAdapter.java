/*
 * Binds TrackItem rows to a rounded thumbnail and a title, for the browse tab of the draw picker.
 * Tapping a row writes the item's id and title into the hosting activity's intent, sets RESULT_OK
 * and finishes that activity. The context given to the constructor must be an Activity.
 */
package com.vallenia.project.test.relatedraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.TrackItem;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectRelateDrawAdapter extends RecyclerArrayAdapter<TrackItem> {
    private Context context;
    private List<TrackItem> trackItems;

    public SelectRelateDrawAdapter(Context context) {
        super(context);
        this.context = context;
        this.trackItems = new ArrayList<>();
    }

    public void setData(List<TrackItem> data) {
        this.trackItems = data;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(parent);
    }

    private class ItemViewHolder extends BaseViewHolder<TrackItem> {
        private RoundedImageView iv;
        private TextView tv;
        private RelativeLayout ll_content;

        ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_select_relate_draw);
            iv = (RoundedImageView) $(R.id.iv);
            tv = (TextView) $(R.id.tv_title);
            ll_content = (RelativeLayout) $(R.id.ll_content);
        }

        @Override
        public void setData(final TrackItem trackItem) {
            ImageLoadUtil.setImageWithWhiteBg(trackItem.getThumb(), iv);
            // The title is shown as it is, without the cleaning that RelateMyDrawAdapter applies.
            tv.setText(trackItem.getTitle());
            // The listener is set again on each bind, so a recycled row returns the item it
            // currently shows.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast throws ClassCastException if the adapter was built with a
                    // non-Activity context.
                    Activity activity = (Activity) context;
                    // The extras go onto the activity's launch intent, and that intent is returned
                    // as the result data.
                    Intent data = activity.getIntent();
                    data.putExtra("drawId", trackItem.getId());
                    data.putExtra("drawName", trackItem.getTitle());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            });
        }
    }
}
