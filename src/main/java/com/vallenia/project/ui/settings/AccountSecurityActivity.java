/*
 * Shows the logged-in user's phone and email, or a not-bound note when no email is stored, and
 * sends taps to the password, phone or email screens. The email row opens the binding screen when
 * the email is empty and the change screen otherwise.
 */
package com.vallenia.project.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.EmailBoundActivity;

/**
 * 账户安全
 * 
 * 
 */
public class AccountSecurityActivity extends NeedLoginActivity {

	private TextView tv_modify_mailbox;
	private TextView tv_cur_phone;
	private TextView tv_cur_email;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_account_security;
	}

	@Override
	protected void initToolbar() {
	}

	@Override
	protected void initUi(Bundle savedInstanceState) {
		tv_modify_mailbox = (TextView) findViewById(R.id.tv_modify_mailbox);
		tv_cur_phone = (TextView) findViewById(R.id.tv_cur_phone);
		tv_cur_email = (TextView) findViewById(R.id.tv_cur_email);
	}

	@Override
	protected void initData() {
		// An empty or null email switches both the row label and the value text to the unbound
		// wording. The phone is shown as stored.
		if (TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getEmail())) {
			tv_modify_mailbox.setText("绑定邮箱");
			tv_cur_email.setText("未绑定");
		} else {
			tv_modify_mailbox.setText("修改邮箱");
			tv_cur_email.setText(GlobalInfoManager.getUserInfo(this).getEmail());
		}
		tv_cur_phone.setText(GlobalInfoManager.getUserInfo(this).getPhone());
	}

	@Override
	protected void initAction() {
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.layout_modify_password:
			// 修改密码
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;
		case R.id.layout_modify_phone:
			// 修改手机号
			startActivity(new Intent(this, ModifyPhoneActivity.class));
			break;
		case R.id.layout_modify_mailbox:
			// 修改邮箱
			if (TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getEmail())) {
				startActivity(new Intent(this, EmailBoundActivity.class));
			} else {
				startActivity(new Intent(this, ModifyEmailActivity.class));
			}
			finish();

			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		finish();
	}

}
