/*
 * Tests the single-picture preview: with an imageUrl extra it puts a UrlPhotoView into
 * fl_container and fetches the picture, and the stub server records that request. Without a URL it
 * finishes during setup.
 */
package com.vallenia.project.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.widget.UrlPhotoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Started as the chat list and the drawing editor start it, with the picture's URL. */
    private ImagePreviewActivity open(String imageUrl) {
        // open builds the intent with only the imageUrl extra, so a null argument means the screen
        // gets no URL at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        return Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePictureOfTheGivenUrlAndFetchesIt() {
        ImagePreviewActivity activity = open("https://img.paintshelf.example/AndroidApi/uploads/a.jpg");
        // The fetch is matched by its path; the host in the URL plays no part in the check.
        StubServer.Request fetched = server.awaitRequest("AndroidApi/uploads/a.jpg");

        FrameLayout container = (FrameLayout) activity.findViewById(R.id.fl_container);
        // The photo view is expected as the container's first child.
        assertTrue(container.getChildAt(0) instanceof UrlPhotoView);
        assertEquals("/AndroidApi/uploads/a.jpg", fetched.path);
    }

    @Test
    public void withoutAUrlTheScreenCloses() {
        // A null imageUrl makes the screen finish during setup.
        assertTrue(open(null).isFinishing());
    }
}
