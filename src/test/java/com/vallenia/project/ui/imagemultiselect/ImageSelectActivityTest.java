/*
 * Tests the image picker under Robolectric against a fake media store that lists two small files
 * written to the app's cache. openPicker writes the files, registers the fake provider, grants
 * storage read access, starts the activity with the caller's intent, and waits until the grid
 * shows both images. tap then clicks grid cells by position. The multi-select tests read the
 * submit button's label and the returned path list. The single-select test checks that one tap
 * uploads the image through the stub server and returns its URL.
 */
package com.vallenia.project.ui.imagemultiselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The picker as the drawing editor (SendDrawActivity) starts it: many images, or one for a step ("isSingleSelect"). */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

    /**
     * Stub server shared by the tests; the single-select test signs a user in on it and scripts
     * the upload answer.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The device's media store: the images given in {@link #images}. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Files the provider lists, set by openPicker before each activity starts; static because
         * Robolectric creates the provider instance itself from the class.
         */
        static File[] images = new File[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort are ignored: the cursor always has these four
            // columns, with one row per file in array order.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID});
            for (int i = 0; i < images.length; i++) {
                // DATE_ADDED falls as the index rises and _ID is the index, so a.jpg gets 1000 and
                // id 0, and b.jpg gets 999 and id 1.
                cursor.addRow(new Object[] {images[i].getPath(), images[i].getName(), 1000 - i, i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ImageSelectActivity openPicker(Intent intent) throws Exception {
        // The folder is created first so the two files below can be opened for writing inside it.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        MediaStoreRows.images = new File[] {new File(dir, "a.jpg"), new File(dir, "b.jpg")};
        // Three bytes are written to each file, so each path the cursor reports names a real file
        // on disk.
        for (File image : MediaStoreRows.images) {
            try (FileOutputStream out = new FileOutputStream(image)) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        // Registers the fake under the authority "media", the MediaStore authority, so the
        // picker's media queries reach it.
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
        // Read access is granted before the activity starts, so the picker may query the images as
        // soon as it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
        GridView gv = (GridView) picker.findViewById(R.id.gv);
        // Setup alone is not taken as loaded: the picker is returned only once the grid has an
        // adapter holding both rows.
        StubServerRule.waitFor("the images of the device", () -> gv.getAdapter() != null && gv.getAdapter().getCount() >= 2);
        return picker;
    }

    private static void tap(Activity picker, int position) {
        GridView gv = (GridView) picker.findViewById(R.id.gv);
        // Clicks the cell at this position with no view, passing the position as the row id as
        // well.
        gv.performItemClick(null, position, position);
    }

    @Test
    public void multiSelectReturnsTheChosenImages() throws Exception {
        ImageSelectActivity picker = openPicker(new Intent().putExtra("max_select_count", 50));
        Button submit = (Button) picker.findViewById(R.id.btn_submit);
        // With nothing chosen yet, the submit button starts disabled.
        assertFalse(submit.isEnabled());

        tap(picker, 0);
        tap(picker, 1);
        // Each accepted tap raises the count in the label, so two taps give 完成(2).
        assertEquals("完成(2)", submit.getText().toString());
        picker.click(submit);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds the chosen file paths, with a.jpg's path before b.jpg's.
        assertEquals(Arrays.asList(MediaStoreRows.images[0].getPath(), MediaStoreRows.images[1].getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void selectionStopsAtTheLimit() throws Exception {
        // With max_select_count 1 the second tap is refused: the label stays at 完成(1) and the
        // limit toast appears.
        ImageSelectActivity picker = openPicker(new Intent().putExtra("max_select_count", 1));

        tap(picker, 0);
        tap(picker, 1);

        assertEquals("完成(1)", ((Button) picker.findViewById(R.id.btn_submit)).getText().toString());
        assertEquals("图片数已达上限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleSelectUploadsTheImageForTheStep() throws Exception {
        // The upload needs a signed-in user; its request carries user id 42, and the scripted
        // answer supplies the URL that comes back.
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/upload_file.php",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"images\":\"https://img.app.example/i/1.jpg\"}}");
        ImageSelectActivity picker = openPicker(new Intent().putExtra("index", "4").putExtra("isSingleSelect", true));

        // In single-select mode one tap is enough and no submit is needed: the picker uploads the
        // chosen file, then finishes.
        tap(picker, 1);
        StubServerRule.waitFor("the image to be uploaded", picker::isFinishing);

        assertEquals("42", server.request("AndroidApi/upload_file.php").param("userid"));
        assertTrue(picker.isFinishing());
        assertEquals("https://img.app.example/i/1.jpg", shadowOf(picker).getResultIntent().getStringExtra("imageUrl"));
        // The step index passed in as "4" is echoed back next to the uploaded URL.
        assertEquals("4", shadowOf(picker).getResultIntent().getStringExtra("index"));
    }
}
