/*
 * Renders the header of a user profile from a UserDetails2: name, member badge, collapsible
 * introduction, four counters, a row of likers and a chat entry. Callers inflate the view, can
 * register an OnUserTopViewClickListener at any time before a chat tap, then call setData, which
 * sizes the liker overflow slot through initCount, binds text and buttons through initData, and
 * then wires the like row and chat. Like and follow taps first look up the logged-in user through
 * GlobalInfoManager and open LoginActivity if there is none. Otherwise they flip the flag stored
 * in the UserDetails2, update icons and the shared liker list in place, and then call the server
 * (like) or AttentionUtils (follow).
 */
package com.vallenia.project.testuser;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testfollow.AttentionUtils;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTopView2 extends FrameLayout {

    private TextView tv_nickname;
    private TextView tv_characte;
    private TextView tv_introduce;
    private ImageView iv_top;
    private ImageView iv_userhead;
    private ImageView iv_follow_add;
    private TextView tv_fans_num;
    private TextView tv_attention_num;

    private TextView tv_interview_num;

    private TextView tv_visit_num;

    /**
     * Follow state currently shown on iv_follow_add; initData sets it from the detail and each
     * follow tap overwrites it.
     */
    private boolean isfollow;

    private LinearLayout ll_fans_num;
    private LinearLayout ll_attention_num;
    private LinearLayout ll_interview_num;
    private LinearLayout ll_visit_num;
    private ImageView iv_more_introduce;
    private LinearLayout ll_introduce;
    private ImageView iv_zan;
    private LinearLayout ll_zan;
    private RecyclerView rv;
    private ImageView iv_more;
    private TextView tv_more;
    private RelativeLayout layout_more;
    private ImageView iv_v;
    private ImageView iv_chat;
    private LinearLayout ll_chat;
    private ImageView line;

    public UserTopView2(Context context) {
        super(context);
        init(context);
    }

    public UserTopView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates layout_user_top2 into this FrameLayout, caches its children and stores the context
     * that setData and the click handlers use; every view field stays null until this has run.
     */
    private void init(Context context) {
        this.context=context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_user_top2, this);
        tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        tv_characte = (TextView) rootView.findViewById(R.id.tv_characte);
        tv_introduce = (TextView) rootView.findViewById(R.id.tv_introduce);
        iv_more_introduce = (ImageView) rootView.findViewById(R.id.iv_more_introduce);
        iv_top = (ImageView) rootView.findViewById(R.id.iv_top);
        iv_userhead = (ImageView) rootView.findViewById(R.id.iv_userhead);
        iv_zan = (ImageView) rootView.findViewById(R.id.iv_zan);
        ll_fans_num = (LinearLayout) rootView.findViewById(R.id.ll_fans_num);
        ll_attention_num = (LinearLayout) rootView.findViewById(R.id.ll_attention_num);
        ll_interview_num = (LinearLayout) rootView.findViewById(R.id.ll_interview_num);
        ll_visit_num = (LinearLayout) rootView.findViewById(R.id.ll_visit_num);
        tv_fans_num = (TextView) rootView.findViewById(R.id.tv_fans_num);
        tv_attention_num = (TextView) rootView.findViewById(R.id.tv_attention_num);
        tv_interview_num= (TextView) rootView.findViewById(R.id.tv_interview_num);
        tv_visit_num= (TextView) rootView.findViewById(R.id.tv_visit_num);
        iv_follow_add = (ImageView) rootView.findViewById(R.id.iv_follow_add);
        ll_introduce= (LinearLayout) rootView.findViewById(R.id.ll_introduce);

        line= (ImageView) rootView.findViewById(R.id.line);

        ll_zan= (LinearLayout) rootView.findViewById(R.id.ll_zan);
        rv= (RecyclerView) rootView.findViewById(R.id.rv);
        iv_more= (ImageView) rootView.findViewById(R.id.iv_more);
        tv_more= (TextView) rootView.findViewById(R.id.tv_more);
        layout_more= (RelativeLayout) rootView.findViewById(R.id.layout_more);

        iv_v = (ImageView) rootView.findViewById(R.id.iv_v);
        iv_chat = (ImageView) rootView.findViewById(R.id.iv_chat);
        ll_chat= (LinearLayout) rootView.findViewById(R.id.ll_chat);
    }

    /**
     * userid is the profile owner's id, used for the full likes screen and to hide chat on one's
     * own profile. The detail's liker list is kept by reference, and the like handler edits that
     * same list later.
     */
    public void setData(final String userid, final UserDetails2 detail) {
        final List<UserDetails2.ZambiaListBean> zambia_list = detail.getZambia_list();

        // Sets the overflow slot from the starting liker count before the rest of the view is
        // bound.
        initCount(detail, zambia_list);

        // initData returns true only for a null detail; setData then stops, leaving the liker row,
        // the more link and chat unbound.
        if (initData(detail)) return;

        // Horizontal scrolling is switched off, so the avatar row stays fixed and further likers
        // are reachable only through the overflow slot and the more link.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        // A new adapter is made on each setData call and filled from the same list object that the
        // like handler changes.
        final UserZanAdapter userZanAdapter = new UserZanAdapter(context);
        userZanAdapter.clear();
        userZanAdapter.addAll(zambia_list);
        userZanAdapter.notifyDataSetChanged();
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(userZanAdapter);
        if(detail.iszambia()){
            iv_zan.setImageResource(R.mipmap.ic_zan);
        }else{
            iv_zan.setImageResource(R.mipmap.ic_unzan);
        }
        iv_zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final LoginUserInfo userInfo=GlobalInfoManager.getUserInfo(getContext());
                if (userInfo==null){
                    getContext().startActivity(new Intent(getContext(),LoginActivity.class));
                 return;
                }
                // The flag is flipped before the branch, so the branch reads the new state: a user
                // who had not liked yet takes the first branch.
                detail.setIszambia(!detail.iszambia());

                if(detail.iszambia()){
                    iv_zan.setImageResource(R.mipmap.ic_zan);
                    // The current user goes in at index 0 so the newest like shows first;
                    // initCount then recomputes the slot, e.g. a list of 6 growing to 7 puts the
                    // seventh avatar in the slot.
                    zambia_list.add(0,new UserDetails2.ZambiaListBean(userInfo.getUserid(),userInfo.getNickname(),userInfo.getPortrait(),userInfo.getIscard()));
                    userZanAdapter.addAll(zambia_list);
                    initCount(detail, zambia_list);
                    userZanAdapter.notifyDataSetChanged();
                }else{
                    iv_zan.setImageResource(R.mipmap.ic_unzan);
                    // Drops the entries whose userid equals the logged-in user's id, then recounts
                    // and rebinds the row.
                    for (int i=0;i<zambia_list.size();i++){
                        if(zambia_list.get(i).getUserid().equals(userInfo.getUserid())){
                            zambia_list.remove(i);
                        }
                    }
                    initCount(detail, zambia_list);
                    userZanAdapter.addAll(zambia_list);
                    userZanAdapter.notifyDataSetChanged();
                }
                // Sent after the local update whichever way the flag went; the UI does not wait
                // for the server's answer.
                like(detail);
            }
        });

        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,UserLikeListActivity.class);
                intent.putExtra("userid",userid);
                context.startActivity(intent);
            }
        });

        // Read once at bind time; the chat handler below uses this captured value, so a login
        // after setData is not seen by it until setData runs again.
        final LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(context);
        // With no logged-in user, ll_chat keeps whatever visibility the layout gives it.
        if (userInfo!=null){
            if (TextUtils.equals(userInfo.getUserid(),userid)){
                ll_chat.setVisibility(View.GONE);
            }else{
                ll_chat.setVisibility(View.VISIBLE);
            }
        }
        ll_chat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo==null){
                    context.startActivity(new Intent(context,LoginActivity.class));
                    return;
                }
                final int mIscard = detail.getIscard();
                final String iscard = userInfo.getIscard();

                // Chat opens directly when either side is a member (card type 3 or 4)
                if (mIscard==3 || mIscard==4||TextUtils.equals(iscard,"3") || TextUtils.equals(iscard,"4")){
                    Intent intent=new Intent(context,ChatActivity.class);
                    intent.putExtra("tUserid",detail.getUserid());
                    intent.putExtra("tUsername",detail.getNickname());
                    context.startActivity(intent);
                }else{
                    // When neither side is a member, the host decides what happens through the
                    // listener; with none registered the tap does nothing.
                    if(listener!=null){
                        listener.chatValue();
                    }
                }
            }
        });

    }

    /**
     * Read when chat is tapped, so it can be set before or after setData.
     */
    public OnUserTopViewClickListener listener;
    public void setOnUserTopViewClickListener(
                                              final OnUserTopViewClickListener listener) {
        this.listener = listener;
    }
    public interface OnUserTopViewClickListener {
        public void chatValue();
    }

    /**
     * Posts the liker's id, the liked user's id and fixed catid and newsid values, adding the
     * Android token header first; the success handler ignores the response body. It expects a
     * logged-in user, which the like tap has already checked.
     */
    private void like(UserDetails2 details) {
        RequestParams requestParams=new RequestParams();
        requestParams.put("userid",GlobalInfoManager.getUserInfo(getContext()).getUserid());
        requestParams.put("tuserid",details.getUserid());
        requestParams.put("catid",10);
        requestParams.put("newsid",1);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.service.example/AndroidApi/other.php?m=zambia", requestParams, new ResponseHandler(getContext(),false,"") {

            @Override
            protected void OnSuccessContentParse(JSONObject contentObj) throws JSONException {
            }
        });
    }



    /**
     * Picks the overflow slot state from the liker count: exactly 7 shows the seventh liker's
     * portrait (index 6) and no count; more than 7 shows a background image with
     * details.getZambia() as text, e.g. 9 likers; fewer than 7 hides the slot.
     */
    private void initCount(UserDetails2 details, List<UserDetails2.ZambiaListBean> zambia_list) {
        if(zambia_list.size()==7){
            layout_more.setVisibility(View.VISIBLE);
            ImageLoadUtil.setImageWithWhiteBg(zambia_list.get(6).getPortrait(), iv_more);
            tv_more.setVisibility(View.GONE);
        }else if(zambia_list.size()>7){
            layout_more.setVisibility(View.VISIBLE);
            iv_more.setImageResource(R.mipmap.ic_zannumbg);
            tv_more.setVisibility(View.VISIBLE);
            tv_more.setText(details.getZambia());
        }else{
            layout_more.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the profile's text, counters, avatar, follow button, introduction and counter taps;
     * the boolean tells setData to stop, true only for a null detail.
     */
    private boolean initData(final UserDetails2 detail) {
        if (detail == null) return true;

        tv_nickname.setText(detail.getNickname());
        tv_characte.setText(detail.getCharacte());

        final int iscard = detail.getIscard();

        // Only card types 3 and 4 set a badge; any other value leaves iv_v's current image.
        switch (iscard) {
            case 3:
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                break;
            case 4:
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                break;
        }

        // The introduction is converted from HTML to plain text; an empty result hides the
        // introduction block, its divider and the expand arrow.
        String mintroduce = Html.fromHtml(detail.getIntroduce()).toString();

        if (TextUtils.equals(mintroduce,"")){
            ll_introduce.setVisibility(GONE);
            line.setVisibility(GONE);
            iv_more_introduce.setVisibility(GONE);
        }else{
            line.setVisibility(VISIBLE);
            ll_introduce.setVisibility(VISIBLE);
            tv_introduce.setText(mintroduce);
            iv_more_introduce.setVisibility(VISIBLE);
        }
        tv_attention_num.setText(detail.getFollow_number());
        tv_fans_num.setText(detail.getFans_number());
        tv_interview_num.setText(detail.getRespond_number());
        tv_visit_num.setText(detail.getVisit_number());

        ImageLoadUtil.setImageWithWhiteBg(detail.getPortrait(), iv_userhead);

        isfollow = detail.isIsfollow();

        if (isfollow) {
            iv_follow_add.setImageResource(R.mipmap.ic_follow_person);
        } else {
            iv_follow_add.setImageResource(R.mipmap.ic_unfollow_person);
        }
        iv_follow_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getContext());
                if(userInfo==null){
                    getContext().startActivity(new Intent(getContext(),LoginActivity.class));
                return;
                }
                // The new state is taken from the detail rather than the field and stored back in
                // it, so the next tap flips it again; the toast text follows the new state.
                isfollow = !detail.isIsfollow();

                if (isfollow) {
                    iv_follow_add.setImageResource(R.mipmap.ic_follow_person);
                    Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                } else {
                    iv_follow_add.setImageResource(R.mipmap.ic_unfollow_person);
                    Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                }
                detail.setIsfollow(isfollow);
                AttentionUtils.attention(getContext(),detail.getUserid());
            }
        });

        // Collapsed to 3 lines before the first draw so that the pre-draw check measures the
        // collapsed text.
        tv_introduce.setMaxLines(3);
        // On first draw, show the expand arrow only when the introduction is truncated
        tv_introduce.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing itself limits this listener to one run per registration;
                        // isstate further limits the check to the first bind of this view.
                        tv_introduce.getViewTreeObserver().removeOnPreDrawListener(this);
                        if(isstate){
                            isstate=false;
                            int l=tv_introduce.getLineCount();
                            // Exactly 3 lines hides the arrow; 4 or more shows it and ellipsizes
                            // the end; fewer than 3 hides it.
                            if(l==3){
                                iv_more_introduce.setVisibility(View.GONE);
                            }else if(l>2){
                                iv_more_introduce.setVisibility(View.VISIBLE);
                                tv_introduce.setEllipsize(TextUtils.TruncateAt.END);
                            }else{
                                iv_more_introduce.setVisibility(View.GONE);
                            }
                        }
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });
        iv_more_introduce.setImageResource(R.mipmap.ic_arrow_bottom);
        // Reset to collapsed so the arrow icon and the 3-line limit agree after a rebind.
        isFlag=true;
        iv_more_introduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFlag true means collapsed: a tap expands to unlimited lines and shows the up
                // arrow, and the next tap returns to 3 lines and the down arrow.
                if(isFlag){
                    tv_introduce.setMaxLines(Integer.MAX_VALUE);
                    iv_more_introduce.setImageResource(R.mipmap.ic_arrow_above);
                    isFlag=false;
                }else{
                    tv_introduce.setMaxLines(3);
                    isFlag=true;
                    iv_more_introduce.setImageResource(R.mipmap.ic_arrow_bottom);
                }
            }
        });

        // All four counter areas open the same list screen for this user, differing only in the
        // title string passed.
        ll_fans_num.setOnClickListener(new UserNumClickListener("粉丝",detail.getUserid(),detail.getNickname()));
        ll_attention_num.setOnClickListener(new UserNumClickListener("关注",detail.getUserid(),detail.getNickname()));
        ll_interview_num.setOnClickListener(new UserNumClickListener("受访",detail.getUserid(),detail.getNickname()));
        ll_visit_num.setOnClickListener(new UserNumClickListener("访问",detail.getUserid(),detail.getNickname()));

        return false;
    }

    /**
     * True until the first pre-draw check runs and never set back, so later setData calls on this
     * instance skip the arrow check.
     */
    private boolean isstate=true;
    private boolean isFlag=true;
    private Context context;

    /**
     * Holds a title, user id and user name and passes them as extras to UserFriendListActivity2
     * when tapped.
     */
    class UserNumClickListener implements OnClickListener {
        private String title;
        private String userid;
        private String username;

        UserNumClickListener(String title, String userid, String username) {
            this.title = title;
            this.userid = userid;
            this.username = username;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), UserFriendListActivity2.class);
            intent.putExtra("title", title);
            intent.putExtra("userid", userid);
            intent.putExtra("username", username);
            getContext().startActivity(intent);
        }
    }
}
