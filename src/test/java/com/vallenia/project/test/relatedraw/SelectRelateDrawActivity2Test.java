/*
 * Reaches the related-draw picker as the work-sending page does, and shares two helpers with the
 * tab tests. open signs in and builds the sending screen on a page address. It then calls
 * getPaintInfo on the bridge by reflection and builds the picker from the intent started for a
 * result, waiting for both tab labels. page turns the pager and polls the fragment manager for a
 * fragment of the given class that has a view, optionally until some text is visible. The test
 * scripts the browse history with two entries and checks that only the first is listed, and that
 * choosing it returns its id and name.
 */
package com.vallenia.project.test.relatedraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.opus.SendOpusActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectRelateDrawActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The picker as the work-sending page's script opens it (getPaintInfo), for a signed-in user. */
    static SelectRelateDrawActivity2 open(StubServerRule server) throws Exception {
        // Signing in first makes the picker's requests carry user 42, which the my-draws test
        // checks.
        server.signIn("42", "小明");
        SendOpusActivity send = Robolectric.buildActivity(SendOpusActivity.class,
                new Intent().putExtra("url", "http://test-mall.paintapp.example/copys_add")).setup().get();
        WebView web = (WebView) ((ViewGroup) send.findViewById(R.id.v_upload_web)).getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface("androidJs");
        // getDeclaredMethod throws NoSuchMethodException if the bridge has no method with two
        // String parameters, so the helper fails right away.
        Method getPaintInfo = bridge.getClass().getDeclaredMethod("getPaintInfo", String.class, String.class);
        getPaintInfo.setAccessible(true);
        // Unlike the shared js helper, this call does not idle the main looper; the next line
        // reads the recorded start directly.
        getPaintInfo.invoke(bridge, "1", "2");
        SelectRelateDrawActivity2 picker = Robolectric.buildActivity(SelectRelateDrawActivity2.class,
                shadowOf(send).getNextStartedActivityForResult().intent).setup().get();
        // The tab labels come from asynchronous setup, so open returns only once both are visible.
        StubServerRule.waitFor("the tabs", () -> StartApp.visibleTexts(picker.findViewById(R.id.tl)).containsAll(
                java.util.Arrays.asList("浏览记录", "我的画谱")));
        return picker;
    }

    /** The view of the picker's tab of the given type, turned to it, once it shows the given text. */
    static View page(SelectRelateDrawActivity2 picker, int position, Class<?> type, String shown) {
        ((ViewPager) picker.findViewById(R.id.vp)).setCurrentItem(position);
        // A one-element array lets the lambda store the found view, because a lambda can only
        // capture effectively final locals.
        View[] view = new View[1];
        StubServerRule.waitFor(type.getSimpleName() + " showing " + shown, () -> {
            // Every poll scans all fragments; if several instances of the class have views, the
            // last one in the manager's list is kept.
            for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    view[0] = fragment.getView();
                }
            }
            // A null shown accepts any view of the type; otherwise the text must also be visible,
            // which lets callers wait for loaded data.
            return view[0] != null && (shown == null || StartApp.visibleTexts(view[0]).contains(shown));
        });
        return view[0];
    }

    @Test
    public void offersTheTwoTabsAndReturnsTheChosenDraw() throws Exception {
        // The reply groups the history by day; its one day holds two entries, and the browse tab
        // is expected to list only the first.
        server.server.respond("AndroidApi/other.php?m=examine_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"addtimes\":\"今天\",\"addtimest\":\"1700000000\",\"list\":[{\"id\":\"61\",\"catid\":\"6\","
                + "\"title\":\"看过的画谱\",\"thumb\":\"\"},{\"id\":\"62\",\"catid\":\"2\",\"title\":\"看过的作品\",\"thumb\":\"\"}]}]}");
        SelectRelateDrawActivity2 picker = open(server);

        assertTrue(StartApp.visibleTexts(picker.findViewById(R.id.tl)).containsAll(
                java.util.Arrays.asList("浏览记录", "我的画谱")));
        View browse = page(picker, 0, RelateBrowseFragment.class, "看过的画谱");
        assertTrue(StartApp.visibleTexts(browse).contains("看过的画谱"));
        // The second history entry must be absent, so the tab is filtering what it shows and not
        // just listing the whole reply.
        assertTrue(!StartApp.visibleTexts(browse).contains("看过的作品"));
        browse.findViewById(R.id.ll_content).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries both the chosen entry's id and its title, taken from the scripted
        // history reply.
        assertEquals("61", shadowOf(picker).getResultIntent().getStringExtra("drawId"));
        assertEquals("看过的画谱", shadowOf(picker).getResultIntent().getStringExtra("drawName"));
        assertTrue(picker.isFinishing());
    }
}
