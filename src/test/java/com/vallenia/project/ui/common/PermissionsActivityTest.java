/*
 * Tests the permission screen that PermissionsActivity.startActivityForResult starts for a caller.
 * The call gets a label, a request code and a permission. askForCamera uses LoginActivity as the
 * caller and builds the screen from the intent it started. A denial shows a dialog naming the
 * label, and dismissing the dialog finishes the screen with RESULT_CANCELED. A permission already
 * granted finishes the screen right after setup with RESULT_OK.
 */
package com.vallenia.project.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Asked for the camera as the profile and auth screens ask; returns the screen the request opens. */
    private PermissionsActivity askForCamera() {
        Activity caller = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The label "照相机" is the text the denial dialog later quotes; 7 is the caller's request
        // code.
        PermissionsActivity.startActivityForResult(caller, "照相机", 7, Manifest.permission.CAMERA);
        // getNextStartedActivityForResult is needed because the screen is started for a result,
        // not with a plain startActivity.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
    }

    @Test
    public void refusedPermissionIsExplainedThenAnsweredAsCancelled() {
        PermissionsActivity activity = askForCamera();
        // The screen itself asks the system for the camera permission once it is set up.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Simulates the system answering that request with a denial.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The explanation embeds the label passed by the caller.
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView())
                .contains("当前应用缺少照相机权限，无法使用该功能。请在系统设置中打开所需权限。"));
        dialog.dismiss();
        // Finishing follows the dismissal, so the test waits for it before reading the result.
        StubServerRule.waitFor("the answer to the caller", activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heldPermissionIsAnsweredAtOnceAsGranted() {
        // Granted before the screen is built, so it never has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity activity = askForCamera();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
