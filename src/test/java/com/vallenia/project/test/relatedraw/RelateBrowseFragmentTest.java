/*
 * Tests the browse tab of the related-draw picker. The search endpoint is scripted with one
 * result, and the picker is opened through its helper and turned to tab 0. Typing into the tab's
 * text field must send a search with the typed key and the first page, and the returned title must
 * then be shown.
 */
package com.vallenia.project.test.relatedraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RelateBrowseFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void typedTextSearchesTheDrawsAndShowsTheResults() throws Exception {
        server.server.respond("AndroidApi/copys.php?m=painting_search", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"70\",\"catid\":\"6\",\"title\":\"寒江独钓\",\"thumb\":\"\"}]}");
        // A null text makes the helper wait only until the browse fragment has a view, since
        // nothing is typed yet.
        View browse = SelectRelateDrawActivity2Test.page(SelectRelateDrawActivity2Test.open(server), 0,
                RelateBrowseFragment.class, null);
        // Drops the requests made while the tab loaded, so the request read below comes from the
        // typing.
        server.server.clearRequests();

        ((EditText) browse.findViewById(R.id.et)).setText("寒江");
        // The search is sent from the text change and answered asynchronously; waiting for the
        // shown title ensures the request exists when it is read.
        StubServerRule.waitFor("the search results", () -> StartApp.visibleTexts(browse).contains("寒江独钓"));

        StubServer.Request sent = server.request("AndroidApi/copys.php?m=painting_search");
        assertEquals("寒江", sent.param("key"));
        assertEquals("1", sent.param("page"));
        assertTrue(StartApp.visibleTexts(browse).contains("寒江独钓"));
    }
}
