/*
 * A section that previews up to three works for a drawing and offers links to the full list and to
 * the send-work screen. It starts hidden. setData reads the detail's copys_list and, when the list
 * is non-empty, fills the three fixed slots through addOpusList. Thumbnail URLs come from the
 * cached size getters via getImageSuffix. setData also sets the count text and swaps in listeners
 * that carry the drawing's id, then shows the section. Tapping a slot opens the work detail page
 * through OpusItemClickListener.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.ui.draw.DrawOpusListActivity;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.NetWorkUtil;

import java.util.List;

public class DrawOpusView extends LinearLayout {

    private FrameLayout fl1;
    private ImageView iv1;
    private TextView tv1;
    private FrameLayout fl2;
    private ImageView iv2;
    private TextView tv2;
    private FrameLayout fl3;
    private ImageView iv3;
    private TextView tv3;
    private TextView tv_num;
    private FrameLayout fl_send_opus;

    public DrawOpusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_opus, this);

        fl1 = (FrameLayout)findViewById(R.id.fl1);
        iv1 = (ImageView) findViewById(R.id.iv1);
        tv1 = (TextView) findViewById(R.id.tv1);
        fl2 = (FrameLayout)findViewById(R.id.fl2);
        iv2 = (ImageView) findViewById(R.id.iv2);
        tv2 = (TextView) findViewById(R.id.tv2);
        fl3 = (FrameLayout)findViewById(R.id.fl3);
        iv3 = (ImageView) findViewById(R.id.iv3);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv_num = (TextView) findViewById(R.id.tv_num);

        fl_send_opus = (FrameLayout) findViewById(R.id.fl_send_opus);

        // Until setData succeeds, the send button opens SendOpusActivity with no extras. The
        // listener set in setData later replaces this one.
        fl_send_opus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), SendOpusActivity.class));
            }
        });

        setVisibility(GONE);
    }

    /**
     * A null detail, or a null or empty copys_list, leaves the view hidden with the default send
     * listener in place. The listeners below keep the detail and read its fields at click time.
     */
    public void setData(final DrawDetail detail) {
        if (detail == null) return;

        List<DrawOpus> copys_list = detail.getCopys_list();
        if (copys_list != null && copys_list.size() > 0) {
            addOpusList(copys_list);

            // The count comes from detail.getCopys() with a fixed suffix string appended. It is
            // not taken from copys_list.size(), so it can show more works than the three
            // previewed.
            tv_num.setText(TextUtils.concat(detail.getCopys(), "个作品"));
            tv_num.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), DrawOpusListActivity.class);
                    intent.putExtra("id", detail.getId());
                    intent.putExtra("drawTitle", detail.getTitle());
                    getContext().startActivity(intent);
                }
            });
            fl_send_opus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), SendOpusActivity.class);
                    // The send screen now gets a "url" extra built by NetWorkUtil from the
                    // detail's fication id and its own id.
                    intent.putExtra("url", NetWorkUtil.getSendDrawOpusUrl(detail.getFicationid(), detail.getId()));
                    getContext().startActivity(intent);
                }
            });

            setVisibility(VISIBLE);
        }
    }

    /**
     * The slots are filled in order and nested, so slot 2 is touched only when slot 1 is, and slot
     * 3 only when slot 2 is. Entries past the third are ignored. Slots beyond the list size keep
     * whatever visibility the layout gives them.
     */
    private void addOpusList(List<DrawOpus> list) {
        if (list.size() > 0) {
            fl1.setVisibility(VISIBLE);
            // Each slot gets its own listener that holds that entry's id.
            fl1.setOnClickListener(new OpusItemClickListener(list.get(0).getId()));
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(list.get(0).getThumb(), getImageSuffix()).toString(), iv1);
            tv1.setText(list.get(0).getContent());

            if (list.size() > 1) {
                fl2.setVisibility(VISIBLE);
                fl2.setOnClickListener(new OpusItemClickListener(list.get(1).getId()));
                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(list.get(1).getThumb(), getImageSuffix()).toString(), iv2);
                tv2.setText(list.get(1).getContent());

                if (list.size() > 2) {
                    fl3.setVisibility(VISIBLE);
                    fl3.setOnClickListener(new OpusItemClickListener(list.get(2).getId()));
                    ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(list.get(2).getThumb(), getImageSuffix()).toString(), iv3);
                    tv3.setText(list.get(2).getContent());
                }
            }
        }

    }

    private int imageWidth;

    /**
     * Cached once it is non-zero. The width is a third of the screen after taking off 48dp: on a
     * 1080-pixel screen where dp2px(48) is 144, that gives (1080 - 144) / 3 = 312.
     */
    private int getImageWidth() {
        if (imageWidth == 0) {
            imageWidth = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48)) / 3;
        }
        return imageWidth;
    }

    private int imageHeight;

    private int getImageHeight() {
        if (imageHeight == 0) {
            imageHeight = DensityUtil.dp2px(getContext(), 120);
        }
        return imageHeight;
    }

    private String image_url_suffix;

    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageHeight()), "h_", String.valueOf(getImageWidth()), "w.png").toString();
        }
        return image_url_suffix;
    }

    /**
     * An inner (non-static) class, so it can call the enclosing view's getContext() to start the
     * activity.
     */
    class OpusItemClickListener implements OnClickListener {

        private String id;

        public OpusItemClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            // A null or empty id makes the tap a no-op, so no detail page opens without an id.
            if (TextUtils.isEmpty(id)) return;
            Intent i = new Intent(getContext(), OpusDetailActivity2.class);
            i.putExtra("id", id);
            getContext().startActivity(i);
        }
    }
}
