/*
 * Shows a profile's visitor interest groups as a list, each row with a group name, a visitor count
 * and up to three avatars. setData takes the interest list from a UserDetails2, hides the whole
 * block when the list is empty, and otherwise installs a new ListAdapter holding that list and the
 * profile's user id. Tapping a row opens UserListActivity for the visitors interested in that
 * group.
 */
package com.vallenia.project.testuser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.ui.user.UserListActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.scrollnest.ScrollNestListView;

import java.util.List;

public class UserVisitorView2 extends FrameLayout {

    private LinearLayout ll_content;

    public UserVisitorView2(Context context) {
        super(context);
        init(context);
    }

    public UserVisitorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ScrollNestListView lv;

    /**
     * Inflates layout_user_visitor2 and caches the list and its container, both of which setData
     * needs; the list is made non-focusable.
     */
    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_user_visitor2, this);
        lv = (ScrollNestListView) rootView.findViewById(R.id.lv);
         ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);

        lv.setFocusable(false);
    }

    public void setData(UserDetails2 details){
        List<UserDetails2.InterestBean> interest = details.getInterest();


        // An empty list hides the container; every non-empty call builds a fresh adapter.
        if(interest.size()==0){
            ll_content.setVisibility(View.GONE);
        }else{
            ll_content.setVisibility(View.VISIBLE);
            lv.setAdapter(new ListAdapter(interest,details.getUserid()));
        }
    }


    /**
     * Rows map one to one onto the interest list, and getItemId returns the position itself.
     */
    private class ListAdapter extends BaseAdapter{
        private List<UserDetails2.InterestBean> visitors;

        private LayoutInflater inflater;
        private String userid;

        public ListAdapter(List<UserDetails2.InterestBean> visitors, String userid) {
            this.userid = userid;
            this.visitors = visitors;

            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return visitors.size();
        }

        @Override
        public Object getItem(int i) {
            return visitors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // The first inflate caches the child views in a Holder stored as the row's tag, and
            // recycled rows reuse it.
            Holder holder=null;
            if(convertView==null){
                holder=new Holder();
                convertView=inflater.inflate(R.layout.lvitem_user_visitor2,null);
                holder.iv1= (ImageView) convertView.findViewById(R.id.iv1);
                holder.iv2= (ImageView) convertView.findViewById(R.id.iv2);
                holder.iv3= (ImageView) convertView.findViewById(R.id.iv3);
                holder.tv_count= (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
                holder.ll_content= (RelativeLayout) convertView.findViewById(R.id.ll_content);
                convertView.setTag(holder);
            }else{
                holder= (Holder) convertView.getTag();
            }

            final UserDetails2.InterestBean bean = visitors.get(position);
            int count = bean.getCount();
            holder.tv_name.setText(bean.getName());
            holder.tv_count.setText(count+"");
            List<String> list = bean.getList();

            // The count picks the avatars: above 3, iv1 shows a more icon while iv2 and iv3 show
            // the second and first URLs, e.g. count 5 with URLs a, b gives more, b, a. A count of
            // 1 to 3 fills slots in list order and hides the rest, and 0 or less hides all. Each
            // branch reads as many URLs as it shows, so the list must hold at least that many.
            if (count>3){
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv2.setVisibility(View.VISIBLE);
                holder.iv3.setVisibility(View.VISIBLE);
                holder.iv1.setImageResource(R.mipmap.ic_more);
                ImageLoadUtil.setImageWithWhiteBg(list.get(1),holder.iv2);
                ImageLoadUtil.setImageWithWhiteBg(list.get(0),holder.iv3);
            }else if(count==3){
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv2.setVisibility(View.VISIBLE);
                holder.iv3.setVisibility(View.VISIBLE);
                ImageLoadUtil.setImageWithWhiteBg(list.get(0),holder.iv1);
                ImageLoadUtil.setImageWithWhiteBg(list.get(1),holder.iv2);
                ImageLoadUtil.setImageWithWhiteBg(list.get(2),holder.iv3);
            }else if(count==2){
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv2.setVisibility(View.VISIBLE);
                holder.iv3.setVisibility(View.GONE);
                ImageLoadUtil.setImageWithWhiteBg(list.get(0),holder.iv1);
                ImageLoadUtil.setImageWithWhiteBg(list.get(1),holder.iv2);
            }else if(count==1){
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv2.setVisibility(View.GONE);
                holder.iv3.setVisibility(View.GONE);
                ImageLoadUtil.setImageWithWhiteBg(list.get(0),holder.iv1);
            }else{
                holder.iv1.setVisibility(View.GONE);
                holder.iv2.setVisibility(View.GONE);
                holder.iv3.setVisibility(View.GONE);
            }
            // A new listener is set on every bind. Its extras are a title built around the
            // interest name, the interest endpoint URL, the profile's user id and the interest
            // name.
            holder.ll_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getContext(),UserListActivity.class);
                    intent.putExtra("title", TextUtils.concat("对",visitors.get(position).getName(),"感兴趣的访客"));
                    intent.putExtra("url","https://api.service.example/AndroidApi/friends.php?m=interest");
                    intent.putExtra("userid",userid);
                    intent.putExtra("interestName",visitors.get(position).getName());
                    getContext().startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the three avatar slots, the two texts and the tappable row container of one list
         * item.
         */
        class Holder{
            ImageView iv1,iv2,iv3;
            TextView tv_count,tv_name;
            RelativeLayout ll_content;
        }
    }
}
