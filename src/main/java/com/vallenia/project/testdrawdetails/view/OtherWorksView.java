/*
 * Shows how many copies were uploaded for a drawing, with up to three thumbnails, a more button
 * and an upload button. setData parses the count from getCopys and reveals one thumbnail for each
 * of the first three copies. Each thumbnail opens OpusDetailActivity2 with that copy's id, user
 * id, content and thumb. When the count is above three, the more button opens the author's work
 * list. The thumbnails read copys_list by index, so the count and the list are expected to match.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.DrawOpus;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testpersonalcenter.UserOpusListActivity2;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.util.ImageLoaderRecyUtil;
import com.vallenia.project.util.NetWorkUtil;

import java.util.List;

/**
 * 其他作品
 */

public class OtherWorksView extends FrameLayout {
    private ImageView iv1, iv2, iv3, iv_more, iv_upload;
    private TextView tv_num;
    private LinearLayout ll_content;
    private LinearLayout layout;

    /**
     * Kept for starting activities from the click listeners.
     */
    private Context context;

    public OtherWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_other_works, this);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);


        tv_num = (TextView) findViewById(R.id.tv_works_num);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        layout = (LinearLayout) findViewById(R.id.layout);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        
    }

    /**
     * The detail and copys_list are final so the click listeners can read them at tap time.
     */
    public void setData(final DrawDetail detail, ImageLoaderRecyUtil imageLoaderRecyUtil) {
        final List<DrawOpus> copys_list = detail.getCopys_list();

        // getCopys must hold a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise, including on null.
        int uploadNum = Integer.parseInt(detail.getCopys());
        // Appending an empty string turns the int into text, so setText(CharSequence) is called
        // instead of the overload that treats an int as a resource id.
        tv_num.setText(uploadNum + "");
        // 已经上传过作品
        if (uploadNum > 0) {
            ll_content.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.VISIBLE);
            imageLoaderRecyUtil.setImageWithWhiteBg(copys_list.get(0).getThumb(), iv1);
            iv1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OpusDetailActivity2.class);
                    intent.putExtra("id", copys_list.get(0).getId());
                    intent.putExtra("userid", copys_list.get(0).getUserid());
                    intent.putExtra("content", copys_list.get(0).getContent());
                    intent.putExtra("thumb", copys_list.get(0).getThumb());
                    context.startActivity(intent);

                }
            });
            // The checks are nested. A count of 2 reveals iv1 and iv2 and leaves iv3 as the layout
            // set it. Each thumbnail reads the matching index of copys_list.
            if (uploadNum > 1) {
                iv2.setVisibility(View.VISIBLE);
                imageLoaderRecyUtil.setImageWithWhiteBg(copys_list.get(1).getThumb(), iv2);
                iv2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OpusDetailActivity2.class);
                        intent.putExtra("id", copys_list.get(1).getId());
                        intent.putExtra("userid", copys_list.get(1).getUserid());
                        intent.putExtra("content", copys_list.get(1).getContent());
                        intent.putExtra("thumb", copys_list.get(1).getThumb());
                        context.startActivity(intent);

                    }
                });
                if (uploadNum > 2) {
                    iv3.setVisibility(View.VISIBLE);
                    imageLoaderRecyUtil.setImageWithWhiteBg(copys_list.get(2).getThumb(), iv3);
                    iv3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OpusDetailActivity2.class);
                            intent.putExtra("id", copys_list.get(2).getId());
                            intent.putExtra("userid", copys_list.get(2).getUserid());
                            intent.putExtra("content", copys_list.get(2).getContent());
                            intent.putExtra("thumb", copys_list.get(2).getThumb());
                            context.startActivity(intent);

                        }
                    });
                }
            }

            // This check sits outside the nested ones and needs a count of 4 or more. A count of
            // exactly 3 shows three thumbnails and no more button.
            if (uploadNum > 3) {
                iv_more.setVisibility(View.VISIBLE);
                iv_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserOpusListActivity2.class);
                        intent.putExtra("userid", detail.getUserid());
                        intent.putExtra("username", detail.getNickname());
                        getContext().startActivity(intent);
                    }
                });

            }

        } else {
            // A count of zero or less hides the content area. The thumbnails and the more button
            // become INVISIBLE, so they still keep their space in the layout.
            ll_content.setVisibility(View.GONE);
            iv_more.setVisibility(View.INVISIBLE);
            iv1.setVisibility(View.INVISIBLE);
            iv2.setVisibility(View.INVISIBLE);
            iv3.setVisibility(View.INVISIBLE);
        }

        // Attached on every path, so the upload button opens SendOpusActivity whether or not any
        // copies exist. The URL is built from getFicationid and getId.
        iv_upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SendOpusActivity.class);
                intent.putExtra("url",
                        NetWorkUtil.getSendDrawOpusUrl(detail.getFicationid(), detail.getId()));
                context.startActivity(intent);
            }
        });

    }

}
