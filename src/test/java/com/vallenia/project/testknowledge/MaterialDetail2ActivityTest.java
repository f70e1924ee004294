/*
 * Provides how the material screen is opened in the knowledge tests and checks its header. open
 * opens a draw detail, calls goMaterialsInfo on its knowledge web view with material m5 and its
 * name, clears the recorded requests and builds MaterialDetail2Activity from the returned intent,
 * waiting until its web view has a URL. list returns a tab fragment's RecyclerView, used by
 * HuagaItemFragmentTest and WorksItemFragmentTest.
 */
package com.vallenia.project.testknowledge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;
import com.vallenia.project.testdrawdetails.fragment.DrawKnowFragment;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaterialDetail2ActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens material m5 "群青" as a drawing's material page does (goMaterialsInfo). */
    public static MaterialDetail2Activity open(StubServerRule server) throws Exception {
        // callPage yields the intent that the page function goMaterialsInfo starts, with material
        // id m5 and its name.
        Intent intent = DrawDetailActivityTest.callPage(DrawDetailActivityTest.webView(
                DrawDetailActivityTest.open(server, "0"), DrawKnowFragment.class), "goMaterialsInfo", "m5", "群青");
        // Drops the requests made while opening the draw detail, so tests see only those of the
        // material screen.
        server.server.clearRequests();
        // setup drives the activity through create, start and resume.
        MaterialDetail2Activity activity = Robolectric.buildActivity(MaterialDetail2Activity.class, intent).setup().get();
        // The web view is a runtime child of fl_wv; the wait ends once any URL has been loaded
        // into it.
        StubServerRule.waitFor("the knowledge page", () -> shadowOf((WebView) ((FrameLayout) activity.findViewById(R.id.fl_wv))
                .getChildAt(0)).getLastLoadedUrl() != null);
        return activity;
    }

    /** The list a tab fragment of the given type shows. */
    public static RecyclerView list(MaterialDetail2Activity activity, Class<? extends Fragment> type) {
        // Returns for the first fragment of the type, subclasses included; its view must already
        // exist, since getView is null before then.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // rv is an EasyRecyclerView wrapping the RecyclerView the tests inspect.
                return ((EasyRecyclerView) fragment.getView().findViewById(R.id.rv)).getRecyclerView();
            }
        }
        // Fails the test, naming the type, when no such tab fragment is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void showsTheMaterialAndItsTabs() throws Exception {
        MaterialDetail2Activity activity = open(server);

        // Every visible text in the whole window, header and tabs included.
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // The material name passed to goMaterialsInfo, plus two tab titles; the message lists all
        // texts on failure.
        assertTrue(texts.toString(), texts.contains("群青") && texts.contains("知识") && texts.contains("作品"));
    }
}
