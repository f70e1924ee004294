/*
 * Supplies one page of an image carousel for the ConvenientBanner library. createView inflates the
 * page layout and keeps its ImageView in a field, and UpdateUI then loads that item's image URL
 * into it. Each holder instance therefore serves a single page view, and createView has to run
 * before UpdateUI.
 */
package com.vallenia.project.test;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.bean.BannerBean;
import com.vallenia.project.util.ImageLoadUtil;
import com.bigkoo.convenientbanner.holder.Holder;

public class AuthBannerHolderView implements Holder<BannerBean> {
    private ImageView iv;
    private Activity activity;

    public AuthBannerHolderView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View createView(Context context) {
        // The layout is inflated with the stored activity's inflater, not the passed context, and
        // with a null parent.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_myauth, null);
        iv = ((ImageView) view.findViewById(R.id.iv));
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerBean data) {
        // Draws into the ImageView kept by the last createView on this holder.
        ImageLoadUtil.setImageWithWhiteBg(data.getImages(), iv);
    }
}
