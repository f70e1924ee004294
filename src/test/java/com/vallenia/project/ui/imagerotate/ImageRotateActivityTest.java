/*
 * Tests the image rotation screen, which fetches a step image, turns it and uploads the result.
 * The first test serves a 64x48 picture from the stub server and taps rotate until a crop file
 * appears. It then confirms and checks the download, the upload and the returned extras. The
 * second test checks the wait toast shown before any image is there, and checks that a screen
 * started without an image URL closes.
 */
package com.vallenia.project.ui.imagerotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.draw.DrawStepImageActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** Rotating a step image, as the drawing editor's page asks for it (SendDrawActivity.rotateImg: imageUrl, index, ox). */
@RunWith(RobolectricTestRunner.class)
public class ImageRotateActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotatedImageIsUploadedAndReturned() throws Exception {
        server.signIn("42", "小明");
        // The screen is given a watermark/ URL, yet the test expects the fetch at images/s.jpg,
        // where a 64x48 picture is served as PNG.
        server.server.respond("images/s.jpg", DrawStepImageActivityTest.picture(64, 48), "image/png");
        server.server.respond("AndroidApi/upload_file.php",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"images\":\"https://img.app.example/i/r.jpg\"}}");
        // The crop is written under DCIM/MxPhoto in external storage, so the DCIM folder is made
        // first.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        ImageRotateActivity rotate = Robolectric.buildActivity(ImageRotateActivity.class, new Intent()
                .putExtra("imageUrl", "https://img.app.example/watermark/s.jpg").putExtra("index", "5").putExtra("ox", "2"))
                .setup().get();
        // the image comes off the main thread: a tap before it has come only asks to wait
        File crop = new File(Environment.getExternalStorageDirectory(), "DCIM/MxPhoto/crop.jpg");
        StubServerRule.waitFor("the image to rotate", () -> {
            if (!crop.exists()) {
                rotate.findViewById(R.id.btn_rotate).performClick(); // once the image is there, one quarter turn
            }
            return crop.exists();
        });
        // Confirming starts the upload of the crop, and the screen finishes once that is done.
        rotate.findViewById(R.id.btn_ensure).performClick();
        StubServerRule.waitFor("the rotated image to be uploaded", rotate::isFinishing);

        StubServer.Request download = server.request("images/s.jpg");
        StubServer.Request upload = server.request("AndroidApi/upload_file.php");
        assertTrue("the watermark-free image is fetched", download != null);
        assertEquals("42", upload.param("userid"));
        // The multipart field "file" carries the crop's file name.
        assertEquals("crop.jpg", upload.files.get("file"));
        // the uploaded crop is the served picture turned a quarter: 64x48 becomes 48x64
        Bitmap uploaded = DrawStepImageActivityTest.decode(crop);
        assertEquals(48, uploaded.getWidth());
        assertEquals(64, uploaded.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());
        Intent result = shadowOf(rotate).getResultIntent();
        assertEquals("https://img.app.example/i/r.jpg", result.getStringExtra("imageUrl"));
        // index and ox come back unchanged from the starting intent.
        assertEquals("5", result.getStringExtra("index"));
        assertEquals("2", result.getStringExtra("ox"));
    }

    @Test
    public void rotateBeforeTheImageArrivesAsksToWait() {
        // The image is not expected to arrive from this URL; settle gives the screen time before
        // the tap.
        ImageRotateActivity rotate = Robolectric.buildActivity(ImageRotateActivity.class, new Intent()
                .putExtra("imageUrl", "http://img.app.example:9/images/s.jpg")).setup().get();
        StubServerRule.settle(300);

        rotate.findViewById(R.id.btn_rotate).performClick();

        assertEquals("正在获取图片中,请稍后再点击旋转...", ShadowToast.getTextOfLatestToast());
        // A screen started with no imageUrl at all finishes at once.
        assertTrue(Robolectric.buildActivity(ImageRotateActivity.class, new Intent()).setup().get().isFinishing());
    }
}
