/*
 * Shows up to two favorite albums (Huaga) taken from a draw's favorites list. Each album gets a
 * thumbnail, a name, a count and the owner's nickname, plus a "more" link when the list holds more
 * than two. setData does all the binding in one pass: it uses the caller's image loader for
 * thumbnails and attaches click listeners. Those listeners open either the album detail screen,
 * the owner's user page or a full list screen. A list of one entry hides the second slot, and an
 * empty list hides the whole container.
 */
package com.vallenia.project.testdrawdetails.view;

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
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.test.HuagaDetailActivity2;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.draw.DrawHuagaListActivity;
import com.vallenia.project.ui.huaga.HuagaListActivity;
import com.vallenia.project.util.ImageLoaderRecyUtil;

import java.util.List;

public class DrawHuagaView2 extends FrameLayout {
    private ImageView iv;
    private ImageView iv2;
    private TextView tv_title;
    private TextView tv_title2;
    private TextView tv_draw_num;
    private TextView tv_draw_num2;
    private TextView tv_nickname;
    private TextView tv_nickname2;
    private TextView tv_more;
    private LinearLayout ll_content;
    private LinearLayout ll_content2;
    private LinearLayout ll_container;

    public DrawHuagaView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_huaga2,this);
        iv = ((ImageView) findViewById(R.id.iv));
        iv2 = ((ImageView) findViewById(R.id.iv2));
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title2 = ((TextView) findViewById(R.id.tv_title2));
        tv_draw_num = ((TextView) findViewById(R.id.tv_draw_num));
        tv_draw_num2 = ((TextView) findViewById(R.id.tv_draw_num2));
        tv_nickname = ((TextView) findViewById(R.id.tv_nickname));
        tv_nickname2 = ((TextView) findViewById(R.id.tv_nickname2));
        ll_content = ((LinearLayout) findViewById(R.id.ll_content));
        ll_content2 = ((LinearLayout) findViewById(R.id.ll_content2));
        tv_more = ((TextView) findViewById(R.id.tv_more));
        ll_container = ((LinearLayout) findViewById(R.id.ll_container));
    }

    /**
     * Returns early on a null detail, but the favorites list must be non-null because its size is
     * read directly. Thumbnails are loaded through the ImageLoaderRecyUtil passed in by the
     * caller.
     */
    public void setData(final DrawDetail detail, ImageLoaderRecyUtil imageLoaderRecyUtil) {
        if (detail == null) {
            return;
        }
        final List<Huaga> favorites_list = detail.getFavorites_list();

        // The "more" link appears only with three or more favorites, since two are already shown
        // inline: a size of 2 hides it, a size of 3 shows it.
        if (favorites_list.size()>2) {
            tv_more.setVisibility(VISIBLE);
            tv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id "-000001" opens HuagaListActivity with no extras; any other id opens
                    // DrawHuagaListActivity and passes along this draw's id and title.
                    if (TextUtils.equals(detail.getId(), "-000001")) {
                        getContext().startActivity(new Intent(getContext(), HuagaListActivity.class));
                    }else {
                        Intent intent = new Intent(getContext(), DrawHuagaListActivity.class);
                        intent.putExtra("id",detail.getId());
                        intent.putExtra("drawTitle",detail.getTitle());
                        getContext().startActivity(intent);
                    }
                }
            });
        }else {
            tv_more.setVisibility(GONE);
        }



        // Any non-empty list makes the container and the first slot visible, and the first slot is
        // bound from index 0.
        if (favorites_list.size() > 0) {
            ll_container.setVisibility(VISIBLE);
            ll_content.setVisibility(VISIBLE);
            final Huaga huaga = favorites_list.get(0);
            imageLoaderRecyUtil.setImageWithWhiteBg(huaga.getThumb(),iv);

            tv_title.setText(huaga.getName());
            // The count is the album's number followed by the 篇画谱 suffix; for example, 5 becomes
            // "5篇画谱".
            tv_draw_num.setText(huaga.getNumber()+"篇画谱");
            tv_nickname.setText(huaga.getNickname());

            // The nickname has its own listener, which opens the owner's user page by userid. A
            // tap on the rest of the slot opens the album instead.
            tv_nickname.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserDetailActivity.class);
                    intent.putExtra("id",huaga.getUserid());
                    getContext().startActivity(intent);
                }
            });

            ll_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), HuagaDetailActivity2.class);
                    // The Huaga object itself is passed as the "hg" extra, so Huaga has to be
                    // Serializable or Parcelable for this putExtra to compile.
                    intent.putExtra("hg",huaga);
                    getContext().startActivity(intent);
                }
            });


            // The second slot is bound from index 1 only when at least two favorites exist; with
            // exactly one it is hidden.
            if (favorites_list.size() > 1) {
                ll_content2.setVisibility(VISIBLE);
                final Huaga huaga1 = favorites_list.get(1);
                imageLoaderRecyUtil.setImageWithWhiteBg(huaga1.getThumb(),iv2);

                tv_title2.setText(huaga1.getName());
                tv_draw_num2.setText(huaga1.getNumber()+"篇画谱");
                tv_nickname2.setText(huaga1.getNickname());


                tv_nickname2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserDetailActivity.class);
                        intent.putExtra("id",huaga1.getUserid());
                        getContext().startActivity(intent);
                    }
                });

                ll_content2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), HuagaDetailActivity2.class);
                        intent.putExtra("hg",huaga1);
                        getContext().startActivity(intent);
                    }
                });
            }else {
                ll_content2.setVisibility(GONE);
            }
        }else {
            // An empty list hides both slots and the container.
            ll_content.setVisibility(GONE);
            ll_content2.setVisibility(GONE);
            ll_container.setVisibility(GONE);
        }
    }
}
