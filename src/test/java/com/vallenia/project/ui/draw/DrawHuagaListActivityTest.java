package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.widget.draw.DrawHuagaItemMoreView;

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
public class DrawHuagaListActivityTest {

    private static final String DETAIL = "{\"id\":\"31\",\"userid\":\"9\",\"title\":\"荷花\"}";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The block of the draw's detail page opens the full list. */
    private DrawHuagaListActivity open() {
        server.server.respond("AndroidApi/favorites.php?m=favorites_paint_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"id\":\"3\",\"userid\":\"5\",\"nickname\":\"老王\",\"name\":\"我的花鸟\",\"introduce\":\"收藏\",\"thumb\":\"\",\"number\":\"4\"}]}");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        View caller = new DrawHuagaItemMoreView(detail);
        ((DrawHuagaItemMoreView) caller).setData(new Gson().fromJson(DETAIL, DrawDetail.class));
        caller.findViewById(R.id.tv_more_huaga).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DrawHuagaListActivity list = Robolectric.buildActivity(DrawHuagaListActivity.class, intent).setup().get();
        StubServerRule.settle(1500);
        return list;
    }

    @Test
    public void showsTheListOfTheDraw() {
        DrawHuagaListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("收录画夹 - 荷花", "我的花鸟", "老王")));
        StubServer.Request request = server.server.getRequests().get(0);
        assertEquals("31", request.param("paintid"));
    }
}
