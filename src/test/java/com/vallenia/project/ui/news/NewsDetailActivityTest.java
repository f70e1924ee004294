package com.vallenia.project.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.News;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.widget.NewsItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void newsItemOpensTheDetailWhichShowsWhatTheServerSent() {
        server.server.respond("AndroidApi/knowledge.php?m=knowledge_content", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"id\":\"5\",\"title\":\"展览公告\",\"content\":\"<p>下周开展</p>\"}}");
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        NewsItemView item = new NewsItemView(host);
        News news = new com.google.gson.Gson().fromJson("{\"id\":\"5\",\"title\":\"展览公告\"}", News.class);
        item.setData(news);
        item.findViewById(R.id.cv_content).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();

        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, started).setup().get();
        StubServerRule.settle(1500);

        assertEquals("5", server.server.getRequests().get(0).param("id"));
        assertEquals("展览公告", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.fl_wv)).getChildAt(0)).getLastLoadDataWithBaseURL().data.endsWith("<p>下周开展</p>"));
    }

    @Test
    public void withoutAnIdTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        assertTrue(Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get().isFinishing());
    }
}
