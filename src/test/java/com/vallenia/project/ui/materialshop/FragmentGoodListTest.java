/*
 * Tests the goods list of the material shop, opened the way the material detail's shop menu opens
 * it. The test reads the row count through the list's adapter. It checks that the list is still
 * empty shortly after opening, that the first load brings ten rows with real height, and that a
 * second load brings the total to twenty without any scrolling.
 */
package com.vallenia.project.ui.materialshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.ui.knowledge.MaterialDetailActivity;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The goods tabs of the material shop. Their list asks the server nothing: each load adds ten
 * placeholder goods a second later (first commit), so the test counts rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentGoodListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void salesTabShowsTenGoodsAfterItsFirstLoadAndTheEndOfTheListLoadsTenMore() {
        MaterialShopActivity shop = openFromMaterial();
        EasyRecyclerView list = (EasyRecyclerView) shop.findViewById(R.id.rv);
        // The adapter is taken from the inner RecyclerView, and its getCount stands for the number
        // of goods rows.
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list.getRecyclerView().getAdapter();
        StubServerRule.settle(500);
        // An early check that the first load has not landed yet.
        assertEquals(0, adapter.getCount());

        StubServerRule.waitFor("the first goods", () -> adapter.getCount() > 0);
        assertEquals(10, adapter.getCount());
        RecyclerView rows = list.getRecyclerView();
        // The rows must have real size under the class's screen qualifiers, not just exist in the
        // adapter.
        assertTrue(rows.getChildCount() > 1 && rows.getChildAt(0).getHeight() > 0);

        // The load-more row is on screen under ten short rows, so the next page follows.
        StubServerRule.waitFor("the next goods", () -> adapter.getCount() > 10);
        // Twenty after the second load: each load appends ten to the rows already there.
        assertEquals(20, adapter.getCount());
    }

    private MaterialShopActivity openFromMaterial() {
        // Opens a material detail for material "7", fires its shop-cart menu item, then builds the
        // shop from the intent that the item started.
        MaterialDetailActivity material = Robolectric.buildActivity(MaterialDetailActivity.class,
                new Intent().putExtra("material", new IntelligentMaterialChild("7", "水彩纸"))).setup().get();
        ((Toolbar) material.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_shop_cart, 0);
        return Robolectric.buildActivity(MaterialShopActivity.class, shadowOf(material).getNextStartedActivity()).setup().get();
    }
}
