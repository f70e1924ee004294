/*
 * Follows the route names of the custom tab's androidJs bridge. customTab() builds the home
 * screen, waits for the tab's page to load and returns its bridge object. Each test then calls
 * RoutePush with a route name and a path, and builds whatever screen the started intent names.
 * Here open() reads the started intent, asserts the expected class and builds the screen; unlike
 * the helper in CustomListActivityTest, it leaves recorded requests alone. Tests with and without
 * signIn show which routes go to LoginActivity for a guest.
 */
package com.vallenia.project.ui.custom;

import static com.vallenia.project.StubServerRule.started;
import static com.vallenia.project.ui.custom.CustomListActivityTest.js;
import static com.vallenia.project.ui.custom.CustomListActivityTest.title;
import static com.vallenia.project.ui.custom.CustomListActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.home.FragmentCustom;
import com.vallenia.project.ui.home.HomeActivity;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The pages the custom tab (FragmentCustom, a web page) opens through its androidJs bridge: artists, an
 * artist's detail, "want this artist to draw", and the free-draw hall with its apply, detail and "I draw" pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void artistListDetailAndWantDrawOpenFromTheCustomTab() {
        // Signs user 7 in with the nickname 小画; no iscard is passed here.
        server.signIn("7", "小画");
        FragmentCustom.JSInterface tab = customTab();

        // The path given to RoutePush is loaded under the list's host, so the artist list loads
        // customize/artist there.
        tab.RoutePush("customizeArtist", "customize/artist");
        DrawerListActivity artists = open(DrawerListActivity.class);
        assertEquals("http://test-mall.drawing-app.example/customize/artist", shadowOf(webView(artists)).getLastLoadedUrl());
        assertEquals("找画师", title(artists));

        ((DrawerListActivity.DrawerListInterface) js(artists)).RoutePush("customizeArtistUser", "customize/artist/3");
        DrawerDetailActivity artist = open(DrawerDetailActivity.class);
        // The artist detail loads its path under a different host than the list did.
        assertEquals("http://shop.example/customize/artist/3", shadowOf(webView(artist)).getLastLoadedUrl());

        ((DrawerDetailActivity.DrawerDetailInterface) js(artist)).RoutePush("customizeWantDraw", "customize/want/3");
        WantDrawActivity want = open(WantDrawActivity.class);
        // The want-draw screen, reached from the artist detail's own bridge, uses that same host.
        assertEquals("http://shop.example/customize/want/3", shadowOf(webView(want)).getLastLoadedUrl());

        ((WantDrawActivity.WantDrawInterface) js(want)).isLogin();
        // isLogin answers by loading a javascript: call on the page, so the wait is for the URL to
        // turn javascript:.
        StubServerRule.waitFor("the login handed to the page", () -> shadowOf(webView(want)).getLastLoadedUrl().startsWith("javascript:"));
        // The signed-in user is handed to the page as UAUidToken with uid 7 and the token t7.
        assertEquals("javascript:UAUidToken('7','t7')", shadowOf(webView(want)).getLastLoadedUrl());
    }

    @Test
    public void wantDrawAndArtistsAskForLoginFirst() {
        // No signIn here, so the tab's bridge acts for a guest.
        FragmentCustom.JSInterface tab = customTab();

        tab.RoutePush("customizeWantDraw", "customize/want/3");
        // For a guest, each of these two routes starts LoginActivity instead of its screen.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        tab.RoutePush("customizeArtist", "customize/artist");
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void freeDrawHallShowsDetailsToGuestsAndAsksLoginToApply() {
        // Guests may open the hall; the hall's own bridge then decides route by route.
        customTab().RoutePush("customizeFreeHall", "customize/free");
        FreeDrawListActivity hall = open(FreeDrawListActivity.class);
        FreeDrawListActivity.FreeDrawInterface page = (FreeDrawListActivity.FreeDrawInterface) js(hall);
        assertEquals("http://test-mall.drawing-app.example/customize/free", shadowOf(webView(hall)).getLastLoadedUrl());

        page.isLogin();
        StubServerRule.waitFor("the login handed to the page", () -> shadowOf(webView(hall)).getLastLoadedUrl().startsWith("javascript:"));
        // A guest is handed -1 for both uid and token.
        assertEquals("javascript:UAUidToken('-1','-1')", shadowOf(webView(hall)).getLastLoadedUrl());

        page.RoutePush("customizeFreeDraw", "free/apply");
        // Applying needs a login, so customizeFreeDraw starts LoginActivity for the guest.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        page.RoutePush("customizeFreeInfo", "free/3");
        // Viewing a free-draw detail does not need a login: customizeFreeInfo opens it.
        FreeDrawDetailActivity detail = open(FreeDrawDetailActivity.class);
        assertEquals("http://test-mall.example/free/3", shadowOf(webView(detail)).getLastLoadedUrl());
        assertEquals("免费画详情", title(detail));
    }

    @Test
    public void signedInUserAppliesAndDrawsFromTheHall() {
        server.signIn("7", "小画");
        customTab().RoutePush("customizeFreeHall", "customize/free");
        // Keeps the hall's bridge, which is used again after other screens have been opened on
        // top.
        FreeDrawListActivity.FreeDrawInterface page = (FreeDrawListActivity.FreeDrawInterface) js(open(FreeDrawListActivity.class));

        page.RoutePush("customizeFreeDraw", "free/apply");
        FreeDrawApplyActivity apply = open(FreeDrawApplyActivity.class);
        assertEquals("http://test-mall.example/free/apply", shadowOf(webView(apply)).getLastLoadedUrl());
        assertEquals("申请免费画", title(apply));

        // customizeFreeMe on the hall opens the I-draw screen for the given path.
        page.RoutePush("customizeFreeMe", "free/me/3");
        GotoDrawActivity draw = open(GotoDrawActivity.class);
        assertEquals("http://test-mall.example/free/me/3", shadowOf(webView(draw)).getLastLoadedUrl());

        ((GotoDrawActivity.GotoDrawInterface) js(draw)).RoutePush("customizeFreeInfo", "free/3");
        FreeDrawDetailActivity detail = open(FreeDrawDetailActivity.class);
        ((FreeDrawDetailActivity.FreeDrawDetailInterface) js(detail)).RoutePush("customizeFreeMe", "free/me/3");
        // The free-draw detail routes customizeFreeMe to the same GotoDrawActivity; only the
        // intent's target is checked here.
        assertEquals(GotoDrawActivity.class.getName(), started().getComponent().getClassName());
    }

    private FragmentCustom.JSInterface customTab() {
        // A fresh HomeActivity; the custom tab's fragment is looked up by its layout id, so it
        // must be attached once setup() has run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentCustom custom = (FragmentCustom) home.getSupportFragmentManager().findFragmentById(R.id.fragment_custom);
        WebView wv = (WebView) custom.getView().findViewById(R.id.wv);
        // The tab's page loads asynchronously; the wait ends on its first load, which must be the
        // customize index page.
        StubServerRule.waitFor("the custom page", () -> shadowOf(wv).getLastLoadedUrl() != null);
        assertEquals("http://test-mall.drawing-app.example/customize/index", shadowOf(wv).getLastLoadedUrl());
        // Clears the intents the home screen started, so started() in the tests returns what the
        // route calls started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return (FragmentCustom.JSInterface) shadowOf(wv).getJavascriptInterface("androidJs");
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Takes the next started intent, asserts it names the expected class and builds that
        // screen from it; recorded requests are kept.
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
