/*
 * Tests the intelligent-matching screens against the stub server: the parameter screens in both
 * forms, the result screen and the drawing list. Each test scripts JSON answers for the routes a
 * screen calls, opens the screen and taps through it. It then reads the next started intent with
 * started() and opens the following screen with exactly that intent. The assertions cover the
 * extras passed along, the query parameters the stub recorded, and the texts on screen.
 */
package com.vallenia.project.ui.intelligent;

import static com.vallenia.project.StubServerRule.open;
import static com.vallenia.project.StubServerRule.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/** Intelligent matching: pick materials or symbols, see the matches, open the drawings of one match. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntelligentParamsActivityTest {

    /**
     * Success envelope with errorCode 0, left open: callers append the data value and the closing
     * brace.
     */
    private static final String OK = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":";
    /**
     * One group 笔 with ix 0 and three children with ids 11, 12 and 13; three are needed to go past
     * the two-choice limit.
     */
    private static final String MATERIALS = OK + "[{\"id\":\"1\",\"keyname\":\"笔\",\"ix\":\"0\",\"childlist\":["
            + "{\"id\":\"11\",\"keyname\":\"狼毫\",\"images\":\"\"},{\"id\":\"12\",\"keyname\":\"羊毫\",\"images\":\"\"},"
            + "{\"id\":\"13\",\"keyname\":\"兼毫\",\"images\":\"\"}]}]}";

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void materialMatchFromTheHomeNavigationLeadsToItsDrawings() {
        // The home screen loads its index first, so empty painting and banner lists are scripted
        // for it.
        server.server.respond("AndroidApi/painting.php?m=painting_index", OK + "{\"painting_list\":[],"
                + "\"banner_list\":{\"banner\":[]}}}");
        server.server.respond("AndroidApi/matching.php?m=material_fication", MATERIALS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StubServerRule.waitFor("the navigation of the draw tab", () -> home.findViewById(R.id.tv_intelligent) != null);
        home.findViewById(R.id.tv_intelligent).performClick();
        // The navigation tap starts IntelligentParamsActivity0614, which is opened here with the
        // started intent.
        IntelligentParamsActivity0614 params = open(IntelligentParamsActivity0614.class, started(), "狼毫");
        assertTrue(texts(params).contains("狼毫"));

        // Picks the first material, 狼毫 with id 11, and then submits.
        params.findViewById(R.id.pmsv).findViewById(R.id.fl_content).performClick();
        params.findViewById(R.id.pmbb).findViewById(R.id.tv_submit).performClick();
        Intent match = started();
        // Material matching is type 1; arr_key holds the child id 11, and arr_ix holds the group's
        // ix 0.
        assertEquals(1, match.getIntExtra("type", 0));
        assertArrayEquals(new String[]{"11"}, match.getStringArrayExtra("arr_key"));
        assertArrayEquals(new String[]{"0"}, match.getStringArrayExtra("arr_ix"));

        // count 3 becomes the label 共3篇画谱, and the key title gives the heading 智能配谱 - 狼毫.
        server.server.respond("AndroidApi/matching.php?m=materials", OK + "[{\"count\":\"3\",\"keys\":\"11\","
                + "\"key\":[{\"title\":\"狼毫\"}],\"content\":[{\"thumb\":\"\"}]}]}");
        IntelligentResultActivity result = open(IntelligentResultActivity.class, match, "共3篇画谱");
        // The result screen sends each chosen key and ix as indexed parameters, here key[0] and
        // ix[0].
        assertEquals("11", request("materials").param("key[0]"));
        assertEquals("0", request("materials").param("ix[0]"));
        assertTrue(texts(result).contains("智能配谱 - 狼毫"));
        assertTrue(texts(result).contains("共3篇画谱"));

        server.server.respond("AndroidApi/matching.php?m=materialslist", OK + "{\"content\":[{\"id\":\"5\",\"title\":\"兰花\","
                + "\"ficationname\":\"工笔\",\"stepnum\":\"6\",\"consume\":\"2\",\"difficulty\":\"3\",\"thumb\":\"\"}]}}");
        ((android.view.ViewGroup) result.findViewById(R.id.ll_content)).getChildAt(0).findViewById(R.id.ll_content).performClick();
        IntelligentListActivity list = open(IntelligentListActivity.class, started(), "兰花");
        // The list asks for page 1 of key 11, the key of the tapped match.
        assertEquals("11", request("materialslist").param("key"));
        assertEquals("1", request("materialslist").param("page"));
        assertTrue(texts(list).contains("兰花"));
    }

    @Test
    public void symbolTabMatchesAndShowsAnEmptyResult() {
        // Symbol groups come from a different route, and each child carries its id under keyid
        // instead of id.
        server.server.respond("AndroidApi/painting_extend.php?m=painting_colour", OK + "[{\"keyname\":\"吉祥\",\"childlist\":["
                + "{\"keyid\":\"21\",\"keyname\":\"牡丹\"}]}]}");
        IntelligentParamsActivity params = open(IntelligentParamsActivity.class, new Intent(), "牡丹");
        View symbols = fragment(params, FragmentSymbolize.class).getView();
        // The window also shows 画材, the material tab's title, next to the symbol tab.
        assertTrue(StartApp.visibleTexts(params.getWindow().getDecorView()).contains("画材"));

        symbols.findViewById(R.id.pssv).findViewById(R.id.tv).performClick();
        symbols.findViewById(R.id.psbb).findViewById(R.id.tv_submit).performClick();
        // Symbol matching is type 2, and its key is the keyid 21.
        Intent match = started();
        assertEquals(2, match.getIntExtra("type", 0));
        assertArrayEquals(new String[]{"21"}, match.getStringArrayExtra("arr_key"));

        // An empty data array makes the result screen show its empty view.
        server.server.respond("AndroidApi/matching.php?m=symbol", OK + "[]}");
        IntelligentResultActivity result = open(IntelligentResultActivity.class, match, null);
        StubServerRule.waitFor("the empty result", () -> result.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void materialTabAllowsTwoChoicesAndScreensWithoutKeysClose() {
        server.server.respond("AndroidApi/matching.php?m=material_fication", MATERIALS);
        IntelligentParamsActivity params = open(IntelligentParamsActivity.class, new Intent(), "狼毫");
        View materials = fragment(params, FragmentMaterial.class).getView().findViewById(R.id.pmsv);
        android.widget.GridView grid = (android.widget.GridView) materials.findViewById(R.id.gv);
        // Taps all three children of MATERIALS; the third tap is refused with a toast.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.fl_content).performClick();
        }
        assertEquals("最多选择两项", ShadowToast.getTextOfLatestToast());

        // A result screen whose key and ix arrays differ in length (one against two) finishes
        // during setup. So does a list screen given only a type.
        assertTrue(Robolectric.buildActivity(IntelligentResultActivity.class, new Intent().putExtra("type", 1)
                .putExtra("arr_key", new String[]{"11"}).putExtra("arr_ix", new String[]{"0", "1"})).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(IntelligentListActivity.class, new Intent().putExtra("type", 1))
                .setup().get().isFinishing());
    }

    @Test
    public void refusedMaterialsOfferARetry() {
        // errorCode 1 leads to the failure text 获取画材失败 with a snackbar retry action.
        server.server.respond("AndroidApi/matching.php?m=material_fication", "{\"errorCode\":\"1\",\"errorMsg\":\"忙\"}");
        IntelligentParamsActivity0614 params = open(IntelligentParamsActivity0614.class, new Intent(), "获取画材失败");
        assertTrue(texts(params).contains("获取画材失败"));

        server.server.respond("AndroidApi/matching.php?m=material_fication", MATERIALS);
        // Requests are cleared, so the count below covers only the retry, which must make exactly
        // one call.
        server.server.clearRequests();
        params.findViewById(android.support.design.R.id.snackbar_action).performClick();
        StubServerRule.waitFor("the materials", () -> texts(params).contains("狼毫"));
        assertEquals(1, server.requests("AndroidApi/matching.php?m=material_fication").size());
        assertTrue(texts(params).contains("狼毫"));
    }

    /**
     * Returns the first attached support fragment of the given class, and fails the test if there
     * is none.
     */
    private static Fragment fragment(Activity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first request of the matching route with this m, once it has come. */
    private StubServer.Request request(String m) {
        return server.awaitRequest("AndroidApi/matching.php?m=" + m);
    }

    /**
     * Visible texts from the screen's whole window, starting at the decor view.
     */
    private static List<String> texts(Activity screen) {
        return StartApp.visibleTexts(screen.getWindow().getDecorView());
    }
}
