/*
 * Opens a painting's detail screen whose answer lists one material, clicks the one-key-buy link in
 * its materials block, and builds the buy screen from the intent that link starts. The goods list
 * on the buy screen then fills to ten rows.
 */
package com.vallenia.project.ui.materialshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneKeyBuyActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The detail answer is the painting detail test's fixture with its empty material array
     * replaced by one material. String.replace changes nothing when the exact text "material":[]
     * is absent, so the fixture must keep that spelling.
     */
    @Test
    public void buyAllOfAPaintingsMaterialsListsTheGoods() throws Exception {
        // the materials block of the painting's detail page offers to buy them all
        server.server.respond("AndroidApi/painting.php?m=painting_content", DrawDetailActivityTest.detail("0")
                .replace("\"material\":[]", "\"material\":[{\"keyid\":\"7\",\"keyname\":\"水彩纸\",\"number\":\"1张\"}]"));
        DrawDetailActivity detail = Robolectric.buildActivity(DrawDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawDetailActivity.class).putExtra("id", "7")).setup().get();
        View materials = detail.findViewById(R.id.v_material);
        // The click waits until the materials block is visible.
        StubServerRule.waitFor("the painting's materials", () -> materials.getVisibility() == View.VISIBLE);
        materials.findViewById(R.id.tv_one_key_buy).performClick();

        // The buy screen is built from the intent that the one-key-buy click started.
        OneKeyBuyActivity buy = Robolectric.buildActivity(OneKeyBuyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView goods = buy.findViewById(R.id.rv);
        StubServerRule.waitFor("the goods", () -> goods.getAdapter().getItemCount() > 0);

        // Ten goods even though the painting lists one material, so the row count does not follow
        // the number of materials.
        assertEquals(10, goods.getAdapter().getItemCount());
    }
}
