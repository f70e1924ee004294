/*
 * Tests the materials screens against the stub server: the category list reached from home, a
 * material's detail with its article and comments, its drawing and works lists, and the comment
 * form. Screens are chained by reading the next started intent and opening the next screen with
 * it. Most tests begin with detail(), which opens the detail for material 31 (朱砂). It also clears
 * the intents started during its setup, so later reads see only what the test's taps start.
 */
package com.vallenia.project.ui.knowledge;

import static com.vallenia.project.StubServerRule.open;
import static com.vallenia.project.StubServerRule.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.ui.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/** Materials (knowledge): categories, a material's article and comments, its drawings and works, commenting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaterialListActivityTest {

    private static final String OK = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":";

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void categoriesFromTheHomeNavigationOpenAMaterial() {
        // One category 颜料 holding material 朱砂 with id 31 and ix 0, the same material that
        // material() builds.
        server.server.respond("AndroidApi/matching.php?m=material_fication", OK + "[{\"id\":\"1\",\"keyname\":\"颜料\","
                + "\"ix\":\"0\",\"childlist\":[{\"id\":\"31\",\"keyname\":\"朱砂\",\"images\":\"\"}]}]}");
        server.server.respond("AndroidApi/painting.php?m=painting_index", OK + "{\"painting_list\":[],"
                + "\"banner_list\":{\"banner\":[]}}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StubServerRule.waitFor("the navigation of the draw tab", () -> home.findViewById(R.id.tv_material) != null);
        home.findViewById(R.id.tv_material).performClick();
        MaterialListActivity list = open(MaterialListActivity.class, started(), "朱砂");

        assertTrue(texts(list).contains("颜料"));
        assertTrue(texts(list).contains("朱砂"));
        list.findViewById(R.id.fl_content).performClick();
        MaterialDetailActivity detail = open(MaterialDetailActivity.class, started(), null);
        IntelligentMaterialChild material = (IntelligentMaterialChild) detail.getIntent().getSerializableExtra("material");
        assertEquals("0", material.getIx());
        // The article URL ends in the material id, 31.
        assertEquals("http://test-mall.artshop.example/materials/info/31", shadowOf(webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void materialShowsCommentsOnceTheArticleLoadsAndLeadsToTheFullList() {
        // Five comments; the fifth, 不错, is then looked for on the full list.
        String comments = "{\"list\":[" + comment("1", "颜色正") + "," + comment("2", "好用") + "," + comment("3", "细腻")
                + "," + comment("4", "耐晒") + "," + comment("5", "不错") + "]}}";
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_list", OK + comments);
        MaterialDetailActivity detail = detail();
        // The send button is hidden while the article has not finished loading.
        assertEquals(View.GONE, detail.findViewById(R.id.fl_send).getVisibility());

        WebView wv = webView(detail);
        // The shadow WebView loads nothing, so the page-finished callback is called by hand; the
        // comments are requested after it, with newsid 31.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        StubServerRule.waitFor("the comments", () -> texts(detail).contains("颜色正"));
        assertEquals("31", request("publicedit_list").param("newsid"));
        assertTrue(texts(detail).contains("颜色正"));

        detail.findViewById(R.id.tv_more).performClick();
        // The full list is titled with the material name and shows the fifth comment.
        MaterialCommentListActivity all = open(MaterialCommentListActivity.class, started(), "不错");
        assertTrue(texts(all).contains("大家说 - 朱砂"));
        assertTrue(texts(all).contains("不错"));

        detail.findViewById(R.id.fl_send).performClick();
        // The send button then starts the comment form.
        assertEquals(SendMaterialCommentActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void toolbarOpensTheMaterialsDrawingsAndWorks() {
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_paintlist", OK + "[{\"id\":\"51\",\"title\":\"荷塘月色\","
                + "\"thumb\":\"\"}]}");
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_copyslist", OK + "[{\"id\":\"61\",\"content\":\"临摹一幅\","
                + "\"images\":\"\"}]}");
        MaterialDetailActivity detail = detail();
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);

        // Menu actions are run by item id, as a tap on the item would run them.
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_draw, 0);
        MaterialDrawListActivity draws = open(MaterialDrawListActivity.class, started(), "荷塘月色");
        // The list's title joins its kind and the material name.
        assertEquals("画谱 - 朱砂", ((Toolbar) draws.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("31", request("publicedit_paintlist").param("newsid"));
        assertTrue(texts(draws).contains("荷塘月色"));

        toolbar.getMenu().performIdentifierAction(R.id.toolbar_opus, 0);
        MaterialOpusListActivity works = open(MaterialOpusListActivity.class, started(), "临摹一幅");
        assertTrue(texts(works).contains("临摹一幅"));
    }

    @Test
    public void commentNeedsTextAndIsSentForTheMaterial() {
        // Posting needs a signed-in user.
        server.signIn("7", "小画");
        SendMaterialCommentActivity send = open(SendMaterialCommentActivity.class,
                new Intent().putExtra("material", material()), null);
        // With the text empty, the menu button only shows a toast and nothing is sent.
        send.findViewById(R.id.iv_toolbar_menu).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.et)).setText("颜色很正");
        send.findViewById(R.id.iv_toolbar_menu).performClick();
        // The send completes in the background; the success toast marks its end, and after it the
        // form has finished.
        StubServerRule.waitFor("the comment to be sent", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request request = request("publicedit_add");
        assertEquals("31", request.param("newsid"));
        assertEquals("颜色很正", request.param("content"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
    }

    @Test
    public void ownCommentIsEditedFromTheMaterial() {
        // User 3 matches the userid in every comment() entry, so the comment is this user's own
        // and can be modified.
        server.signIn("3", "画家甲");
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_list", OK + "{\"list\":[" + comment("9", "颜色正") + "]}}");
        MaterialDetailActivity detail = detail();
        WebView wv = webView(detail);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        StubServerRule.waitFor("the comments", () -> texts(detail).contains("颜色正"));

        detail.findViewById(R.id.clv).findViewById(R.id.ll_content).performClick();
        // The comment's dialog offers modify, which starts the form already filled with the old
        // text.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_modify).performClick();
        SendMaterialCommentActivity edit = open(SendMaterialCommentActivity.class, started(), null);
        assertEquals("颜色正", ((EditText) edit.findViewById(R.id.et)).getText().toString());
        ((EditText) edit.findViewById(R.id.et)).setText("颜色很正");
        edit.findViewById(R.id.iv_toolbar_menu).performClick();
        StubServerRule.waitFor("the comment to be changed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The edit request names the comment by its id, 9.
        assertEquals("9", request("publicedit_edit").param("id"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentScreenAsksGuestsToLogInAndScreensWithoutMaterialClose() {
        // No one is signed in here, so the form finishes at once and starts LoginActivity.
        Activity send = Robolectric.buildActivity(SendMaterialCommentActivity.class,
                new Intent().putExtra("material", material())).setup().get();
        assertTrue(send.isFinishing());
        assertEquals("com.vallenia.project.ui.login.LoginActivity", started().getComponent().getClassName());

        Class<?>[] screens = {MaterialDetailActivity.class, MaterialCommentListActivity.class,
                MaterialDrawListActivity.class, MaterialOpusListActivity.class};
        for (Class<?> screen : screens) {
            // as on a device, a screen that finishes in onCreate is not resumed
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen.asSubclass(Activity.class)).create().get()
                    .isFinishing());
        }
    }

    /**
     * Drops the intents started while the detail opened, so the next started() read is one caused
     * by a tap in the test.
     */
    private MaterialDetailActivity detail() {
        MaterialDetailActivity detail = open(MaterialDetailActivity.class, new Intent().putExtra("material", material()), null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return detail;
    }

    /**
     * Material 31 named 朱砂, with empty images and ix 0, built by Gson from JSON.
     */
    private static IntelligentMaterialChild material() {
        return new Gson().fromJson("{\"id\":\"31\",\"keyname\":\"朱砂\",\"images\":\"\",\"ix\":\"0\"}",
                IntelligentMaterialChild.class);
    }

    /**
     * A comment by user 3, 画家甲, with zero likes; content is placed into the JSON as is, so it must
     * not contain a double quote.
     */
    private static String comment(String id, String content) {
        return "{\"id\":\"" + id + "\",\"userid\":\"3\",\"nickname\":\"画家甲\",\"inputtime\":\"2024-05-01\",\"content\":\""
                + content + "\",\"zambia\":\"0\",\"iszambia\":false}";
    }

    /** The first request of the material route with this m, once it has come. */
    private StubServer.Request request(String m) {
        return server.awaitRequest("AndroidApi/publicedit.php?m=" + m);
    }

    private static WebView webView(Activity screen) {
        // The detail holds its WebView as the first child of the fl_wv frame.
        return (WebView) ((FrameLayout) screen.findViewById(R.id.fl_wv)).getChildAt(0);
    }

    private static List<String> texts(Activity screen) {
        // Visible texts from the screen's whole window.
        return StartApp.visibleTexts(screen.getWindow().getDecorView());
    }
}
