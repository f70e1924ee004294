/*
 * Shows a user's short profile introduction: an optional image, a text, and a link to the full
 * introduction page. setData leaves the widget hidden and returns false when both the text and the
 * image URL are empty. Otherwise it fills in what exists, sets the link to open WebViewActivity
 * and makes the widget visible.
 */
package com.vallenia.project.widget.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.UserDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.NetWorkUtil;

public class UserIntroView extends LinearLayout {
    private ImageView iv;
    private TextView tv, tv_more;

    private String image_url_suffix;

    public UserIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_user_intro, this);
        iv = (ImageView)findViewById(R.id.iv);
        tv = (TextView)findViewById(R.id.tv);
        tv_more = (TextView)findViewById(R.id.tv_more);

        setVisibility(GONE);
    }

    public boolean setData(final UserDetail detail){
        if(detail == null)
            return false;

        // A detail with neither text nor image returns false here, so the widget stays GONE from
        // init.
        if(TextUtils.isEmpty(detail.getResume()) &&
                TextUtils.isEmpty(detail.getResume_thumb())){
            return false;
        }

        // The image loads only when a URL is present; a text-only intro leaves iv as inflated.
        if(!TextUtils.isEmpty(detail.getResume_thumb())){
            ImageLoadUtil.setIntroImage(detail.getResume_thumb(), iv);
        }

        // An image-only intro still gets a caption, the fixed text 如图, so the text view is never
        // left empty.
        if(TextUtils.isEmpty(detail.getResume())){
            tv.setText("如图");
        }else {
            tv.setText(detail.getResume());
        }
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", TextUtils.concat(detail.getNickname(), "的个人简介"));
                // The page URL comes from NetWorkUtil for this user's id, and the title uses the
                // nickname. Both are read from the captured detail at tap time.
                intent.putExtra("url", NetWorkUtil.getUserIntroWebUrl(detail.getUserid()));
                getContext().startActivity(intent);
            }
        });

        setVisibility(VISIBLE);
        return true;
    }

    private String getImageSuffix(){
        if(TextUtils.isEmpty(image_url_suffix)){

            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(DensityUtil.dp2px(getContext(), 120f)), "h_",
                    String.valueOf(getImageWidth()), "w.png").toString();
        }

        return image_url_suffix;
    }

    private int getImageWidth(){
        double width = GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 32f);
        return (int)(width * 0.8);
    }
}
