package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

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
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        DrawStepView steps = new DrawStepView(detail, null);
        detail.setContentView(steps);
        steps.setData(new Gson().fromJson("{\"id\":\"31\",\"title\":\"荷花\",\"fication\":\"花鸟\",\"steps\":\"2\",\"tags\":[],"
                + "\"contents\":[{\"content\":\"先画荷叶\",\"image\":\"a.jpg\",\"video\":\"\",\"details\":[]},"
                + "{\"content\":\"\",\"image\":\"b.jpg\",\"video\":\"v.mp4\",\"details\":[]}]}", DrawDetail.class),
                new AudioPlayerHolder(), new ImageLoaderRecyUtil());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = steps.findViewById(R.id.rv_step);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.v_image_load).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        while (started != null && !started.getComponent().getClassName().equals(screen.getName())) {
            started = shadowOf(detail).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void showsTheTappedStep() {
        DrawStepImageActivity images = Robolectric.buildActivity(DrawStepImageActivity.class, tapStep(0, DrawStepImageActivity.class)).setup().get();

        List<String> texts = StartApp.visibleTexts(images.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("荷花", "1/2", "先画荷叶")));
        images.findViewById(R.id.iv_save).performClick();
        assertEquals("图片正在获取中,请稍候重新保存...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStepsItCloses() {
        DrawStepImageActivity images = Robolectric.buildActivity(DrawStepImageActivity.class,
                new Intent().putExtra("steps", new java.util.ArrayList<>())).setup().get();

        assertTrue(images.isFinishing());
    }
}
