/*
 * Checks the material screen's drawings list for material m5. The first test opens the screen
 * through MaterialDetail2ActivityTest.open, waits for a row, checks the list request's material id
 * and page, and confirms a row click opens the drawing's detail screen. The second builds the
 * screen from the same intent, recreates it and checks the recreated screen asks for the list
 * again with the same material id.
 */
package com.vallenia.project.testknowledge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;
import com.vallenia.project.testdrawdetails.fragment.DrawKnowFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HuagaItemFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheDrawingsThatUseTheMaterialAndOpensOne() throws Exception {
        // One drawing, id 7, that uses the material; it must be registered before the screen
        // opens.
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_paintlist", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"7\",\"title\":\"春山\",\"thumb\":\"http://img.example/a.jpg\"}]}");
        MaterialDetail2Activity activity = MaterialDetail2ActivityTest.open(server);
        // The list of the HuagaItemFragment tab, unwrapped from its EasyRecyclerView.
        RecyclerView list = MaterialDetail2ActivityTest.list(activity, HuagaItemFragment.class);
        // A row is present only once the paintlist answer has been shown.
        StubServerRule.waitFor("the drawings with the material", () -> list.getChildCount() > 0);

        StubServer.Request sent = server.request("AndroidApi/publicedit.php?m=publicedit_paintlist");
        // newsid carries the material id m5 from goMaterialsInfo, and the first request asks for
        // page 1.
        assertEquals("m5", sent.param("newsid"));
        assertEquals("1", sent.param("page"));
        // fl_content is a row's clickable body.
        list.getChildAt(0).findViewById(R.id.fl_content).performClick();

        // Read from the application's shadow rather than the activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrawDetailActivity.class.getName(), started.getComponent().getClassName());
        // The drawing id 7 from the paintlist answer goes out as the "id" extra.
        assertEquals("7", started.getStringExtra("id"));
    }

    @Test
    public void aRecreatedScreenStillListsTheDrawingsThatUseTheMaterial() throws Exception {
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_paintlist", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"7\",\"title\":\"春山\",\"thumb\":\"http://img.example/a.jpg\"}]}");
        // The same intent open uses: goMaterialsInfo called on a draw detail's knowledge page with
        // material m5 and its name.
        Intent intent = DrawDetailActivityTest.callPage(DrawDetailActivityTest.webView(
                DrawDetailActivityTest.open(server, "0"), DrawKnowFragment.class), "goMaterialsInfo", "m5", "群青");
        // The controller is kept so the activity can be recreated.
        ActivityController<MaterialDetail2Activity> controller = Robolectric.buildActivity(MaterialDetail2Activity.class, intent).setup();
        // Cleared after the first setup, so the request read at the end can only come from the
        // recreated screen, showing the material id survives recreation.
        server.server.clearRequests();

        controller.recreate();
        // Looked up on controller.get(), which is the new activity after recreate.
        RecyclerView list = MaterialDetail2ActivityTest.list(controller.get(), HuagaItemFragment.class);
        StubServerRule.waitFor("the drawings with the material", () -> list.getChildCount() > 0);
        assertEquals("m5", server.request("AndroidApi/publicedit.php?m=publicedit_paintlist").param("newsid"));
    }
}
