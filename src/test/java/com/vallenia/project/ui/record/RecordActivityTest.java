/*
 * Exercises the recording screens with the extras the drawing editor passes, index "2" and ox "1",
 * which each screen carries forward to the next. playable() registers a clip with Robolectric's
 * media player shadow so that a path can be prepared. grantRecording() grants the storage and
 * microphone permissions, without which RecordActivity starts PermissionsActivity. The covered
 * flow runs from AudioPlayActivity to RecordActivity, then to RecordPlayActivity with the take's
 * path and length, where the take is converted to mp3 and uploaded and its URL is returned. The
 * last two tests cover a conversion that fails and a player that cannot open its file.
 */
package com.vallenia.project.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.widget.record.RecordTimeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Sound recording as the drawing editor (SendDrawActivity.setAudioUpload) starts it: index and ox extras. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private static void playable(String source) {
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay; a source that is
        // not registered cannot be prepared by the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static void grantRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static Intent editorIntent(Class<?> screen) {
        // An explicit component with index and ox as strings, the form the editor sends them in.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("index", "2").putExtra("ox", "1");
    }

    @Test
    public void audioPlayPlaysTheClipAndOffersANewRecording() {
        playable("https://img.app.example/record/a.mp3");
        AudioPlayActivity play = Robolectric.buildActivity(AudioPlayActivity.class,
                editorIntent(AudioPlayActivity.class).putExtra("url", "https://img.app.example/record/a.mp3")).setup().get();
        // The screen stays open when its clip can be prepared.
        assertFalse(play.isFinishing());

        // On this screen ll_cancel leads to a new recording.
        play.findViewById(R.id.ll_cancel).performClick();

        Intent record = shadowOf(play).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // index and ox are copied onto the new intent.
        assertEquals("2", record.getStringExtra("index"));
        assertEquals("1", record.getStringExtra("ox"));
    }

    @Test
    public void recordingThenPlayOpensThePlayScreenWithTheTake() {
        grantRecording();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, editorIntent(RecordActivity.class)).setup().get();
        View control = record.findViewById(R.id.rcv);

        // The first click starts recording; the same control is clicked again to stop once two
        // seconds are counted.
        control.findViewById(R.id.ll_start).performClick();
        // The time view counts real time, so this wait lasts at least two seconds.
        StubServerRule.waitFor("two seconds recorded", () -> ((RecordTimeView) record.findViewById(R.id.rtv)).getCurrentTimeInSeconds() >= 2);
        control.findViewById(R.id.ll_start).performClick();
        control.findViewById(R.id.ll_play).performClick();

        Intent play = shadowOf(record).getNextStartedActivity();
        assertEquals(RecordPlayActivity.class.getName(), play.getComponent().getClassName());
        // The take is an .amr file, and recordTime is a string of whole seconds, at least the two
        // waited for.
        assertTrue(play.getStringExtra("recordPath").endsWith(".amr"));
        assertTrue(Integer.parseInt(play.getStringExtra("recordTime")) >= 2);
        assertEquals("2", play.getStringExtra("index"));
    }

    @Test
    public void recordingRulesGuardTheScreen() {
        // Without granted permissions the screen sends the user to PermissionsActivity.
        RecordActivity noPermission = Robolectric.buildActivity(RecordActivity.class, editorIntent(RecordActivity.class)).setup().get();
        assertEquals(com.vallenia.project.ui.common.PermissionsActivity.class.getName(),
                shadowOf(noPermission).getNextStartedActivity().getComponent().getClassName());

        grantRecording();
        // With permissions but without the index extra, the screen finishes.
        RecordActivity noIndex = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup().get();
        assertTrue(noIndex.isFinishing());

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, editorIntent(RecordActivity.class)).setup().get();
        // Done with nothing recorded shows the unusable-recording toast.
        record.findViewById(R.id.rcv).findViewById(R.id.ll_done).performClick();
        assertEquals("录音不可用，重录一个试试吧~", ShadowToast.getTextOfLatestToast());
    }

    /** The take converted to mp3 by ffmpeg and uploaded; the url goes back to the editor. */
    @Test
    public void playScreenConvertsAndUploadsTheTake() throws Exception {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/upload_file.php",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"images\":\"https://img.app.example/r/1.mp3\"}}");
        // The take is stored under the SD path's mtx/record folder, and the converted mp3 is
        // expected beside it with the same base name.
        File take = new File(FileUtil.getSDPath() + "/mtx/record/take.amr");
        take.getParentFile().mkdirs();
        // Runs the host's ffmpeg to write a one-second 440 Hz sine in WAV format under the .amr
        // name. ffmpeg must be on the PATH of the machine running the tests, or start() throws
        // IOException.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=1", "-f", "wav", take.getPath()).redirectErrorStream(true).start();
        // Exit code 0 means the take was written.
        assertEquals(0, ffmpeg.waitFor());
        // Registered with the shadow player so that the play screen can prepare it.
        playable(take.getPath());

        RecordPlayActivity play = Robolectric.buildActivity(RecordPlayActivity.class, editorIntent(RecordPlayActivity.class)
                .putExtra("recordPath", take.getPath()).putExtra("recordTime", "1")).setup().get();
        // Done starts the conversion and then the upload.
        play.findViewById(R.id.rpcv).findViewById(R.id.ll_done).performClick();
        StubServerRule.waitFor("the take converted and uploaded", play::isFinishing);

        // A non-empty take.mp3 beside the .amr shows that the conversion ran.
        assertTrue(new File(FileUtil.getSDPath() + "/mtx/record/take.mp3").length() > 0);
        // The upload carries the signed-in user's id, 42.
        assertEquals("42", server.request("AndroidApi/upload_file.php").param("userid"));
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        Intent result = shadowOf(play).getResultIntent();
        // recordUrl is the images value from the upload response, while recordTime and index are
        // passed through unchanged.
        assertEquals("https://img.app.example/r/1.mp3", result.getStringExtra("recordUrl"));
        assertEquals("1", result.getStringExtra("recordTime"));
        assertEquals("2", result.getStringExtra("index"));
    }

    @Test
    public void aTakeFfmpegCannotReadIsReported() {
        // The file is never created, so the conversion fails, yet the player shadow can still
        // prepare the path.
        File missing = new File(FileUtil.getSDPath() + "/mtx/record/none.amr");
        playable(missing.getPath());
        RecordPlayActivity play = Robolectric.buildActivity(RecordPlayActivity.class, editorIntent(RecordPlayActivity.class)
                .putExtra("recordPath", missing.getPath()).putExtra("recordTime", "1")).setup().get();

        play.findViewById(R.id.rpcv).findViewById(R.id.ll_done).performClick();
        StubServerRule.waitFor("the failed conversion", () -> "录音格式转换失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("录音格式转换失败，请重试", ShadowToast.getTextOfLatestToast());
        // A failed conversion keeps the screen open for another try.
        assertFalse(play.isFinishing());
    }

    @Test
    public void aTakeThePlayerCannotOpenLeavesThePlayScreenUsable() {
        String take = FileUtil.getSDPath() + "/mtx/record/broken.amr";
        // setDataSource on this path throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(take), new java.io.IOException("unreadable"));
        // ASSERT makes any player call in an invalid state fail the test, so the screen must not
        // keep using the player after setDataSource fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        RecordPlayActivity play = Robolectric.buildActivity(RecordPlayActivity.class, editorIntent(RecordPlayActivity.class)
                .putExtra("recordPath", take).putExtra("recordTime", "1")).setup().get();

        // The screen stays open instead of finishing or crashing.
        assertFalse(play.isFinishing());
    }
}
