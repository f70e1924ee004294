/*
 * Lists up to five users recently visited by the profile user, with a link to the complete list.
 * setData hands the visit list to a private BaseAdapter on the ListView and shows the widget. The
 * adapter caps its row count at five and reuses row views through a Holder kept in each view's
 * tag. Each row shows an avatar, nickname, a badge chosen from the card code, joined group names,
 * and a follow control that is hidden on the signed-in user's own row. Follow changes are written
 * back into the UserScan item, so later rebinding shows them.
 */
package com.vallenia.project.widget.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.vallenia.project.bean.UserScan;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.user.UserListActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.AttentionView;

import java.util.List;

public class UserScanView extends LinearLayout {
    private ListView lv;

    public UserScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_user_scan, this);
        lv = (ListView)findViewById(R.id.lv);

        setVisibility(GONE);
    }

    /**
     * Shows the widget and returns true only for a non-empty visit list; getVisit_all_list() is
     * expected to be non-null. Each call sets a new adapter.
     */
    public boolean setData(final UserDetail detail){
        if(detail == null)
            return false;

        final List<UserScan> scans = detail.getVisit_all_list();

        if(scans.size() > 0){

            ListAdapter listAdapter = new ListAdapter(scans);
            lv.setAdapter(listAdapter);

            // The more link opens UserListActivity with the visit_list endpoint, a title built
            // from the nickname, and the profile user's id.
            findViewById(R.id.tv_more_scan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    intent.putExtra("title", TextUtils.concat(detail.getNickname(), "最近访问了他们"));
                    intent.putExtra("userid", detail.getUserid());
                    intent.putExtra("url", "https://api.service.example/AndroidApi/other.php?m=visit_list");
                    getContext().startActivity(intent);
                }
            });

            setVisibility(VISIBLE);

            return true;
        }else
            return false;
    }

    private class ListAdapter extends BaseAdapter{

        private List<UserScan> scans;

        private LayoutInflater inflater;

        public ListAdapter(List<UserScan> scans){
            this.scans = scans;
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Caps the list at 5 rows whatever the data holds: 3 items show 3 rows, 12 items show
            // 5. The ListView asks getView only for positions below this count, so rows past the
            // fifth are never read.
            return scans.size() <= 5 ? scans.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return scans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Holder holder;

            // A new row inflates the item layout and stores its Holder in the tag. A recycled row
            // reuses that Holder, so every field below must be set on each call to replace the
            // previous user's state.
            if(convertView == null){
                holder = new Holder();
                convertView = inflater.inflate(R.layout.lvitem_user_scan, null);

                holder.iv_userhead = (ImageView)convertView.findViewById(R.id.iv_userhead);
                holder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
                holder.iv_v = (ImageView)convertView.findViewById(R.id.iv_v);
                holder.tv_category = (TextView)convertView.findViewById(R.id.tv_category);
                holder.av = (AttentionView)convertView.findViewById(R.id.av);

                convertView.setTag(holder);

            }else {
                holder = (Holder) convertView.getTag();
            }

            final UserScan us = scans.get(position);

            ImageLoadUtil.setUserHead(us.getPortrait(), holder.iv_userhead);

            holder.tv_nickname.setText(us.getNickname());

            // Card code "3" shows the personal member badge and "4" the institution badge. Any
            // other value, null included, hides the badge so a recycled row does not keep an old
            // one.
            if(TextUtils.equals(us.getIscard(), "3")){
                holder.iv_v.setImageResource(R.mipmap.ic_personal_member);
                holder.iv_v.setVisibility(VISIBLE);
            }else if(TextUtils.equals(us.getIscard(), "4")){
                holder.iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                holder.iv_v.setVisibility(VISIBLE);
            }else{
                holder.iv_v.setVisibility(GONE);
            }

            // Cleared first because a recycled row may still show another user's groups. Groups
            // are joined with commas, so ["a", "b"] becomes "a,b"; getGroups() must be non-null.
            holder.tv_category.setText("");
            if(us.getGroups().size() > 0){
                StringBuilder sb = new StringBuilder();
                for(String s : us.getGroups()){
                    sb.append(s);
                    sb.append(",");
                }
                if(sb.length() > 0){
                    sb.deleteCharAt(sb.length() - 1);
                    holder.tv_category.setText(sb.toString());
                }
            }

            // Hides the follow control on the row whose user id matches the signed-in user. When
            // getUserInfo returns null, every row gets the control.
            if(GlobalInfoManager.getUserInfo(getContext()) != null &&
                    TextUtils.equals(GlobalInfoManager.getUserInfo(getContext()).getUserid(), us.getUserid())){
                holder.av.setVisibility(GONE);
            }else {
                holder.av.setVisibility(VISIBLE);
                holder.av.setData(us.isfollow_fans(), us.getUserid(), new AttentionView.ClickListener() {
                    @Override
                    public void onClick(boolean result) {
                        // Stores the new follow state in the item itself, so a row scrolled out
                        // and back binds the updated value rather than the earlier one.
                        us.setIsfollow_fans(result);
                    }
                });
            }

            // Tapping the avatar opens UserDetailActivity for the user shown in that row.
            holder.iv_userhead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserDetailActivity.class);
                    intent.putExtra("id", us.getUserid());
                    getContext().startActivity(intent);
                }
            });

            return convertView;

        }

        class Holder{
            ImageView iv_userhead, iv_v;
            TextView tv_nickname, tv_category;
            AttentionView av;
        }
    }
}
