/*
 * Exercises the profile editing screen. open signs in and adds a painting style and a group to the
 * stored user info. It also stubs the profile answer with follow and fan counts and waits until
 * the fan count appears, so each test starts from a loaded profile. The first test picks a sex
 * from a dialog and saves it, checking the sent parameters and that the stored user info takes the
 * server's sex. The second refuses an empty nickname without sending a request. The third checks
 * that a camera photo taken after an album pick still targets the camera's own output file.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheProfileWithItsCountsAndSavesAChosenSex() {
        PersonalInfoActivity activity = open();
        assertEquals("小明", ((EditText) activity.findViewById(R.id.et_username)).getText().toString());
        // The counts 12 and 34 come from the follow and follow_fans fields of the stubbed answer
        // in open.
        assertEquals("12", ((TextView) activity.findViewById(R.id.tv_attention_num)).getText().toString());
        assertEquals("34", ((TextView) activity.findViewById(R.id.tv_fans_num)).getText().toString());

        activity.findViewById(R.id.layout_sex).performClick();
        // Picks the option inside the dialog that the sex row opened; click matches it by text.
        click(ShadowDialog.getLatestDialog(), "女");
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());

        // The modify answer is stubbed only now. It echoes the chosen sex, so the stored user info
        // can be checked against the server's reply.
        server.server.respond("AndroidApi/user.php?m=modify", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"小明\",\"sex\":\"女\",\"characte\":\"油画\",\"groups\":[\"山水\"]}}");
        activity.findViewById(R.id.tv_save).performClick();
        StubServerRule.waitFor("the profile to be saved", activity::isFinishing);

        StubServer.Request modify = server.request("AndroidApi/user.php?m=modify");
        assertEquals("女", modify.param("sex"));
        // The painting style was put into the stored user info in open, so this shows that
        // unchanged fields are sent along with the edited one.
        assertEquals("油画", modify.param("characte"));
        assertEquals("小明", modify.param("nickname"));
        // The stored user info, read back through GlobalInfoManager, must reflect the saved sex.
        assertEquals("女", GlobalInfoManager.getUserInfo(activity).getSex());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNicknameIsNotSaved() {
        PersonalInfoActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_username)).setText("");
        activity.findViewById(R.id.tv_save).performClick();
        StubServerRule.waitFor("the empty nickname to be refused", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        // No modify request is expected, meaning the empty nickname was turned away before any
        // network call.
        assertNull(server.request("AndroidApi/user.php?m=modify"));
    }

    @Test
    public void afterAnAlbumPhotoTheCameraStillWritesItsOwnFile() {
        // Both permissions are granted up front so neither the album path nor the camera path
        // stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        PersonalInfoActivity activity = open();
        activity.findViewById(R.id.iv_head).performClick();
        click(ShadowDialog.getLatestDialog(), "从相册选择");
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Feeds an album result back as if the picker returned a media content URI. This sets up
        // the earlier pick whose effect on the later camera path is under test.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        activity.findViewById(R.id.iv_head).performClick();
        click(ShadowDialog.getLatestDialog(), "拍照");
        Intent camera = null;
        // Drains the queue of started intents and keeps the last image-capture one, skipping any
        // other intent started along the way.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                started = shadowOf(activity).getNextStartedActivity()) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) {
                camera = started;
            }
        }
        // The camera must write to its fixed head-image file rather than to the album URI chosen
        // before. If no capture intent was found, camera stays null and this line throws.
        assertEquals(Uri.parse("file:///sdcard/mtx/images/image_userhead_camera.jpg"),
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    private PersonalInfoActivity open() {
        // The third sign-in argument matches the iscard value of the stubbed answer below.
        server.signIn("42", "小明", "3");
        LoginUserInfo info = GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication());
        info.setCharacte("油画");
        info.setGroups("山水");
        server.server.respond("AndroidApi/user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"userid\":\"42\","
                + "\"nickname\":\"小明\",\"iscard\":\"3\",\"characte\":\"油画\",\"groups\":[\"山水\"],\"follow\":\"12\",\"follow_fans\":\"34\","
                + "\"respondents\":\"5\",\"visit_number\":\"6\"}}");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView fans = (TextView) activity.findViewById(R.id.tv_fans_num);
        // The counts are filled from the change answer asynchronously, so a shown fan count of 34
        // means the profile has loaded.
        StubServerRule.waitFor("the profile counts", () -> "34".equals(fans.getText().toString()));
        return activity;
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the given
     * string, ignoring case, and the first match is clicked. When nothing matches, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

}
