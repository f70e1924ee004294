/*
 * Reaches DrawImagepreviewActivity through the opus detail page's viewImg bridge call with a
 * watermark image URL. The test checks that the screen shows a UrlPhotoView and requests
 * images/a.jpg from the test server. It also checks that tapping save yields a bitmap of the
 * served 64 by 48 picture. Native graphics mode is used so real bitmaps are decoded and their
 * sizes can be compared.
 */
package com.vallenia.project.testdrawdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testbookdetails.OpusDetailActivity2Test;
import com.vallenia.project.ui.draw.DrawStepImageActivityTest;
import com.vallenia.project.widget.UrlPhotoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DrawImagepreviewActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheImageAndSavesItsUnmarkedCopy() throws Exception {
        // Served before anything opens, so any request for images/a.jpg is answered with a 64 by
        // 48 PNG.
        server.server.respond("images/a.jpg", DrawStepImageActivityTest.picture(64, 48), "image/png");
        OpusDetailActivity2 opus = OpusDetailActivity2Test.open(server);
        Intent intent = DrawDetailActivityTest.callPage(opus.findViewById(R.id.wv), "viewImg",
                "http://test-mall.gallery.example/watermark/a.jpg");
        // Clearing here means awaitRequest below waits for the preview screen's own image request.
        server.server.clearRequests();

        DrawImagepreviewActivity activity = Robolectric.buildActivity(DrawImagepreviewActivity.class, intent).setup().get();
        FrameLayout container = activity.findViewById(R.id.fl_container);
        assertTrue(container.getChildAt(0) instanceof UrlPhotoView);
        // The watermark path in the page's URL becomes a request for the plain images path.
        assertEquals("/images/a.jpg", server.awaitRequest("images/a.jpg").path);

        // the save button (保存) is the container's other child
        Bitmap saved = DrawStepImageActivityTest.saveByTapping(container.getChildAt(1));
        // The saved bitmap keeps the served size of 64 by 48.
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }

    @Test
    public void withoutAnImageTheScreenCloses() {
        assertTrue(Robolectric.buildActivity(DrawImagepreviewActivity.class).setup().get().isFinishing());
    }
}
