/*
 * Runs the app from its launcher through StartApp.launch against a stub server seeded from
 * stubs/server/data, and checks that the first lasting screen is Home2Activity. The first test
 * serves the home index inline and looks for one favourites folder among the visible texts. The
 * second stores a returning user before launch, then checks three things: the user refresh
 * request, the groups kept by GlobalInfoManager, and that a picture of a known colour appears. The
 * shows helper walks the view tree for that picture.
 */
package com.vallenia.project.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * A fixed 360x640 dp xhdpi screen keeps layout sizes the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    /**
     * Endpoints that a test does not answer itself come from the files in this directory; a test
     * overrides single endpoints through server.server.respond.
     */
    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void launcherReachesMainScreenShowingWhatTheServerSent() throws Exception {
        // The reply must be registered before launch, because launching sends this request. Its
        // one favourites entry is named 测试画夹, which is the text the last assertion looks for.
        server.server.respond("AndroidApi/art_index.php?m=index", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"banner_list\":{\"banner\":[],\"dynamicimg\":\"\",\"hotimg\":\"\",\"darenimg\":\"\",\"copysimg\":\"\","
                + "\"highlightsimg\":\"\"},\"favorites_list\":[{\"id\":\"7\",\"userid\":\"3\",\"nickname\":\"测试画家\","
                + "\"name\":\"测试画夹\",\"number\":\"5\",\"thumb\":\"\"}]}}");

        Activity screen = StartApp.launch();

        assertEquals(Home2Activity.class, screen.getClass());
        assertTrue(StartApp.visibleTexts(screen.getWindow().getDecorView()).contains("测试画夹"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void returningUserIsRefreshedAndReachesTheMainScreenWithTheSamplePictures() throws Exception {
        // The stored user has to exist before launch so that startup takes the returning-user
        // path, sending the refresh with userid 42.
        StartApp.returningUser("{\"userid\":\"42\",\"nickname\":\"小明\",\"token\":\"t42\"}");

        Activity screen = StartApp.launch();

        assertEquals(Home2Activity.class, screen.getClass());
        assertEquals("42", server.request("AndroidApi/user.php?m=change").param("userid"));
        // This test registers no inline reply for the user refresh, so the groups value comes from
        // the rule's stub data.
        assertEquals("水彩,素描", GlobalInfoManager.getUserInfo(screen).getGroups());
        // the home page's dynamic tile shows sample_dynamic.jpg, a plain picture of this colour
        StubServerRule.waitFor("the dynamic tile's picture", () -> shows(screen.getWindow().getDecorView(), 0x1abc9c));
    }

    /** Whether an image view under the view shows a picture of about this colour. */
    private static boolean shows(View view, int rgb) {
        // Only the centre pixel of a BitmapDrawable is read, and each channel must be within 7 of
        // the target. For 0x1abc9c the target is red 26, green 188, blue 156, so a pixel of (30,
        // 185, 160) matches. The red term is rgb >> 16 with no mask, so rgb must be passed without
        // an alpha byte.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            if (Math.abs(Color.red(pixel) - (rgb >> 16)) < 8 && Math.abs(Color.green(pixel) - (rgb >> 8 & 0xff)) < 8
                    && Math.abs(Color.blue(pixel) - (rgb & 0xff)) < 8) {
                return true;
            }
        }
        // The search is depth-first and stops at the first match. Any other view type falls
        // through to false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), rgb)) {
                    return true;
                }
            }
        }
        return false;
    }
}
