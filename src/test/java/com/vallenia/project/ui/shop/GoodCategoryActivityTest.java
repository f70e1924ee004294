package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.home.FragmentShop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The shop tab's entries: categories, goods lists, settling in. */
@RunWith(RobolectricTestRunner.class)
public class GoodCategoryActivityTest {

    /**
     * This rule is given the stubs/server/data directory, unlike the other tests' rules, which
     * take no argument.
     */
    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void categoryIconOpensTheCategoriesAndACategoryOpensItsGoodsList() {
        // The shop tab has to be selected before FragmentShop's view and bridge can be reached.
        Home2Activity home = shopTab();
        ((FragmentShop) home.getSupportFragmentManager().findFragmentById(R.id.fragment_shop))
                .getView().findViewById(R.id.iv_category).performClick();
        // The category icon starts GoodCategoryActivity, which is built here from the intent the
        // home screen recorded.
        GoodCategoryActivity category = Robolectric.buildActivity(GoodCategoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // "mall/category" on the shop base gives the loaded URL.
        assertEquals("http://test-mall.shop.example/mall/category", shadowOf(GoodDetailActivityTest.page(category)).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(category.getWindow().getDecorView()).contains("商品分类"));
        ((GoodCategoryActivity.GoodCategoryInterface) shadowOf(GoodDetailActivityTest.page(category))
                .getJavascriptInterface("androidJs")).RoutePush("mallList", "mall/list?cid=3");
        // Idles the main looper so that anything the bridge call posted there runs before the
        // started intent is read; without it the intent may not be there yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(category).getNextStartedActivity();
        assertEquals(GoodListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("http://test-mall.shop.example/mall/list?cid=3", list.getStringExtra("url"));
    }

    @Test
    public void hotListOpensWithItsTitleAndAGoodInItOpensTheGood() {
        Home2Activity home = shopTab();
        // RoutePushHot takes a third argument, the title the list screen shows.
        js(home).RoutePushHot("mallListHot", "mall/list?hot=1", "热卖画材");
        shadowOf(Looper.getMainLooper()).idle();
        GoodListActivity list = Robolectric.buildActivity(GoodListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // The title comes from the bridge argument, not from the page.
        assertTrue(StartApp.visibleTexts(list.getWindow().getDecorView()).contains("热卖画材"));
        assertEquals("http://test-mall.shop.example/mall/list?hot=1", shadowOf(GoodDetailActivityTest.page(list)).getLastLoadedUrl());
        ((GoodListActivity.GoodListInterface) shadowOf(GoodDetailActivityTest.page(list)).getJavascriptInterface("androidJs"))
                .RoutePush("mallDetail", "mall/detail?id=8");
        // Idled again, because this bridge call also posts its navigation.
        shadowOf(Looper.getMainLooper()).idle();
        // "mallDetail" picks GoodDetailActivity.
        assertEquals(GoodDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settleInLinkOpensTheSettleInPage() {
        Home2Activity home = shopTab();
        // The page type "mallHCRuZhu" picks SettleInActivity.
        js(home).RoutePush("mallHCRuZhu", "mall/settle");
        shadowOf(Looper.getMainLooper()).idle();
        SettleInActivity settle = Robolectric.buildActivity(SettleInActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals("http://test-mall.shop.example/mall/settle", shadowOf(GoodDetailActivityTest.page(settle)).getLastLoadedUrl());
        // The settle-in screen shows the text "入驻" once it is built.
        assertTrue(StartApp.visibleTexts(settle.getWindow().getDecorView()).contains("入驻"));
    }

    @Test
    public void unknownPageTypeOpensNothing() {
        Home2Activity home = shopTab();
        // A page type with no matching screen is expected to do nothing at all.
        js(home).RoutePush("mallUnknown", "mall/x");
        shadowOf(Looper.getMainLooper()).idle();
        // Even after idling, no intent was recorded, so nothing was started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    private static Home2Activity shopTab() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // Clicking the shop entry of the bottom bar shows FragmentShop, which the other helpers
        // look up by fragment_shop.
        home.findViewById(R.id.bottombar_shop).performClick();
        return home;
    }

    private static FragmentShop.JSInterface js(Home2Activity home) {
        FragmentShop shop = (FragmentShop) home.getSupportFragmentManager().findFragmentById(R.id.fragment_shop);
        // The shop bridge is registered under "androidJs" on the fragment's wv WebView, which is
        // found by id here, unlike the fl_wv screens.
        return (FragmentShop.JSInterface) shadowOf((WebView) shop.getView().findViewById(R.id.wv)).getJavascriptInterface("androidJs");
    }
}
