package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyCollectActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyWithFourTabsEachLoadingItsCollection() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_collect).performClick();
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StubServerRule.settle(1500);

        TabLayout tl = (TabLayout) activity.findViewById(R.id.tl);
        assertEquals(4, tl.getTabCount());
        assertEquals("画谱", tl.getTabAt(0).getText().toString());
        assertEquals("画夹", tl.getTabAt(3).getText().toString());
        Set<String> catids = new HashSet<>();
        boolean huaga = false;
        for (StubServer.Request request : server.server.getRequests()) {
            if (request.route().equals("AndroidApi/other.php?m=collectionlist")) {
                catids.add(request.param("catid"));
            }
            huaga |= request.route().equals("AndroidApi/favorites.php?m=favorites_list");
        }
        assertTrue(catids.toString(), catids.contains("6") && catids.contains("61"));
        assertTrue(huaga);
    }
}
