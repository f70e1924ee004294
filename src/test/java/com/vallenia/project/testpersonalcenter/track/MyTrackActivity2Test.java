/*
 * Tests the footprint screen. open() signs in, registers the responses for the content footprints
 * and for the goods seen, builds the screen and waits for the footprint title. The tests then
 * clear the footprints through the confirm dialog, switch to the shop tab, which loads the goods
 * list, and check that without a login the screen closes and starts the login screen.
 */
package com.vallenia.project.testpersonalcenter.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyTrackActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheContentFootprintsAndClearsThem() {
        MyTrackActivity2 activity = open();
        // Only texts inside the view pager are collected, so the date header and the title must
        // both show there.
        List<String> texts = StartApp.visibleTexts(activity.findViewById(R.id.vp));
        assertTrue(texts.toString(), texts.contains("2024-05-01"));
        assertTrue(texts.toString(), texts.contains("春山图"));

        activity.findViewById(R.id.tv_delete).performClick();
        // Clearing asks for confirmation first, and the positive button of the latest dialog
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // The toast appears once the clear request has returned, so it marks the end of the
        // asynchronous step.
        StubServerRule.waitFor("the footprints to be cleared", () -> ShadowToast.getTextOfLatestToast() != null);

        // A recorded examine_del request proves the clear was sent to the server and not only
        // applied locally.
        assertNotNull(server.request("AndroidApi/other.php?m=examine_del"));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(StartApp.visibleTexts(activity.findViewById(R.id.vp)).contains("春山图"));
    }

    @Test
    public void theShopTabShowsTheGoodsSeen() {
        MyTrackActivity2 activity = open();
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).select();
        StubServerRule.waitFor("the goods seen", () -> StartApp.visibleTexts(activity.findViewById(R.id.vp)).contains("羊毫毛笔"));

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
        assertTrue(StartApp.visibleTexts(activity.findViewById(R.id.vp)).contains("羊毫毛笔"));
        StubServer.Request request = server.request("paintshelf/collection/list.html");
        // The first goods request asks for page 1 with state 1.
        assertEquals("1", request.param("page"));
        assertEquals("1", request.param("state"));
    }

    @Test
    public void withoutALoginItOpensTheLoginScreen() {
        // No signIn happens here, so the screen has no login.
        MyTrackActivity2 activity = Robolectric.buildActivity(MyTrackActivity2.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private MyTrackActivity2 open() {
        server.signIn("42", "小明");
        // The responses are registered before the screen is built so its first load receives them.
        // There is one day group, "2024-05-01", holding the single item "春山图".
        server.server.respond("AndroidApi/other.php?m=examine_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"addtimes\":\"1714521600\","
                + "\"addtimest\":\"2024-05-01\",\"list\":[{\"id\":\"7\",\"catid\":\"1\",\"title\":\"春山图\",\"thumb\":\"\",\"addtime\":\"1714521600\"}]}]}");
        // The goods response uses errorCode "000000", not the "0" used by the other endpoint.
        server.server.respond("paintshelf/collection/list.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"timestamp\":\"1714521600\","
                + "\"goodsList\":[{\"name\":\"羊毫毛笔\",\"photo\":\"\"}]}");
        MyTrackActivity2 activity = Robolectric.buildActivity(MyTrackActivity2.class).setup().get();
        // Waiting for the footprint title keeps every test from starting before the first list has
        // rendered.
        StubServerRule.waitFor("the footprints", () -> StartApp.visibleTexts(activity.findViewById(R.id.vp)).contains("春山图"));
        return activity;
    }

}
