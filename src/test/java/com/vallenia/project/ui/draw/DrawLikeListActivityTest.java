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
import com.vallenia.project.widget.draw.DrawRewardView;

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
public class DrawLikeListActivityTest {

    private static final String DETAIL = "{\"id\":\"31\",\"userid\":\"9\",\"title\":\"荷花\",\"zambia\":\"7\",\"zambialist\":[{\"userid\":\"1\"},{\"userid\":\"2\"},{\"userid\":\"3\"},{\"userid\":\"4\"},{\"userid\":\"5\"},{\"userid\":\"6\"},{\"userid\":\"7\"}]}";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The block of the draw's detail page opens the full list. */
    private DrawLikeListActivity open() {
        server.server.respond("AndroidApi/other.php?m=was_zambialist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"userid\":\"5\",\"nickname\":\"老王\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[\"画家\"]}]}");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        View caller = new DrawRewardView(detail, null);
        ((DrawRewardView) caller).setData(new Gson().fromJson(DETAIL, DrawDetail.class));
        caller.findViewById(R.id.ll_like_num).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DrawLikeListActivity list = Robolectric.buildActivity(DrawLikeListActivity.class, intent).setup().get();
        StubServerRule.settle(1500);
        return list;
    }

    @Test
    public void showsTheListOfTheDraw() {
        DrawLikeListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("点赞 - 荷花", "老王")));
        StubServer.Request request = server.server.getRequests().get(0);
        assertEquals("31", request.param("newsid"));
        assertEquals("9", request.param("tuserid"));
        assertEquals("6", request.param("catid"));
    }
}
