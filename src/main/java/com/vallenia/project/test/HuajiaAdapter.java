/*
 * Binds a list of Huaga records to card rows and turns taps on a card into navigation.
 * RecyclerArrayAdapter asks OnCreateViewHolder for a holder per row, and each holder's setData
 * fills the thumbnail and three text fields. It then wires two tap areas: the content block opens
 * the detail screen with the whole record, and the user block opens the profile screen with the
 * record's user id. The adapter's Context is shared by every holder for inflating, measuring and
 * starting activities.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class HuajiaAdapter extends RecyclerArrayAdapter<Huaga> {
    private Context context;

    public HuajiaAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder, so this adapter shows a single row layout.
        return new HuagaItemViewHolder(parent);
    }

    private class HuagaItemViewHolder extends BaseViewHolder<Huaga> {
        private int imageWidth,imageHeight;
        private ImageView iv;
        private String image_url_suffix;
        private TextView tv_title,tv_nickname,tv_introduce;
        private LinearLayout ll_content,ll_user;
        HuagaItemViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.adapter_huajia);
            iv= (ImageView) $(R.id.iv);
            tv_title= (TextView) $(R.id.tv_title);
            tv_nickname= (TextView) $(R.id.tv_nickname);
            tv_introduce= (TextView) $(R.id.tv_introduce);
            ll_content= (LinearLayout) $(R.id.ll_content);
            ll_user= (LinearLayout) $(R.id.ll_user);
        }
        /**
         * Computed on the first call and cached per holder as the screen width minus 36dp; a
         * stored value of 0 means it has not been computed yet.
         */
        private int getImageWidth() {
            if (imageWidth == 0) {
                imageWidth = GlobalInfoManager.getScreenWidth(context)-DensityUtil.dp2px(context,36) ;
            }
            return imageWidth;
        }
        private int getImageHeight(){
            return imageHeight;
        }
        /**
         * Builds prefix + height + "h_" + width + "w.png" and keeps it once non-empty, so later
         * changes to width or height are not picked up by this holder.
         */
        private String getImageSuffix(){
            if(TextUtils.isEmpty(image_url_suffix)){
                image_url_suffix=TextUtils.concat("@1e_1c_0o_0l_",String.valueOf(getImageHeight()),"h_",String.valueOf(getImageWidth()),"w.png").toString();
            }
            return image_url_suffix;
        }
        @Override
        public void setData(final Huaga hg) {
            // The thumbnail is loaded onto a white background by the shared image loader.
            ImageLoadUtil.setImageWithWhiteBg(hg.getThumb(), iv);
            tv_title.setText(hg.getName());
            tv_nickname.setText(hg.getNickname());
            tv_introduce.setText(hg.getIntroduce());
            // Both listeners are replaced on every bind, so a recycled holder always navigates for
            // the record it currently shows; hg is final so the anonymous listeners can capture
            // it.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,HuagaDetailActivity2.class);
                    // The whole record travels under the key "hg", which putExtra accepts only
                    // because Huaga is Serializable or Parcelable.
                    intent.putExtra("hg",hg);
                    context.startActivity(intent);
                }
            });
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, UserDetailActivity.class);
                    // The profile screen is given just the user id, under the key "id".
                    intent.putExtra("id",hg.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }
}
