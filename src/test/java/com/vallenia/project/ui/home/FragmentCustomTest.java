/*
 * Exercises the custom tab of HomeActivity, whose content is a web page that calls back into the
 * app through a JavaScript bridge. openTab starts the home screen, switches to the tab, waits for
 * its fragment, and returns the bridge object, so each test can call it directly as the page's
 * script would. The tests check the URL the tab loads, which screens the route calls open, and the
 * answer a guest gets to the login query.
 */
package com.vallenia.project.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.custom.FreeDrawListActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.my.MyAuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentCustomTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * openTab sets both fields, so the tests can read the intents the activity started and the
     * URLs the web view loaded.
     */
    private HomeActivity activity;
    private WebView wv;

    /** The custom tab of the home screen; the page calls the bridge it registers as "androidJs". */
    private FragmentCustom.JSInterface openTab() {
        // The home screen asks for updata when it starts; a reply with version code 1 is
        // registered first, so the start does not wait on a missing reply.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.bottombar_custom).performClick();
        FragmentCustom fragment = (FragmentCustom) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_custom);
        StubServerRule.waitFor("the custom tab", fragment::isVisible);
        assertTrue(fragment.isVisible());
        wv = (WebView) fragment.getView().findViewById(R.id.wv);
        // The shadow returns the object the fragment registered under androidJs; calling its
        // methods stands in for calls from the page's script.
        return (FragmentCustom.JSInterface) shadowOf(wv).getJavascriptInterface("androidJs");
    }

    @Test
    public void loadsTheCustomPageAndItsRoutesOpenTheScreens() {
        FragmentCustom.JSInterface page = openTab();
        // The tab loads the index path of the custom pages from its own base address.
        assertEquals("http://test-mall.drawing-app.example/customize/index", shadowOf(wv).getLastLoadedUrl());

        page.RoutePush("customizeFreeHall", "customize/free");
        // The route starts its screen asynchronously. peekNextStartedActivity leaves the intent
        // queued, so getNextStartedActivity below still returns it.
        StubServerRule.waitFor("the free draw list", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeDrawListActivity.class.getName(), started.getComponent().getClassName());
        // The started screen's url is the same base address joined with the route's path,
        // customize/free.
        assertEquals("http://test-mall.drawing-app.example/customize/free", started.getStringExtra("url"));

        // tv_auth sits on the host activity outside the web view, and tapping it must open the
        // authentication screen.
        activity.findViewById(R.id.tv_auth).performClick();
        assertEquals(MyAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestIsToldToThePageAndSentToLoginForWantDraw() {
        FragmentCustom.JSInterface page = openTab();
        page.isLogin();
        // With nobody signed in, the page is answered by running UAUidToken with -1 for both
        // arguments.
        StubServerRule.waitFor("the page told of the guest", () -> "javascript:UAUidToken('-1','-1')".equals(shadowOf(wv).getLastLoadedUrl()));
        assertEquals("javascript:UAUidToken('-1','-1')", shadowOf(wv).getLastLoadedUrl());

        // For a guest, the want-draw route opens the login screen instead of the route's page.
        page.RoutePush("customizeWantDraw", "customize/want");
        StubServerRule.waitFor("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
