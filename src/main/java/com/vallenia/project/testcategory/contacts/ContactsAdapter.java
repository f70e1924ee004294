/*
 * Binds Master records into contact cards: avatar, nickname, a comma-joined group line, a badge
 * chosen by iscard, a horizontal inner list, a follow button and a tap target that opens the
 * user's detail page. OnCreateViewHolder returns a ContactsItemViewHolder for every view type, and
 * setData fills it each time a row is bound. Each bind builds a new ContactsItemAdapter for the
 * inner list. The follow button posts a follow request, and on success updates both the icon and
 * the Master object so later binds show the new state.
 */
package com.vallenia.project.testcategory.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Master;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsAdapter extends RecyclerArrayAdapter<Master> {

    /**
     * Kept for image loading, the inner adapters, network calls and starting activities from click
     * handlers.
     */
    private Context context;
    public ContactsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return new ContactsItemViewHolder(parent);
    }


    private class ContactsItemViewHolder extends BaseViewHolder<Master> {

        private RoundedImageView userheadIv;
        private TextView usernameTv,contentTv;
        private RoundedImageView followIv;
        private RecyclerView rv;
        private ImageView ivV;
        private LinearLayout ll_content;

        ContactsItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_contacts_item);
            userheadIv = (RoundedImageView) itemView.findViewById(R.id.iv_userhead);
            usernameTv = (TextView) itemView.findViewById(R.id.tv_username);
            contentTv = (TextView) itemView.findViewById(R.id.tv_content);
            followIv = (RoundedImageView) itemView.findViewById(R.id.iv_follow);
            rv = (RecyclerView) itemView.findViewById(R.id.rv_contacts_item);
            ivV = (ImageView)itemView.findViewById(R.id.iv_v);
            ll_content = (LinearLayout)itemView.findViewById(R.id.ll_content);
        }

        @Override
        public void setData(final Master data) {
            ImageLoadUtil.setUserHead(data.getPortrait(),userheadIv);
            usernameTv.setText(data.getNickname());
            // Holders are recycled, so the text is cleared first; otherwise a row with no groups
            // would show the previous row's groups.
            contentTv.setText("");
            // Groups are joined with commas and the trailing comma is dropped, for example
            // ["oil","ink"] builds "oil,ink," and shows "oil,ink".
            if (data.getGroups().size()>0){
                StringBuilder sb = new StringBuilder();
                for (String s:data.getGroups()){
                    sb.append(s)
                            .append(",");
                }

                // With at least one group the builder holds at least one comma, so removing the
                // last character never empties a non-empty join.
                if (sb.length()>0){
                    sb.deleteCharAt(sb.length()-1);
                    contentTv.setText(sb.toString());
                }
            }

            // "3" and "4" each show their own badge; any other value, null included since
            // TextUtils.equals handles null, hides the badge.
            if (TextUtils.equals(data.getIscard(),"3")){
                ivV.setImageResource(R.mipmap.ic_personal_member);
                ivV.setVisibility(View.VISIBLE);
            }else if (TextUtils.equals(data.getIscard(),"4")){
                ivV.setImageResource(R.mipmap.ic_mechanism_member);
                ivV.setVisibility(View.VISIBLE);
            }else{
                ivV.setVisibility(View.GONE);
            }
            final String tuserid = data.getUserid();
            // One span laid out horizontally puts the inner items in a single row that scrolls
            // sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(context,1,GridLayoutManager.HORIZONTAL,false);
            rv.setLayoutManager(layoutManager);
            // A fresh inner adapter per bind, given the row's user id as well as its list, so a
            // recycled row never keeps the previous contact's items.
            ContactsItemAdapter itemAdapter = new ContactsItemAdapter(context);
            itemAdapter.setList(tuserid,data.getList());
            rv.setAdapter(itemAdapter);
            // Keeps the inner horizontal list from taking part in the outer list's nested
            // scrolling.
            rv.setNestedScrollingEnabled(false);

            // The icon reflects the follow flag at bind time; the click handler reads the flag
            // again when tapped.
            final boolean isfollowFans = data.isfollow_fans();
            if (!isfollowFans){
                followIv.setImageResource(R.mipmap.ic_follow);
            }else{
                followIv.setImageResource(R.mipmap.ic_already_follow);
            }
            followIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the model's current flag rather than the captured one, so after a
                    // successful follow further taps do nothing; there is no unfollow path here.
                    if (!data.isfollow_fans()){
                        //加关注的接口
                        if (GlobalInfoManager.getUserInfo(context)!=null && !TextUtils.isEmpty(tuserid)){

                            RequestParams params=new RequestParams();
                            params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
                            params.put("tuserid",tuserid);

                            // Adds the token header before each post, so the follow request
                            // carries the current login.
                            AsyncHttpClientUtil.addAndroidTokenToHeader(context);
                            AsyncHttpClientUtil.post(context, "https://api.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(context,false,"") {
                                @Override
                                protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                                    followIv.setImageResource(R.mipmap.ic_already_follow);
                                    data.setIsfollow_fans(true);
                                }
                            });
                    }

                    }
                }
            });

           // Opens the user's detail page, passing the row's user id under the key "id".
           ll_content.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Intent intent = new Intent(context, UserDetailActivity.class);
                   intent.putExtra("id",tuserid);
                   context.startActivity(intent);
               }
           });
        }
    }
}
