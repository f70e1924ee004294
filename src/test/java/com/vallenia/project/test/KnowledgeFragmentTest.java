/*
 * Robolectric tests of KnowledgeFragment, the "知识" page at position 1 of the drawing pager.
 * clickEvaluatedMaterial stubs two categories with one material each, expands the first row and
 * clicks its first material, returning the intent that this starts. The tests check that a
 * signed-in user reaches MaterialEvaluationActivity with the material and its category's ix, while
 * a user who is not signed in reaches login. They also check that the categories show again after
 * the activity is recreated.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KnowledgeFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The "知识" tab: opens the "画材测评" row and clicks its first material. */
    static Intent clickEvaluatedMaterial(StubServerRule server) {
        // Two categories, with ix 2 and 3, each hold one child. The children carry no ix of their
        // own.
        server.server.respond("AndroidApi/mtx_material.php?m=material_fication", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"1\",\"keyname\":\"画材测评\",\"images\":\"\",\"ix\":\"2\",\"childlist\":"
                + "[{\"id\":\"31\",\"keyname\":\"油画颜料\",\"images\":\"\"}]},{\"id\":\"2\",\"keyname\":\"国画\","
                + "\"images\":\"\",\"ix\":\"3\",\"childlist\":[{\"id\":\"32\",\"keyname\":\"宣纸\",\"images\":\"\"}]}]}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        RecyclerView list = (RecyclerView) HighlightsFragmentTest.tab(home, 1, KnowledgeFragment.class)
                .findViewById(R.id.home_recyclerView);
        // The list may be filled and bound after the tab appears, so the test waits for both an
        // item count and a bound first row.
        StubServerRule.waitFor("the categories", () -> list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(0) != null);
        // The adapter holds exactly the two stubbed categories.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Clicking the row expands it to show its grid of materials, item_rv.
        row.performClick();
        // The grid's first material is bound after the click, so the test waits for it through a
        // fresh lookup of row 0.
        StubServerRule.waitFor("the row's materials", () -> list.findViewHolderForAdapterPosition(0) != null
                && ((RecyclerView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rv))
                .findViewHolderForAdapterPosition(0) != null);
        RecyclerView grid = (RecyclerView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_rv);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The click goes to the material's picture, iv, not the whole row.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void opensAnEvaluatedMaterialOfTheCategoriesTheServerSent() {
        // Signs in before the click; the login test below does not sign in.
        server.signIn("42", "小明");

        Intent started = clickEvaluatedMaterial(server);

        assertEquals(MaterialEvaluationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("油画颜料", ((IntelligentMaterialChild) started.getSerializableExtra("material")).getKeyname());
        // The child JSON has no ix, so the "2" in the extra comes from its parent category "画材测评".
        assertEquals("2", ((IntelligentMaterialChild) started.getSerializableExtra("material")).getIx());
    }

    @Test
    public void theCategoriesShowAgainAfterTheScreenIsRecreated() {
        server.server.respond("AndroidApi/mtx_material.php?m=material_fication", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"1\",\"keyname\":\"画材测评\",\"images\":\"\",\"ix\":\"2\",\"childlist\":[]}]}");
        ActivityController<Home2Activity> controller = Robolectric.buildActivity(Home2Activity.class).setup();
        HighlightsFragmentTest.tab(controller.get(), 1, KnowledgeFragment.class);

        // recreate tears the activity down and builds a new one, so the tab and its fragment are
        // looked up again afterwards.
        controller.recreate();

        RecyclerView list = (RecyclerView) HighlightsFragmentTest.tab(controller.get(), 1, KnowledgeFragment.class)
                .findViewById(R.id.home_recyclerView);
        // The single stubbed category must be shown again in the recreated screen's list.
        StubServerRule.waitFor("the categories", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anEvaluatedMaterialWithoutLoginOpensTheLogin() {
        // No one is signed in, so clicking the material opens login instead of the evaluation
        // screen.
        Intent started = clickEvaluatedMaterial(server);

        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
