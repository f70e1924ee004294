/*
 * Inner grid adapter that shows square thumbnails with titles for TrackItem entries inside each
 * date row. Each cell is a third of the screen width minus 20dp. A tap opens the artwork or
 * encyclopedia detail page by category id. In select mode, tapping an artwork instead returns it
 * to the calling activity.
 */
package com.vallenia.project.testpersonalcenter.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.TrackItem;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTrackListRvAdapter extends RecyclerView.Adapter<MyTrackListRvAdapter.RvViewHolder>{
    private Context context;
    private List<TrackItem> trackItems;
    private int imageSize;
    private String image_url_suffix;
    private boolean isSelect;
    public MyTrackListRvAdapter(Context context, boolean isSelect){
        this.context = context;
        this.isSelect = isSelect;
        trackItems = new ArrayList<>();
    }
    /**
     * Empties the current list in place; addAll then swaps in a new reference.
     */
    public void clear() {
        trackItems.clear();
    }

    /**
     * Stores the given list by reference, without copying. Neither this method nor clear notifies
     * observers; MyTrackListAdapter2 fills the adapter before setAdapter, so the first layout
     * already sees the data.
     */
    public void addAll(List<TrackItem> trackItems) {
        this.trackItems = trackItems;
    }



    @Override
    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_mytrack_list_rv_item, parent, false);
        // Width and height are both (screenWidth - dp2px(20)) / 3; for example, a 1080px screen at
        // 3x density gives (1080 - 60) / 3 = 340px squares, and integer division drops any
        // remainder.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((GlobalInfoManager.getScreenWidth(context)-DensityUtil.dp2px(context, 20))/3, (GlobalInfoManager.getScreenWidth(context)-DensityUtil.dp2px(context, 20))/3);
        itemView.setLayoutParams(layoutParams);

        return new RvViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RvViewHolder holder, int position) {
        final TrackItem track = trackItems.get(position);

        // The image URL is the item's thumb followed by the cached size suffix.
        ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(track.getThumb(),getImageSuffix()).toString(), holder.iv);
        holder.tv_title.setText(track.getTitle());

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catid "6" marks an artwork. In select mode the activity's own launching intent
                // carries drawId and drawName back with RESULT_OK and the activity closes; this
                // branch casts context, so it needs an Activity.
                if (TextUtils.equals(track.getCatid(), "6")){ //画廊
                    if (isSelect){
                        Activity activity = (Activity) context;
                        Intent intent = activity.getIntent();
                        intent.putExtra("drawId", track.getId());
                        intent.putExtra("drawName", track.getTitle());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }else {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", track.getId());
                        context.startActivity(intent);
                    }
                } else if (TextUtils.equals(track.getCatid(), "61")){ //百科
                    Intent intent = new Intent(context, OpusDetailActivity2.class);
                    intent.putExtra("id", track.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackItems.size();
    }
    /**
     * Works out 95dp in pixels on first use; 0 means it has not been computed yet.
     */
    private int getImageSize(){
        if (imageSize == 0){
            imageSize = DensityUtil.dp2px(context, 95);
        }
        return imageSize;
    }

    /**
     * Built once and cached while non-empty; it puts the same pixel size in both the "h_" and "w"
     * parts, so 95dp at 3x density puts 285 in both places.
     */
    private String getImageSuffix(){
        if (TextUtils.isEmpty(image_url_suffix)){
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_", String.valueOf(getImageSize()),"w.png").toString();
        }
        return image_url_suffix;
    }


    class RvViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv;
        private TextView tv_title;
        RvViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
