package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentCollectListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theDrawTabListsTheCollectedDrawsOfTheUser() {
        server.server.respond("AndroidApi/other.php?m=collectionlist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"7\",\"nickname\":\"画家甲\",\"catid\":\"6\",\"newsid\":\"11\",\"title\":\"收藏的荷花\",\"thumb\":\"\",\"addtime\":\"\"}]}");
        server.signIn("42", "小明");
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        StubServerRule.settle(1500);

        StubServer.Request request = server.server.getRequests().get(0);
        assertEquals("42", request.param("tuserid"));
        assertEquals("1", request.param("page"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("收藏的荷花") && texts.contains("画家甲"));
    }
}
