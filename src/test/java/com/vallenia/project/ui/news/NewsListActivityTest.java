package com.vallenia.project.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.settings.AboutActivity;
import com.vallenia.project.widget.NewsItemMoreView;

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
public class NewsListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheMoreNewsLinkListsTheKnowledgeAndOpensOne() {
        server.server.respond("AndroidApi/knowledge.php?m=knowledge_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"12\",\"title\":\"如何调出青绿\",\"thumb\":\"\",\"content\":\"石青石绿\",\"inputtime\":\"2024-05-01\"}]}");
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new NewsItemMoreView(host, null).findViewById(R.id.tv_more_news).performClick();

        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        StubServerRule.settle(1500);

        StubServer.Request request = server.server.getRequests().get(0);
        assertEquals("AndroidApi/knowledge.php?m=knowledge_list", request.route());
        assertEquals("1", request.param("page"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("如何调出青绿") && texts.contains("2024-05-01"));

        activity.findViewById(R.id.ll_content).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("id"));
    }
}
