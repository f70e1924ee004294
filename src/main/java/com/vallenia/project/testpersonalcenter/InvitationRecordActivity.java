/*
 * Hosts a FragmentFriendList in fl_container and configures it entirely through its arguments to
 * page the logged-in user's invitation list; the activity itself only sets the toolbar. initData
 * adds the fragment once, so the list appears after the activity's setup hooks run.
 */
package com.vallenia.project.testpersonalcenter;

import android.os.Bundle;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.user.FragmentFriendList;
import com.vallenia.project.util.NetWorkUtil;

/**
 * 邀请记录: the users on the logged-in user's invitation list (NetWorkUtil.USER_INTERVIEW_LIST,
 * "邀请列表"), paged by FragmentFriendList. Opened from the invite-friends page.
 */
public class InvitationRecordActivity extends NeedLoginActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_invitation_record;
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("邀请记录");
        // The back arrow closes this screen.
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
    }

    @Override
    protected void initAction() {
    }

    @Override
    protected void initData() {
        // After a re-creation the fragment manager brings the list back by itself.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {
            return;
        }
        FragmentFriendList fragment = new FragmentFriendList();
        Bundle bundle = new Bundle();
        // The fragment receives its title, the endpoint it posts to and the user whose list it
        // asks for.
        bundle.putString("title", "邀请记录");
        bundle.putString("postUrl", NetWorkUtil.USER_INTERVIEW_LIST);
        // The logged-in user's own id, so the list shows people this user invited.
        bundle.putString("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        fragment.setArguments(bundle);
        // Added rather than replaced, which is why the check above is needed to avoid a second
        // copy after re-creation.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }
}
