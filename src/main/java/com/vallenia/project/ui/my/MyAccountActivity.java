/*
 * Shows the account screen from its layout with a fixed title and a back button that closes it; it
 * loads no data and binds no other actions.
 */
package com.vallenia.project.ui.my;

import android.os.Bundle;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;

public class MyAccountActivity extends NeedLoginActivity {
    @Override
    protected void initUi(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_toolbar_tile.setText("我的账户");
    }
}
