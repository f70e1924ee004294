/*
 * Robolectric tests of the step images screen, plus helpers that other draw tests call. tapStep
 * builds a DrawStepView on a bare activity with a two-step draw, lays out its list by hand, taps
 * one step's image, and returns the first started intent aimed at the wanted screen. picture makes
 * PNG bytes the stub server can serve as an image. saveByTapping taps save until one file appears
 * in the public pictures directory and returns it decoded; decode reads any such file back. The
 * saving tests run in native graphics mode, so bitmaps hold real pixels and their sizes can be
 * compared.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.util.ImageLoaderRecyUtil;
import com.vallenia.project.widget.draw.DrawStepView;
import com.vallenia.project.widget.record.AudioPlayerHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** A draw's step images, one page each, opened from its steps on the detail page; a step with a video opens the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawStepImageActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Taps the image of the given step of a draw with two steps, the second with a video; returns the screen of
     * the given class that the tap started.
     */
    static Intent tapStep(int position, Class<?> screen) {
        // Defaults: the first step's image is "a.jpg", and the second step has "b.jpg" and the
        // video "v.mp4".
        return tapStep(position, screen, "a.jpg");
    }

    /** The same, with the given image for the first step. */
    static Intent tapStep(int position, Class<?> screen, String firstImage) {
        return tapStep(position, screen, firstImage, "b.jpg", "v.mp4");
    }

    /** The same, with the given image and video (none if empty) for the second step. */
    static Intent tapStep(int position, Class<?> screen, String firstImage, String secondImage, String secondVideo) {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        DrawStepView steps = new DrawStepView(detail, null);
        detail.setContentView(steps);
        // The image and video strings are pasted into the JSON as is, so they must not contain
        // quotes or backslashes; only the first step has text, "先画荷叶".
        steps.setData(new Gson().fromJson("{\"id\":\"31\",\"title\":\"荷花\",\"fication\":\"花鸟\",\"steps\":\"2\",\"tags\":[],"
                + "\"contents\":[{\"content\":\"先画荷叶\",\"image\":\"" + firstImage + "\",\"video\":\"\",\"details\":[]},"
                + "{\"content\":\"\",\"image\":\"" + secondImage + "\",\"video\":\"" + secondVideo + "\",\"details\":[]}]}", DrawDetail.class),
                new AudioPlayerHolder(), new ImageLoaderRecyUtil());
        // Runs work that setData posted to the main thread, so the list is filled before it is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = steps.findViewById(R.id.rv_step);
        // With no real window the list would get no size; at xhdpi, 360dp is 720 px wide, and 4000
        // px of height leaves room to bind holders for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        // Positions 0 and 1 are the two steps; a position with no holder makes this line throw.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.v_image_load).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        // Skips started intents for other screens in the order they were started; returns null if
        // none names the wanted class.
        while (started != null && !started.getComponent().getClassName().equals(screen.getName())) {
            started = shadowOf(detail).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void showsTheTappedStep() {
        // Step 0 has no video, so its tap opens the images screen, here at the first of two pages.
        DrawStepImageActivity images = Robolectric.buildActivity(DrawStepImageActivity.class, tapStep(0, DrawStepImageActivity.class)).setup().get();

        List<String> texts = StartApp.visibleTexts(images.getWindow().getDecorView());
        // The counter reads "1/2" for the first of two steps, under the draw's title and the
        // step's text.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("荷花", "1/2", "先画荷叶")));
        images.findViewById(R.id.iv_save).performClick();
        // Nothing is served for this image, so the picture is not yet at hand and save answers
        // with the still-loading toast.
        assertEquals("图片正在获取中,请稍候重新保存...", ShadowToast.getTextOfLatestToast());
    }

    /** A real picture of the given size as a server sends one: PNG bytes of varied pixels (over 5 KB at 64x48). */
    public static byte[] picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same bytes on every run; random colours keep the PNG from
        // shrinking, so 64x48 comes to over 5 KB.
        Random random = new Random(7);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // OR-ing 0xff000000 makes each pixel fully opaque, so random.nextInt(0x1000000)
                // picks only the 24 colour bits.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoding these bytes gives back the same width and height.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps save until the screen has its picture; returns the picture as saved to the gallery. */
    public static Bitmap saveByTapping(View save) throws IOException {
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        StubServerRule.waitFor("the picture to be saved", () -> {
            // listFiles gives null while the directory does not exist yet; save is tapped again on
            // each poll only while nothing has been saved.
            if (gallery.listFiles() == null || gallery.listFiles().length == 0) {
                save.performClick();
            }
            // The wait ends only at exactly one file, so a second saved copy would keep the
            // condition false.
            return gallery.listFiles() != null && gallery.listFiles().length == 1;
        });
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // The single file in the gallery, read back as a bitmap.
        return decode(gallery.listFiles()[0]);
    }

    /** The picture a file holds, decoded from its bytes. */
    public static Bitmap decode(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Returns null if the bytes are not an image Android can decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesTheStepImageTheServerSends() throws Exception {
        // The saved picture measuring 64 by 48 shows save wrote the bytes served for images/a.jpg,
        // not the watermark link itself.
        server.server.respond("images/a.jpg", picture(64, 48), "image/png");
        DrawStepImageActivity images = Robolectric.buildActivity(DrawStepImageActivity.class,
                tapStep(0, DrawStepImageActivity.class, "http://img.app.example/watermark/a.jpg")).setup().get();

        Bitmap saved = saveByTapping(images.findViewById(R.id.iv_save));
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savesTheImageOfTheTappedStep() throws Exception {
        server.server.respond("images/a.jpg", picture(64, 48), "image/png");
        server.server.respond("images/b.jpg", picture(32, 24), "image/png");
        // Step 1 is given an empty video here, so its tap opens the images screen rather than the
        // preview.
        DrawStepImageActivity images = Robolectric.buildActivity(DrawStepImageActivity.class, tapStep(1, DrawStepImageActivity.class,
                "http://img.app.example/watermark/a.jpg", "http://img.app.example/watermark/b.jpg", "")).setup().get();

        Bitmap saved = saveByTapping(images.findViewById(R.id.iv_save));
        // 32 by 24 is the second picture's size, different from the first's 64 by 48, so the save
        // is shown to use the tapped step.
        assertEquals(32, saved.getWidth());
        assertEquals(24, saved.getHeight());
    }

    @Test
    public void withoutStepsItCloses() {
        // An empty steps list leaves the screen nothing to show, and it finishes during setup.
        DrawStepImageActivity images = Robolectric.buildActivity(DrawStepImageActivity.class,
                new Intent().putExtra("steps", new java.util.ArrayList<>())).setup().get();

        assertTrue(images.isFinishing());
    }
}
