/*
 * Checks the works tab of the material screen: after switching the pager to it, the screen
 * requests works for material m5, shows the answered work's text, and a row click opens the work's
 * detail screen with its id.
 */
package com.vallenia.project.testknowledge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorksItemFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theWorksTabListsWorksWithTheMaterialAndOpensOne() throws Exception {
        // One work, id 33, registered before the screen opens.
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_copyslist", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"33\",\"images\":\"http://img.example/o.jpg\",\"content\":\"临摹春山\"}]}");
        MaterialDetail2Activity activity = MaterialDetail2ActivityTest.open(server);

        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2);
        // The pager has just been set to index 2, the works tab; the list is looked up only after
        // that switch.
        RecyclerView list = MaterialDetail2ActivityTest.list(activity, WorksItemFragment.class);
        // A row appears only after the copyslist answer has been shown.
        StubServerRule.waitFor("the works with the material", () -> list.getChildCount() > 0);
        // newsid carries the material id m5 from goMaterialsInfo.
        assertEquals("m5", server.request("AndroidApi/publicedit.php?m=publicedit_copyslist").param("newsid"));
        // The work's content text is shown in the row's tv.
        assertEquals("临摹春山", ((TextView) list.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        list.getChildAt(0).findViewById(R.id.fl_content).performClick();

        // Read from the application's shadow rather than the activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpusDetailActivity2.class.getName(), started.getComponent().getClassName());
        // The work id 33 from the answer goes out as the "id" extra.
        assertEquals("33", started.getStringExtra("id"));
    }
}
