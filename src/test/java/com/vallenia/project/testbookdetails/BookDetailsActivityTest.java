package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void bothTabsListTheDrawingsOfTheClassTheyWereOpenedFor() {
        // as the classify page's paintClass(fication, category) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class);
        intent.putExtra("isFlag", true);
        intent.putExtra("category", "fication");
        intent.putExtra("fication", "4");

        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        StubServerRule.settle(2000);

        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("热门"));
        List<StubServer.Request> sent = server.server.getRequests().stream()
                .filter(r -> "painting".equals(r.m)).collect(Collectors.toList());
        assertEquals(2, sent.size());
        for (StubServer.Request request : sent) {
            assertEquals("4", request.param("fication"));
            assertEquals("1", request.param("page"));
        }
        assertTrue(sent.stream().anyMatch(r -> r.param("choice") == null));
        assertTrue(sent.stream().anyMatch(r -> "examine".equals(r.param("choice"))));
    }
}
