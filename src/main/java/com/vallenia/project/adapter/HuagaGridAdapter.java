/*
 * Shows collections in a grid, and each card has a cover, name, owner nickname, intro and two
 * separate tap targets. Tapping the content area opens HuagaDetailActivity2 with the whole Huaga
 * object as extra "hg". Tapping the user area opens UserDetailActivity with the owner's user id as
 * "id". Both listeners are set in setData, so they capture the item currently bound.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.test.HuagaDetailActivity2;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/*
    画架列表适配器
*/
public class HuagaGridAdapter extends RecyclerArrayAdapter<Huaga> {

    private Context context;

    public HuagaGridAdapter(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HuagaItemViewHolder(parent);
    }

    private class HuagaItemViewHolder extends BaseViewHolder<Huaga> {

        private ImageView iv;
        private TextView tv_title, tv_nickname, tv_introduce;
        private LinearLayout ll_content, ll_user;

        HuagaItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_huaga_grid);

            // 封面
            iv = $(R.id.iv);
            // 标题
            tv_title = $(R.id.tv_title);
            // 用户昵称
            tv_nickname = $(R.id.tv_nickname);
            // 列表项
            ll_content = $(R.id.ll_content);
            // 用户
            ll_user = $(R.id.ll_user);
            // 简介
            tv_introduce = $(R.id.tv_introduce);
        }

        /**
         * Nothing is cleared first; every bind overwrites the cover, all three texts and both
         * listeners from hg.
         */
        @Override
        public void setData(final Huaga hg) {
            ImageLoadUtil.setImageWithWhiteBg(hg.getThumb(), iv);
            tv_title.setText(hg.getName());
            tv_nickname.setText(hg.getNickname());
            tv_introduce.setText(hg.getIntroduce());

            // 列表项点击事件
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到画架详情页
                    Intent intent = new Intent(context, HuagaDetailActivity2.class);
                    // Putting hg itself into the Intent compiles only because Huaga implements
                    // Serializable or Parcelable, and this call depends on that.
                    intent.putExtra("hg", hg);
                    context.startActivity(intent);
                }
            });

            // 用户事件
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到用户详情页
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    // The user screen gets only the owner's id, under the same "id" key that other
                    // adapters here use for item ids.
                    intent.putExtra("id", hg.getUserid());
                    context.startActivity(intent);
                }
            });

        }

    }

}
