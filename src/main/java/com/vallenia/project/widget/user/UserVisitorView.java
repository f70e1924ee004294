/*
 * Lists, for a profile, the interests its visitors share, one row per interest. setData removes
 * entries whose count is "0" and hands the rest, with the profile id, to the adapter. It shows the
 * view only if any entries remain and returns whether it did. Each row shows up to three visitor
 * avatars, a visitor count and the interest name in the accent colour, and opens a user list
 * filtered by that interest when tapped.
 */
package com.vallenia.project.widget.user;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.UserDetail;
import com.vallenia.project.bean.UserVisitor;
import com.vallenia.project.ui.user.UserListActivity;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.List;

public class UserVisitorView extends LinearLayout {
    private ListView lv;

    public UserVisitorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_visitor, this);

        lv = (ListView) findViewById(R.id.lv);

        setVisibility(GONE);
    }

    public boolean setData(final UserDetail detail) {
        // Returns false and stays hidden for a null detail, an empty interest list, or a list
        // where every count is "0".
        if (detail == null) {
            return false;
        }

        List<UserVisitor> interest = detail.getInterest();
        if (interest.size() == 0) {
            return false;
        } else {
            // Walks backwards so a removal does not shift entries not yet checked. For counts [2,
            // 0, 0] it removes index 2, then index 1, and keeps index 0. Entries are removed from
            // the list that getInterest returns.
            for (int i = interest.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(interest.get(i).getCount(), "0")) {
                    interest.remove(i);
                }
            }
            if (interest.size() > 0) {
                // The adapter receives the filtered list plus the profile id it needs for the row
                // click.
                lv.setAdapter(new ListAdapter(interest, detail.getUserid()));
                setVisibility(VISIBLE);
                return true;
            }
            return false;
        }
    }

    private class ListAdapter extends BaseAdapter {
        private List<UserVisitor> visitors;
        private LayoutInflater inflater;
        private String userid;

        public ListAdapter(List<UserVisitor> visitors, String userid) {
            this.inflater = LayoutInflater.from(getContext());
            this.visitors = visitors;
            this.userid = userid;
        }

        @Override
        public int getCount() {
            return visitors.size();
        }

        @Override
        public Object getItem(int position) {
            return visitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and its child lookups are stored in a Holder tag; a recycled
            // row reuses that holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.lvitem_user_visitor, null);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
                holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final UserVisitor uv = visitors.get(position);
            List<String> list = uv.getList();
            // A recycled row may still have avatars hidden from an earlier item
            holder.iv1.setVisibility(VISIBLE);
            holder.iv2.setVisibility(VISIBLE);
            holder.iv3.setVisibility(VISIBLE);
            // Sizes 0 to 3 each fill the first avatars in order and hide the rest. For two URLs,
            // iv1 and iv2 load and iv3 is hidden.
            if (list.size() == 0) {
                holder.iv1.setVisibility(GONE);
                holder.iv2.setVisibility(GONE);
                holder.iv3.setVisibility(GONE);
            } else if (list.size() == 1) {
                ImageLoadUtil.setUserHead(list.get(0), holder.iv1);
                holder.iv2.setVisibility(GONE);
                holder.iv3.setVisibility(GONE);
            } else if (list.size() == 2) {
                ImageLoadUtil.setUserHead(list.get(0), holder.iv1);
                ImageLoadUtil.setUserHead(list.get(1), holder.iv2);
                holder.iv3.setVisibility(GONE);
            } else if (list.size() == 3) {
                ImageLoadUtil.setUserHead(list.get(0), holder.iv1);
                ImageLoadUtil.setUserHead(list.get(1), holder.iv2);
                ImageLoadUtil.setUserHead(list.get(2), holder.iv3);
            }

            // The count must be a decimal integer string, or parseInt throws. "5" shows "等5人" and
            // "3" shows "3人".
            int count = Integer.parseInt(uv.getCount());
            if (count > 3) {
                holder.tv_count.setText(TextUtils.concat("等", uv.getCount(), "人"));
            } else {
                holder.tv_count.setText(TextUtils.concat(uv.getCount(), "人"));
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(TextUtils.concat("对 ", uv.getName(), " 感兴趣"));
            // The span starts at 2, just after "对 ", and runs for the name's length. For the name
            // "abc" it colours indices 2 to 5, which is exactly "abc".
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 2, 2 + uv.getName().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_name.setText(ssb);

            // Set on every bind so a recycled row opens the list for its current interest, not the
            // one it showed before.
            holder.ll_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    // The list screen gets the interest endpoint, this profile's id and the
                    // interest name.
                    intent.putExtra("title", TextUtils.concat("对", uv.getName(), "感兴趣的访客"));
                    intent.putExtra("url", "https://api.sample-studio.example/AndroidApi/friends.php?m=interest");
                    intent.putExtra("userid", userid);
                    intent.putExtra("interestName", uv.getName());
                    getContext().startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches one row's child views so getView skips findViewById on recycled rows.
         */
        class Holder {
            LinearLayout ll_content;
            ImageView iv1;
            ImageView iv2;
            ImageView iv3;
            TextView tv_count;
            TextView tv_name;
        }
    }
}
