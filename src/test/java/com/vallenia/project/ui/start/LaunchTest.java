package com.vallenia.project.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void launcherReachesMainScreenShowingWhatTheServerSent() throws Exception {
        server.server.respond("AndroidApi/art_index.php?m=index", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"banner_list\":{\"banner\":[],\"dynamicimg\":\"\",\"hotimg\":\"\",\"darenimg\":\"\",\"copysimg\":\"\","
                + "\"highlightsimg\":\"\"},\"favorites_list\":[{\"id\":\"7\",\"userid\":\"3\",\"nickname\":\"测试画家\","
                + "\"name\":\"测试画夹\",\"number\":\"5\",\"thumb\":\"\"}]}}");

        Activity screen = StartApp.launch();

        assertEquals(Home2Activity.class, screen.getClass());
        assertTrue(StartApp.visibleTexts(screen.getWindow().getDecorView()).contains("测试画夹"));
    }
}
