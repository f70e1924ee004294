/*
 * Follows the home screen's recommendation block to its "more" list, and from there to a single
 * good. The footer helper of another test supplies the home view. A click on its more button
 * starts the list activity, and the test builds that activity from the intent recorded on the
 * application. It then acts as the list page's script through the shared bridge helper. It checks
 * that a login query answers the page with the user id and token, and that a route push opens the
 * good's detail screen with a full address.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.shop.GoodDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendationMoreActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void moreOfTheHomeRecommendationsOpensTheShopListWhichOpensAGood() throws Exception {
        View recommendations = AfavoriteMoreActivityTest.homeFooter(server).findViewById(R.id.recomm_view);
        // The recommended item must be visible before the more button is tried, which shows the
        // block has loaded its stub data.
        assertTrue(StartApp.visibleTexts(recommendations).contains("貂毛画笔"));
        recommendations.findViewById(R.id.tv_more).performClick();

        RecommendationMoreActivity more = Robolectric.buildActivity(RecommendationMoreActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) more.findViewById(R.id.fl_wv)).getChildAt(0);

        assertEquals("商品推荐", ((TextView) more.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("https://test-mall.paintshop.example/mall/list?category=", shadowOf(web).getLastLoadedUrl());
        // The screen answers isLogin by loading a javascript: URL carrying the user id and token,
        // which is why the next assertion reads it as the last loaded URL.
        MaterialEvaluationActivityTest.js(web, "isLogin");
        assertEquals("javascript:UAUidToken('42','t42')", shadowOf(web).getLastLoadedUrl());
        // The second argument is a path relative to the mall host; the detail intent's url extra
        // must be that path joined onto the host's base.
        MaterialEvaluationActivityTest.js(web, "RoutePush", "mallDetail", "mall/detail?id=g1");
        Intent good = shadowOf(more).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("https://test-mall.paintshop.example/mall/detail?id=g1", good.getStringExtra("url"));
    }
}
