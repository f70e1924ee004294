/*
 * Shows MaterialOpus items as square image cells sized to half the screen width, and opens
 * OpusDetailActivity2 with the item's id when a cell is tapped. The adapter only creates holders.
 * Each holder works out its size once, on its first bind, then reuses the cached layout params and
 * URL suffix for every item it binds later. The cell size therefore follows the screen width read
 * at that first bind.
 */
package com.vallenia.project.testknowledge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.MaterialOpus;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class WorksItemAdapter extends RecyclerArrayAdapter<MaterialOpus> {
    /**
     * Kept so the click handlers in the holders can start the detail screen.
     */
    private Context context;

    public WorksItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialOpusItemViewHolder(parent);
    }

    private class MaterialOpusItemViewHolder extends BaseViewHolder<MaterialOpus>{
        /**
         * Created by generateLayoutParams on first use; this one instance is applied on every
         * later bind of the holder.
         */
        FrameLayout.LayoutParams lp = null;
        private int imageWidth;
        private int imageHeight;
        private String image_url_suffix;
        private FrameLayout fl_content;
        private ImageView iv;
        private TextView tv;

        MaterialOpusItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_works_item);
            fl_content = $(R.id.fl_content);
            iv = $(R.id.iv);
            tv = $(R.id.tv);
        }

        @Override
        public void setData(final MaterialOpus materialOpus) {
            // Hidden on every bind; the content text set below still goes into the view but stays
            // out of sight.
            tv.setVisibility(View.GONE);
            fl_content.setLayoutParams(generateLayoutParams());
            // The image URL is the item's images value with the size suffix appended; on a
            // 1080px-wide screen both sides are 540, so the suffix ends in "540h_540w.png".
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(materialOpus.getImages(),getImageSuffix()).toString(),iv);
            tv.setText(materialOpus.getContent());
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,OpusDetailActivity2.class);
                    // The detail screen gets the item's id under the "id" extra.
                    intent.putExtra("id",materialOpus.getId());
                    context.startActivity(intent);
                }
            });
        }

        private FrameLayout.LayoutParams generateLayoutParams(){
            if (lp!=null) return lp;
            lp = new FrameLayout.LayoutParams(getImageWidth(),getImageHeight());
            return lp;
        }

        private String getImageSuffix() {
            // Built on the first call from the cached height and width, with height written before
            // width.
            if (TextUtils.isEmpty(image_url_suffix)){
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",String.valueOf(getImageHeight()),"h_",String.valueOf(getImageWidth()),"w.png").toString();
            }
            return image_url_suffix;
        }

        private int getImageWidth(){
            // Zero means not yet computed; integer division gives half the screen width, so 1081
            // gives 540.
            if (imageWidth==0){
                imageWidth = (GlobalInfoManager.getScreenWidth(context))/2;
            }
            return imageWidth;
        }

        private int getImageHeight(){
            if (imageHeight==0){
                // Height copies width, which keeps every cell square.
                imageHeight = getImageWidth();
            }
            return imageHeight;
        }
    }
}
