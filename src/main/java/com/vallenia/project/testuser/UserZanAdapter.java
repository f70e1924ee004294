package com.vallenia.project.testuser;

import android.content.Context;

import com.vallenia.project.bean.LikeUser;
import com.vallenia.project.testdrawdetails.DrawZanViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The like strip of a user's profile: the same avatars strip as a drawing's (at most six, a tap
 * opens that user), fed with the profile's zambia_list.
 */
public class UserZanAdapter extends DrawZanViewAdapter {

    public UserZanAdapter(Context context) {
        super(context);
    }

    /**
     * Takes a copy of the list, so clear() leaves the caller's list alone. Callers refresh the
     * adapter themselves, as with DrawZanViewAdapter.
     */
    public void addAll(List<UserDetails2.ZambiaListBean> list) {
        super.addAll(null, new ArrayList<LikeUser>(list));
    }
}
