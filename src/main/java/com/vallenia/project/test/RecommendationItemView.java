/*
 * Shows one recommended product as an image and a name, and opens GoodDetailActivity for it when
 * tapped. Both constructors inflate the same layout, so the view can be built from code or from
 * XML. setData binds the bean and attaches the click.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.CommodityRecoBean;
import com.vallenia.project.ui.shop.GoodDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class RecommendationItemView extends FrameLayout {
    private ImageView iv;
    private TextView     tv_title;
    private RelativeLayout recommitem_layout;
    private Context context;

    public RecommendationItemView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public RecommendationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void  init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommendation_item, this);
        iv = (ImageView) findViewById(R.id.iv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recommitem_layout = (RelativeLayout) findViewById(R.id.recommitem_layout);
    }

    public void setData(final CommodityRecoBean commodityRecoBean) {
        // A null bean leaves the previous image, title and click target in place.
        if (commodityRecoBean == null) {
            return;
        }
        ImageLoadUtil.setImageWithWhiteBg(commodityRecoBean.getPhoto(), iv);
        tv_title.setText(commodityRecoBean.getName());
        recommitem_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               //点击跳转商品详情
               Intent intent = new Intent(context, GoodDetailActivity.class);
               // The detail screen receives a full page address built from the product's goods id,
               // not the id alone.
               intent.putExtra("url","https://staging-shop.example/mall/detail?id="+commodityRecoBean.getGoodsId());
               context.startActivity(intent);
            }
        });
    }

}
