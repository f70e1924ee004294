/*
 * Adapter for the recommendation grid that shows each Friend and tracks which ones are selected.
 * The first time a userid is bound, it is reported to the follow listener as followed. Tapping a
 * cell flips its state, hides or shows iv_bg, and reports the change. Two sets keyed by userid
 * keep this state outside the recycled view holders, and clear empties both along with the items.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import com.vallenia.project.R;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class RecommendAttAdapter extends RecyclerArrayAdapter<Friend> {
    private Context context;
    private onFollowListener followListener;
    /**
     * Userids already reported as followed since the last clear, so rebinding after a scroll does
     * not report them again.
     */
    private Set<String> reported = new HashSet<>();
    /**
     * Userids the user has tapped off; this set decides each cell's look when it is bound.
     */
    private Set<String> deselected = new HashSet<>();
    public RecommendAttAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendAttItemViewHolder(parent);
    }

    @Override
    public void clear() {
        // A refresh starts the selection over: the users of the new first page are reported again.
        reported.clear();
        deselected.clear();
        super.clear();
    }

    void setFollowListener(onFollowListener followListener) {
        this.followListener = followListener;
    }

    private class RecommendAttItemViewHolder extends BaseViewHolder<Friend> {
        private RoundedImageView iv;
        private TextView tv;
        /**
         * True while the bound friend is deselected. It is recomputed on every bind because a
         * holder can be reused for another user.
         */
        private boolean isFlag;
        private RelativeLayout ll_content;
        private RoundedImageView iv_bg;

        RecommendAttItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_recommend_att);
            iv = $(R.id.iv);
            tv = $(R.id.tv_nickname);
            ll_content = $(R.id.ll_content);
            iv_bg = $(R.id.iv_bg);
        }

        @Override
        public void setData(final Friend friend) {
            ImageLoadUtil.setUserHead(friend.getPortrait(), iv);
            tv.setText(friend.getNickname());
            // followListener must be set before the first bind. Only the first bind of a user
            // reports the user as followed.
            if (reported.add(friend.getUserid())) {
                followListener.onClick(true, friend.getNickname(), friend.getUserid(), friend.isfollow_fans());
            }
            isFlag = deselected.contains(friend.getUserid());
            iv_bg.setVisibility(isFlag ? View.GONE : View.VISIBLE);

            // The listener is replaced on every bind so a click acts on the friend now shown, not
            // one the holder showed before.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A deselected cell becomes selected again and reports an add; otherwise the
                    // tap reports a remove. Either way iv_bg, the deselected set and isFlag change
                    // together, so a later rebind shows the same state.
                    if (isFlag) {
                        iv_bg.setVisibility(View.VISIBLE);
                        followListener.onClick(true, friend.getNickname(), friend.getUserid(), friend.isfollow_fans());
                        deselected.remove(friend.getUserid());
                        isFlag = false;
                    } else {
                        iv_bg.setVisibility(View.GONE);
                        followListener.onClick(false, friend.getNickname(), friend.getUserid(), friend.isfollow_fans());
                        deselected.add(friend.getUserid());
                        isFlag = true;
                    }
                }
            });


        }
    }

    interface onFollowListener {
        /**
         * isFollow true asks the listener to add the user, and false asks it to remove them.
         */
        void onClick(boolean isFollow, String nickName, String userid, boolean isFollowFans);
    }


}
