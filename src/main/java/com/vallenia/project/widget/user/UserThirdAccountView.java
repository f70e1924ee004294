/*
 * Inflates a row of third-party account entries and keeps it hidden, since setData reports false
 * and never changes visibility. The private helpers form a chain. The dialog's confirm button
 * dismisses it and calls goToWeChat. goToWeChat puts the id on the clipboard and opens the chat
 * app's launcher screen by explicit component, showing a toast when that activity cannot be
 * started.
 */
package com.vallenia.project.widget.user;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.UserDetail;
import com.vallenia.project.widget.MaterialDialog;

public class UserThirdAccountView extends LinearLayout {
    private FrameLayout fl_wechat;
    private TextView tv_wechat;
    private FrameLayout fl_sina;
    private TextView tv_sina;
    private View v_split;

    public UserThirdAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_user_third_account, this);

        fl_wechat = (FrameLayout) findViewById(R.id.fl_wechat);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);

        fl_sina = (FrameLayout) findViewById(R.id.fl_sina);
        tv_sina = (TextView) findViewById(R.id.tv_sina);

        v_split = findViewById(R.id.v_split);

        // Starts gone, and nothing in this class makes it visible.
        setVisibility(GONE);
    }

    // Third-party accounts are not shown; the view always stays hidden.
    public boolean setData(final UserDetail detail) {
        return false;
    }

    /**
     * Cancel only dismisses the dialog, while the confirm button dismisses it first and then hands
     * wxid to goToWeChat.
     */
    private void showAddWechatDialog(String nickname, final String wxid) {
        final MaterialDialog dialog = new MaterialDialog(getContext());
        dialog.setTitle("添加微信好友");
        dialog.setMessage(TextUtils.concat("已复制", nickname, "的微信号, 是否前去添加?"));
        dialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("去添加", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goToWeChat(wxid);
            }
        });

        dialog.show();
    }

    private void goToWeChat(String wxid) {
        // A null or empty id returns before the clipboard is touched or any activity is started.
        if (TextUtils.isEmpty(wxid)) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(wxid);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because getContext() may not be an Activity, and starting an
            // activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_SHORT).show();
        }
    }
}
