/*
 * Covers the album (huaga) screens, each built from the intent the previous one started or from an
 * intent made in the test, with a canned stub server reply for each favorites.php route. The
 * static helpers open and started from StubServerRule take the next started intent and build a
 * screen, given the text it is expected to show or null. The private request helper fetches the
 * first request made to a route, so tests clear the recorded requests before a route is used a
 * second time. Ownership is set by pairing signIn with the userid inside the album built by
 * album().
 */
package com.vallenia.project.ui.huaga;

import static com.vallenia.project.StubServerRule.open;
import static com.vallenia.project.StubServerRule.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/** Albums (huaga): the list, an album's drawings, its manager, adding a drawing to albums, a new album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HuagaListActivityTest {

    /**
     * One drawing, id 51, used both by the album detail list and by the manager that removes it;
     * the test checks it is sent as paintid.
     */
    private static final String DRAWS = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"list\":[{\"id\":\"51\","
            + "\"title\":\"荷塘月色\",\"introduce\":\"水墨\",\"nickname\":\"老墨\",\"thumb\":\"\"}]}}";

    /**
     * This rule is given a data directory, unlike the other tests in this package, which use the
     * no-argument constructor.
     */
    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void homeOpensTheAlbumList() {
        server.server.respond("AndroidApi/favorites.php?m=favorites_total", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"8\",\"userid\":\"3\",\"nickname\":\"画家甲\",\"name\":\"山水集\",\"introduce\":\"山水\","
                + "\"number\":\"2\",\"thumb\":\"\"}]}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // select_tv is looked up only once the home page's header exists, so the tap comes after a
        // null check rather than failing on it.
        StubServerRule.waitFor("the header of the home page", () -> home.findViewById(R.id.select_tv) != null);
        home.findViewById(R.id.select_tv).performClick();

        HuagaListActivity list = open(HuagaListActivity.class, started(), "山水集");

        // The album list's first request asks for page 1 with a page size of 10.
        StubServer.Request request = request("favorites_total");
        assertEquals("1", request.param("page"));
        assertEquals("10", request.param("pagesize"));
        assertTrue(texts(list).contains("山水集"));

        // Tapping the row passes the album to its detail screen as a serialized Huaga under hg,
        // and its id must be 8.
        list.findViewById(R.id.ll_content).performClick();
        Huaga opened = (Huaga) started().getSerializableExtra("hg");
        assertEquals("8", opened.getId());
    }

    @Test
    public void ownerSeesTheAlbumsDrawingsAndRemovesOne() {
        // Signing in as user 3 matches the userid of the album built by album("3"), which makes
        // the viewer the album's owner.
        server.signIn("3", "画家甲");
        server.server.respond("AndroidApi/favorites.php?m=favorites_count_list", DRAWS);
        HuagaDetailActivity detail = open(HuagaDetailActivity.class, new Intent().putExtra("hg", album("3")), "荷塘月色");

        // The detail screen asks for the album's drawings by the album's id, 8.
        assertEquals("8", request("favorites_count_list").param("id"));
        assertTrue(texts(detail).contains("荷塘月色"));
        // The album's number 2 is shown as 2 篇画谱, with a space, unlike the highlight screens'
        // 15篇画谱.
        assertTrue(texts(detail).contains("2 篇画谱"));
        // The manager icon is shown because the signed-in user owns the album.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_manager).getVisibility());

        detail.findViewById(R.id.iv_manager).performClick();
        DrawManagerActivity manager = open(DrawManagerActivity.class, started(), "荷塘月色");
        assertTrue(texts(manager).contains("荷塘月色"));

        // The manager's removal is awaited by route, so earlier requests are cleared first and the
        // lookup finds the delete's request.
        server.server.clearRequests();
        manager.findViewById(R.id.iv_delete).performClick();
        // Removal needs the confirmation dialog's positive button before any request is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        StubServerRule.waitFor("the drawing to be removed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Removing a drawing uses the favorites_count_add route, with the album id 8 and the
        // drawing id 51.
        StubServer.Request remove = request("favorites_count_add");
        assertEquals("8", remove.param("id"));
        assertEquals("51", remove.param("paintid"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void othersAlbumHasNoManagerAndNoAlbumClosesTheScreens() {
        // No signIn here, so the viewer is not user 3 and does not own the album.
        server.server.respond("AndroidApi/favorites.php?m=favorites_count_list", DRAWS);
        HuagaDetailActivity detail = open(HuagaDetailActivity.class, new Intent().putExtra("hg", album("3")), "荷塘月色");
        // A non-owner gets no manager icon, though sharing still opens its dialog.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_manager).getVisibility());
        detail.findViewById(R.id.iv_share).performClick();
        StubServerRule.waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Built with no hg extra, both the detail and the manager screen finish at once.
        assertTrue(Robolectric.buildActivity(HuagaDetailActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DrawManagerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void drawingGoesIntoAnAlbumAndIntoANewOne() {
        server.signIn("3", "画家甲");
        server.server.respond("AndroidApi/favorites.php?m=favorites_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"8\",\"name\":\"山水集\",\"introduce\":\"山水\",\"number\":\"2\",\"thumb\":\"\"}]}");
        // darwId is the key under which the drawing's id is passed, and the screen sends it as
        // paintid when it lists albums.
        Intent intent = new Intent().putExtra("darwId", "51").putExtra("drawThumb", "").putExtra("drawTitle", "荷塘月色")
                .putExtra("drawIntro", "水墨");
        AddIntoHuagaActivity add = open(AddIntoHuagaActivity.class, intent, "山水集");
        assertEquals("51", request("favorites_list").param("paintid"));
        assertTrue(texts(add).contains("山水集"));

        // Tapping add on the album row sends favorites_count_add for album 8, and the row's count
        // goes from 2 to 3.
        add.findViewById(R.id.iv_add_or_cancel).performClick();
        StubServerRule.waitFor("the album's new count", () -> texts(add).contains("3"));
        assertEquals("8", request("favorites_count_add").param("id"));
        assertTrue(texts(add).contains("3"));

        add.findViewById(R.id.tv_add_new_huaga).performClick();
        // The intent is kept so the new-album screen's result can later be delivered as the answer
        // to this exact request.
        Intent create = started();
        NewOrEditHuagaActivity album = open(NewOrEditHuagaActivity.class, create, null);
        // Confirming with an empty name only shows the toast asking for a name.
        album.findViewById(R.id.tv_ensure).performClick();
        assertEquals("请输入画夹名称", ShadowToast.getTextOfLatestToast());

        // The favorites_add reply returns id 12 for the new album, and that id comes back to the
        // add screen through the result.
        server.server.respond("AndroidApi/favorites.php?m=favorites_add", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"id\":\"12\"}}");
        ((EditText) album.findViewById(R.id.et_name)).setText("花鸟集");
        ((EditText) album.findViewById(R.id.et_intro)).setText("花鸟");
        album.findViewById(R.id.tv_ensure).performClick();
        // The result is set after the reply arrives, so the test waits for RESULT_OK before
        // checking the request.
        StubServerRule.waitFor("the new album", () -> shadowOf(album).getResultCode() == Activity.RESULT_OK);
        assertEquals("花鸟集", request("favorites_add").param("name"));
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());

        // The album list reply is replaced with the new album, registered before the result is
        // delivered.
        server.server.respond("AndroidApi/favorites.php?m=favorites_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"12\",\"name\":\"花鸟集\",\"introduce\":\"花鸟\",\"number\":\"0\",\"thumb\":\"\"}]}");
        // Clearing matters here: without it, request("favorites_count_add") would return the
        // earlier request for album 8 instead of the one for album 12.
        server.server.clearRequests();
        // Delivering the result stands in for returning from the new-album screen, and the add
        // screen responds by putting the drawing into album 12.
        shadowOf(add).receiveResult(create, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals("12", request("favorites_count_add").param("id"));
    }

    @Test
    public void editingAnAlbumSendsItsId() {
        server.signIn("3", "画家甲");
        // An id extra puts the screen in edit mode, and name and intro prefill the fields.
        Intent intent = new Intent().putExtra("id", "8").putExtra("name", "山水集").putExtra("intro", "山水");
        NewOrEditHuagaActivity album = open(NewOrEditHuagaActivity.class, intent, null);
        assertEquals("山水集", ((EditText) album.findViewById(R.id.et_name)).getText().toString());

        // Confirming without changes sends favorites_edit with the album id 8 and the prefilled
        // intro as introduce.
        album.findViewById(R.id.tv_ensure).performClick();
        assertEquals("8", request("favorites_edit").param("id"));
        assertEquals("山水", request("favorites_edit").param("introduce"));
    }

    /**
     * Builds a Huaga from JSON so the test needs no setters; id 8 and number 2 are fixed, and only
     * userid varies, which decides whether the signed-in user owns the album.
     */
    private static Huaga album(String userid) {
        return new Gson().fromJson("{\"id\":\"8\",\"userid\":\"" + userid + "\",\"name\":\"山水集\","
                + "\"introduce\":\"山水\",\"number\":\"2\",\"thumb\":\"\"}", Huaga.class);
    }

    /** The first request of the album route with this m, once it has come. */
    private StubServer.Request request(String m) {
        // Because the first matching request is returned, a test that uses a route twice clears
        // the recorded requests in between.
        return server.awaitRequest("AndroidApi/favorites.php?m=" + m);
    }

    /**
     * Collects the texts visible anywhere in the screen's window, including the title bar.
     */
    private static List<String> texts(Activity screen) {
        return StartApp.visibleTexts(screen.getWindow().getDecorView());
    }
}
