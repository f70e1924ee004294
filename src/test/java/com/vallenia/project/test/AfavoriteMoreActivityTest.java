/*
 * Covers the home page footer's favourites block and the list screen its more link opens.
 * homeFooter signs in, stubs the shop's favourite and goods-ad endpoints and opens the home page.
 * It waits until HomePageFragment has stored both lists, scrolls the recycler view to its last
 * item and waits until both stubbed names are visible. Other test classes reuse it. The test then
 * follows the more link, checks the list page URL and calls the page's favour bridge to open one
 * favourite.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AfavoriteMoreActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The signed-in home page scrolled to its footer ("我喜欢的", "商品推荐" from the shop's answers). */
    static View homeFooter(StubServerRule server) {
        server.signIn("42", "小明");
        // One favourite, id 5 named 油画收藏 with major 油画: the footer test and the details test both
        // assert these values.
        server.server.respond("artapp/favorite/indexList.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\","
                + "\"dataList\":[{\"id\":\"5\",\"name\":\"油画收藏\",\"cover\":\"\",\"major\":\"油画\"}]}");
        server.server.respond("artapp/goods/indexAd.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\","
                + "\"dataList\":[{\"goodsId\":\"g1\",\"name\":\"貂毛画笔\",\"photo\":\"\"}]}");
        Home2Activity home = HomePageFragmentTest.open(server, 0);
        // the footer is built once, from the shop's answers as they stand when it comes into view
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fragment_draw2).getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof HomePageFragment).findFirst().get();
        // Reads the fragment's afavoriteList and commodityRecoList fields by name. Scrolling
        // before both are filled would build the footer from empty lists.
        StubServerRule.waitFor("the shop's answers",
                () -> !((List<?>) StubServerRule.stored(page, "afavoriteList")).isEmpty()
                        && !((List<?>) StubServerRule.stored(page, "commodityRecoList")).isEmpty());
        EasyRecyclerView rv = (EasyRecyclerView) home.findViewById(R.id.homepage_rv);
        // Scrolling to the last adapter position brings the footer into view, which is when it is
        // built.
        rv.getRecyclerView().scrollToPosition(rv.getRecyclerView().getAdapter().getItemCount() - 1);
        StubServerRule.waitFor("the footer", () -> StartApp.visibleTexts(home.getWindow().getDecorView())
                .containsAll(java.util.Arrays.asList("油画收藏", "貂毛画笔")));
        return home.getWindow().getDecorView();
    }

    @Test
    public void footerShowsTheFavouritesAndMoreOpensTheListWhichOpensOne() throws Exception {
        View footer = homeFooter(server);
        View favourites = footer.findViewById(R.id.afavorite_view);
        assertTrue(StartApp.visibleTexts(favourites).containsAll(java.util.Arrays.asList("油画收藏", "油画")));

        favourites.findViewById(R.id.tv_more).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AfavoriteMoreActivity more = Robolectric.buildActivity(AfavoriteMoreActivity.class, intent).setup().get();

        assertEquals("http://test-mall.paintapp.example/veryLove/loveList",
                shadowOf(MaterialEvaluationActivityTest.web(more)).getLastLoadedUrl());
        // Calls the page's favour bridge with id 6, as the page's script would, so the list screen
        // should start the details screen with that id.
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(more), "favour", "6");
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(AfavoriteDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("id"));
    }
}
