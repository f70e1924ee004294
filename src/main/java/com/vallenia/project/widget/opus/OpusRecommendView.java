/*
 * Shows an opus's recommended paintings as a horizontal RecyclerView of cards. setData flattens
 * the detail's nested recommendation groups into the list the inner adapter reads, notifies the
 * adapter and reveals the view. The card size and margins are computed once in init from the
 * screen width. They reach every card through one shared LayoutParams. Each bound card loads a
 * thumbnail with a cached size suffix and opens DrawDetailActivity with the painting id on tap.
 */
package com.vallenia.project.widget.opus;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.bean.OpusRecommend;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *   推荐
 */

public class OpusRecommendView extends FrameLayout {

    private RecyclerView rv;

    /**
     * Holds the nested groups from the most recent non-null detail.
     */
    private List<List<OpusRecommend>> list_recommends ;
    /**
     * Holds the flattened recommendations the adapter reads. setData replaces its contents.
     */
    private List<OpusRecommend> recommends = new ArrayList<>();
    private RecommendAdapter adapter;
    private LayoutParams cardLp;

    public OpusRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_opus_recommend , this);
        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager lm = new LinearLayoutManager(getContext() , LinearLayoutManager.HORIZONTAL , false);
        rv.setLayoutManager(lm);
        adapter = new RecommendAdapter();
        rv.setAdapter(adapter);
        setVisibility(GONE);

        /*
            1、屏幕宽
            2、每个item宽 = 屏幕宽 - 120
            3、cardView宽 = 每个item宽 - 16
         */
        int w = GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext() , 120);
        // Example at 3 px per dp on a 1080px screen: item width 1080 - 360 = 720, card width 720 -
        // 48 = 672.
        int cardW = w - DensityUtil.dp2px(getContext() , 16);

        int margins = DensityUtil.dp2px(getContext() , 14);
        // The left margin is 14dp and the other three are 16dp - 14dp = 2dp, which is 42 and 6
        // pixels at 3 px per dp.
        int cardMargins = DensityUtil.dp2px(getContext() , 16) - margins;

        cardLp = new LayoutParams(cardW , LayoutParams.WRAP_CONTENT);
        cardLp.setMargins(margins, cardMargins , cardMargins , cardMargins);
    }

    public void setData(final OpusDetail detail){
        if (null == detail) return;
        list_recommends = detail.getRecommend();
        // With no groups the method returns before touching the list, so the earlier content and
        // visibility remain.
        if (null == list_recommends || list_recommends.size() == 0) return;
        List<OpusRecommend> tmp = new ArrayList<>();
        for (List<OpusRecommend> list_item : list_recommends){
            tmp.addAll(list_item);
        }
        // Groups that are all empty also leave the previous list in place. Only a non-empty result
        // replaces the list and refreshes the adapter.
        if (tmp.size() > 0) {
            recommends.clear();
            recommends.addAll(tmp);
            adapter.notifyDataSetChanged();
            setVisibility(VISIBLE);
        }
    }

    /*
      recyclerView Adapter
     */
    class  RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendHolder>{

        @Override
        public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the root's XML layout attributes are not applied.
            // The card's size comes from cardLp, set in the holder.
            return new RecommendHolder(LayoutInflater.from(getContext()).inflate(R.layout.rvitem_opus_recommend , null));
        }

        @Override
        public void onBindViewHolder(RecommendHolder holder, int position) {
            final OpusRecommend draw = recommends.get(position);
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(draw.getThumb() , getImageSuffix()).toString() , holder.iv);
            holder.tv_title.setText(draw.getTitle());
            holder.tv_intro.setText(draw.getIntroduce());
            // The listener is replaced on each bind, so a recycled card opens the painting now at
            // its position.
            holder.cv_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext() , DrawDetailActivity.class);
                    intent.putExtra("id" , draw.getId());
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return recommends.size();
        }

        class RecommendHolder extends RecyclerView.ViewHolder{

            private CardView cv_content ;
            private ImageView iv ;
            private TextView tv_title , tv_intro;

            RecommendHolder(View itemView) {
                super(itemView);
                cv_content = (CardView) itemView.findViewById(R.id.cv_content);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_intro = (TextView) itemView.findViewById(R.id.tv_intro);
                // Every holder gets the same cardLp instance, so all cards share one width and one
                // set of margins.
                cv_content.setLayoutParams(cardLp);
            }
        }


        /*

            imageWidth
        */
        private int imageWidth , imageHeight;
        /**
         * Zero means not yet computed, as with the height below, so each size is computed on first
         * use and reused.
         */
        private int getImageWidth(){
            if (imageWidth == 0){
                // Screen width minus 136dp equals the card width from init (120dp + 16dp), so
                // thumbnails are requested at card width, for example 672 in both on a 1080px
                // screen at 3 px per dp.
                imageWidth = GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext() ,68 + 68);
            }
            return imageWidth;
        }

        private int getImageHeight(){
            if (imageHeight == 0){
                imageHeight = DensityUtil.dp2px(getContext() , 160);
            }
            return imageHeight;
        }

        private String image_url_suffix;
        /**
         * Built once per adapter and reused for every item, so all thumbnails request the same
         * size, for example ending in "480h_672w.png".
         */
        private String getImageSuffix(){
            if (TextUtils.isEmpty(image_url_suffix)){
                image_url_suffix = TextUtils.concat("@" , "1e_" , "1c_" ,
                        "0o_" , "0l_" ,
                        String.valueOf(getImageHeight()) , "h_" , String.valueOf(getImageWidth()) ,"w.png").toString();
            }
            return image_url_suffix;
        }
    }


}
