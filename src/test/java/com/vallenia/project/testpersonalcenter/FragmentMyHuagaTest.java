/*
 * Drives the collection screen's fourth tab against a stubbed favorites list of one folder. The
 * test checks that the folder's name and count are shown and that the list was requested for the
 * signed-in user. It then taps the folder row, which starts HuagaDetailActivity2. Finally it taps
 * the row's delete button and confirms the dialog, which shows a success toast and sends a delete
 * request carrying the folder's id. Each step that depends on a server answer is preceded by a
 * wait, because the list and the deletion arrive asynchronously after the taps that trigger them.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.test.HuagaDetailActivity2;
import com.vallenia.project.ui.my.MyCollectActivity;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentMyHuagaTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theFolderTabOfMyCollectionListsMyFoldersOpensAndDeletesOne() {
        server.signIn("42", "小明");
        // The stubbed folder has id 9 and a number of 5, so the page should show its name in book
        // brackets with a count of 5, and the later delete request should carry id 9.
        server.server.respond("AndroidApi/favorites.php?m=favorites_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"9\",\"userid\":\"42\",\"nickname\":\"小明\",\"name\":\"春山\",\"introduce\":\"\",\"thumb\":\"\",\"number\":\"5\"}]}");
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ((TabLayout) collect.findViewById(R.id.tl)).getTabAt(3).select();
        View page = collect.findViewById(R.id.vp);
        // The list arrives after the tab switch, so the test waits on the page's visible texts
        // before reading them.
        StubServerRule.waitFor("the folders", () -> StartApp.visibleTexts(page).contains("《春山》"));

        List<String> texts = StartApp.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains("《春山》") && texts.contains("共5篇"));
        // Checks that the list was requested with the signed-in user's id, not only that something
        // appeared.
        assertEquals("42", server.request("AndroidApi/favorites.php?m=favorites_list").param("userid"));

        View row = firstRow(collect);
        row.findViewById(R.id.ll_content).performClick();
        // Robolectric's getNextStartedActivity takes the intent off the queue, so the delete step
        // that follows starts from an empty queue.
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals(HuagaDetailActivity2.class.getName(), detail.getComponent().getClassName());

        row.findViewById(R.id.iv_delete).performClick();
        // Presses the positive button of the most recently shown dialog, which is the one the
        // delete tap just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // The toast is the first visible sign that the deletion was answered, so the request is
        // only read after it appears.
        StubServerRule.waitFor("the deletion to be confirmed", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("9", server.request("AndroidApi/favorites.php?m=favorites_del").param("id"));
    }

    /**
     * Looks through the activity's attached fragments for the FragmentMyHuaga page and returns the
     * first laid-out child of its recycler, or null when no such fragment is attached.
     */
    private static View firstRow(MyCollectActivity collect) {
        for (android.support.v4.app.Fragment f : collect.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMyHuaga) {
                return ((EasyRecyclerView) f.getView().findViewById(R.id.rv)).getRecyclerView().getChildAt(0);
            }
        }
        return null;
    }
}
