/*
 * Checks the goods tab of the collection screen, which is a web page rather than a native list.
 * After the third tab is selected, the fragment's WebView loads the signed-in user's bookmark
 * page. The test then drives the page's JavaScript bridge, registered as androidJs, through
 * reflection. Calling isLogin makes the app pass the user id and a token back to the page as a
 * javascript: URL. Calling RoutePush with mallDetail starts GoodDetailActivity with a full URL
 * built from the given path.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.my.MyCollectActivity;
import com.vallenia.project.ui.shop.GoodDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodCollectListFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theGoodsTabOfMyCollectionShowsTheBookmarkedGoodsAndOpensOne() throws Exception {
        server.signIn("42", "小明");
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ((TabLayout) collect.findViewById(R.id.tl)).getTabAt(2).select();
        // The fragment's view and its first page load both appear only after the tab switch
        // settles, so the wait checks each before the URL is read.
        StubServerRule.waitFor("the goods page", () -> webView(collect) != null && shadowOf(webView(collect)).getLastLoadedUrl() != null);

        WebView wv = webView(collect);
        assertEquals("http://test-mall.app-service.example/u/42/bookmark/mall", shadowOf(wv).getLastLoadedUrl());
        // The bridge object's class is not referenced in the test, so its methods are looked up by
        // name and invoked through reflection, the way page script would call them.
        Object js = shadowOf(wv).getJavascriptInterface("androidJs");
        js.getClass().getMethod("isLogin").invoke(js);
        // The bridge answers by loading a javascript: URL into the same WebView, so the test waits
        // until the last loaded URL takes that form.
        StubServerRule.waitFor("the login handed to the page", () -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        // The expected call carries the signed-in id 42 as its first argument.
        assertEquals("javascript:UAUidToken('42','t42')", shadowOf(wv).getLastLoadedUrl());

        // The second argument is a relative path, which the assertion below expects to be joined
        // onto the mall host to form the url extra.
        js.getClass().getMethod("RoutePush", String.class, String.class).invoke(js, "mallDetail", "goods/7");
        StubServerRule.waitFor("the goods detail", () -> shadowOf(collect).peekNextStartedActivity() != null);
        Intent good = shadowOf(collect).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("http://test-mall.app-service.example/goods/7", good.getStringExtra("url"));
    }

    /**
     * Skips any fragment whose view is not created yet, so the wait above receives null instead of
     * throwing a NullPointerException.
     */
    private static WebView webView(MyCollectActivity collect) {
        for (android.support.v4.app.Fragment f : collect.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodCollectListFragment && f.getView() != null) {
                return (WebView) f.getView().findViewById(R.id.wv);
            }
        }
        return null;
    }
}
