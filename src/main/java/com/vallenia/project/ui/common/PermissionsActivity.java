package com.vallenia.project.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.widget.MaterialDialog;

/**
 * Transparent page that asks for the runtime permissions it is started with and answers the
 * starting activity: RESULT_OK when all of them are granted, RESULT_CANCELED when any is refused.
 * Before a refusal is returned, a dialog tells the user which feature (the tip) lacks its
 * permission.
 */
public class PermissionsActivity extends BaseActivity {

    private static final String EXTRA_TIP = "tip";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE_PERMISSIONS = 0;

    private String tip;
    private String[] permissions;

    /**
     * @param tip         the feature that needs the permissions, e.g. "照相机"
     * @param requestCode the code the result comes back with in activity's onActivityResult
     */
    public static void startActivityForResult(Activity activity, String tip, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_TIP, tip);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentLayout() {
        // Nothing of its own is shown; the window is transparent (see the manifest theme).
        return 0;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tip = getIntent().getStringExtra(EXTRA_TIP);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    @Override
    protected void initAction() {
    }

    @Override
    protected void initData() {
        if (new PermissionChecker(this).isLackPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        // An empty result means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            setResult(RESULT_OK);
            finish();
        } else {
            showDeniedDialog();
        }
    }

    private void showDeniedDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("提示")
                .setMessage("当前应用缺少" + tip + "权限，无法使用该功能。请在系统设置中打开所需权限。")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        dialog.show();
    }
}
