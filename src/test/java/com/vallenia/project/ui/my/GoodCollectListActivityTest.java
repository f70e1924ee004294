/*
 * Checks the bookmarked-goods screen, a WebView page reached from the My tab. It loads a page for
 * the signed-in user. It answers the page's login query by loading a javascript: URL with the user
 * id and token. It opens a good's screen when the page routes to a detail path. Without a
 * signed-in user, it starts the login screen and finishes.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.shop.GoodDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodCollectListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyOnTheUsersBookmarksAndItsPageOpensAGood() {
        server.signIn("42", "小明");
        GoodCollectListActivity activity = open();
        // The WebView is not part of the layout; it is the first child added to the fl_wv
        // container.
        WebView wv = (WebView) ((FrameLayout) activity.findViewById(R.id.fl_wv)).getChildAt(0);

        // The loaded URL carries the user id 42 in its path.
        assertEquals("http://test-mall.app-service.example/u/42/bookmark/mall", shadowOf(wv).getLastLoadedUrl());

        // The object the screen registered under "androidJs"; calling its methods here stands in
        // for calls from the page's script.
        GoodCollectListActivity.GoodCollectListInterface page =
                (GoodCollectListActivity.GoodCollectListInterface) shadowOf(wv).getJavascriptInterface("androidJs");
        page.isLogin();
        // The answer comes back as a loaded javascript: URL, so the test polls until one appears.
        StubServerRule.waitFor("the user handed to the page", () -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        // After signIn("42", …), the token handed to the page is "t42".
        assertEquals("javascript:UAUidToken('42','t42')", shadowOf(wv).getLastLoadedUrl());

        // The second argument is a path that the screen prefixes with the mall's base URL;
        // "mall/detail?id=5" becomes the url extra checked below.
        page.RoutePush("mallDetail", "mall/detail?id=5");
        // peek leaves the intent in place for the getNextStartedActivity call that follows.
        StubServerRule.waitFor("the good's screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://test-mall.app-service.example/mall/detail?id=5", started.getStringExtra("url"));
    }

    @Test
    public void withNoUserItOpensTheLoginInstead() {
        // open never signs in; the first test signs in before calling it.
        GoodCollectListActivity activity = open();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private GoodCollectListActivity open() {
        // The update endpoint is given an answer before the home screen is built.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_collect_good).performClick();
        return Robolectric.buildActivity(GoodCollectListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
