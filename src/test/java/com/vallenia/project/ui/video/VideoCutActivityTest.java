/*
 * Tests the video screens used for a drawing step. A 130 s clip is made with ffmpeg, and a
 * provider registered under the "media" authority serves it as the device's only video.
 * LocalVideoListActivity lists the clip and opens VideoCutActivity with its uri, its duration and
 * the step index. The cut screen, given retriever metadata and a frame, writes a clip of about 120
 * s, uploads twice and returns the cover url. The three screens close when their extras are
 * missing, and VideoPlayActivity hands its videoPath to the player.
 */
package com.vallenia.project.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

/** Short video for a drawing step, as the drawing editor (SendDrawActivity) starts it: the "index" extra. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoCutActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The device's media store: one video row per file given in {@link #videos}. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * This field is static because Robolectric creates the provider instance itself. It must
         * be set before the provider is created, and the default empty array yields no rows.
         */
        static File[] videos = new File[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every row has the same duration, 130500 ms, which matches the 130 s clip. The list
            // shows it as 02:10, and the cut screen receives 130 as its duration extra.
            // Projection, selection and sort are all ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            for (File video : videos) {
                cursor.addRow(new Object[] {video.getPath(), 130500});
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

    /** A 130 s clip (more than the 120 s that are kept), made by ffmpeg, in the media store. */
    private File deviceVideo() throws Exception {
        // The clip is written under FileUtil.getSDPath()/DCIM. mkdirs creates that folder in case
        // it is missing.
        File video = new File(FileUtil.getSDPath() + "/DCIM/clip.mp4");
        video.getParentFile().mkdirs();
        // This needs ffmpeg on the test machine's path. It makes a red 32x32 clip at 1 frame per
        // second lasting 130 s, and -y overwrites any clip left by an earlier test. Merging stderr
        // into stdout avoids a second stream that nobody reads.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=red:s=32x32:r=1:d=130", "-c:v", "mpeg4", video.getPath()).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        MediaStoreRows.videos = new File[] {video};
        // Registering under "media", MediaStore's authority, sends the app's MediaStore queries to
        // MediaStoreRows.
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
        return video;
    }

    private LocalVideoListActivity openList() {
        // The index extra "3" is the drawing step. The list passes it on unchanged to the cut
        // screen.
        LocalVideoListActivity list = Robolectric.buildActivity(LocalVideoListActivity.class,
                new Intent().putExtra("index", "3")).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv);
        // The list fills asynchronously; position 0 has a view holder once the first row is bound.
        StubServerRule.waitFor("the device's videos", () -> rv.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void videoListShowsTheDeviceVideosAndOpensTheCut() throws Exception {
        File video = deviceVideo();

        LocalVideoListActivity list = openList();
        // 130 s is 2 min 10 s, so the duration label reads 02:10.
        assertTrue(StartApp.visibleTexts(list.getWindow().getDecorView()).contains("02:10"));

        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_content).performClick();
        Intent cut = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(130, cut.getIntExtra("duration", 0));
        assertEquals(Uri.fromFile(video), cut.getParcelableExtra("uri"));
        assertEquals("3", cut.getStringExtra("index"));
    }

    @Test
    public void cutKeepsTwoMinutesAndUploadsCoverAndVideo() throws Exception {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/upload_file.php",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"images\":\"https://img.app.example/v/1.png\"}}");
        File video = deviceVideo();
        Context app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.fromFile(video);
        // The shadow retriever answers only for the data source an entry was added under. Metadata
        // is therefore keyed by the file's uri and the frame at time 0 by its path, matching how
        // each is looked up.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0,
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));

        LocalVideoListActivity list = openList();
        ((RecyclerView) list.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.fl_content).performClick();
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // ActivityManager now reports one running task, with VideoCutActivity at its top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, VideoCutActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        // click is called directly with the submit view. The dialog that follows is confirmed
        // through its positive button.
        cut.click(cut.findViewById(R.id.iv_submit));
        android.app.Dialog wifi = ShadowDialog.getLatestDialog();
        wifi.findViewById(R.id.materialdialog_positive).performClick();
        // The wait lasts until the cut screen finishes, after cutting the clip and both uploads.
        StubServerRule.waitFor("the cut and its uploads", cut::isFinishing);

        // Only .mp4 names are counted in mtx/videoCut, and exactly one cut file must exist.
        File[] cuts = new File(FileUtil.getSDPath() + "/mtx/videoCut/").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, cuts.length);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                cuts[0].getPath()).start();
        // ffprobe prints only the container duration in seconds. The bounds allow some slack
        // around the 120 s that is kept from the 130 s clip.
        double seconds = Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
        assertTrue("cut length " + seconds, seconds > 119 && seconds < 121.5);
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertEquals("https://img.app.example/v/1.png", shadowOf(cut).getResultIntent().getStringExtra("coverUrl"));
        // Both uploads get the same stub reply. Its images url comes back as the coverUrl result
        // extra.
        assertEquals(2, server.requests("AndroidApi/upload_file.php").size());
    }

    @Test
    public void screensWithoutTheirExtrasClose() {
        // Each screen finishes during setup when it is built with an empty intent.
        assertTrue(Robolectric.buildActivity(LocalVideoListActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VideoCutActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VideoPlayActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void videoPlayPlaysTheStepVideo() {
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("videoPath", "https://video.app.example/step.mp4")).setup().get();

        assertFalse(play.isFinishing());
        // The player view is read back to confirm it was given the videoPath extra as its url.
        cn.jzvd.JZVideoPlayerStandard player = (cn.jzvd.JZVideoPlayerStandard) play.findViewById(R.id.videoplayer);
        assertEquals("https://video.app.example/step.mp4", player.getCurrentUrl().toString());
    }
}
