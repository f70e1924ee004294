/*
 * Tests the material shop opened from a material's detail screen through its shop-cart menu item.
 * The fourth of its four tabs lists the paint books that use the material. It asks the server with
 * the material's id and page 1, and heads the list with the material's name. A shop started
 * without the material closes at once.
 */
package com.vallenia.project.ui.materialshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.ui.knowledge.MaterialDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaterialShopActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void shopMenuOfAMaterialOpensItsShopAndItsPaintBookTabListsTheBooksThatUseIt() {
        // Two paint books that the stub returns for the material.
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_paintlist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"11\",\"title\":\"晨雾\"},{\"id\":\"12\",\"title\":\"秋山\"}]}");
        MaterialDetailActivity material = Robolectric.buildActivity(MaterialDetailActivity.class,
                new Intent().putExtra("material", new IntelligentMaterialChild("7", "水彩纸"))).setup().get();
        ((android.support.v7.widget.Toolbar) material.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.toolbar_shop_cart, 0);
        // The shop is built from the intent that the detail screen started, so it receives that
        // screen's extras.
        MaterialShopActivity shop = Robolectric.buildActivity(MaterialShopActivity.class,
                shadowOf(material).getNextStartedActivity()).setup().get();

        TabLayout tabs = (TabLayout) shop.findViewById(R.id.tl);
        assertEquals(4, tabs.getTabCount());

        // Index 3 is the fourth tab, the paint-book list.
        tabs.getTabAt(3).select();
        StubServerRule.waitFor("the paint books that use the material",
                () -> StartApp.visibleTexts(shop.getWindow().getDecorView()).contains("秋山"));
        // Reading the request without waiting is enough, because the book titles are already on
        // screen.
        StubServer.Request request = server.request("AndroidApi/publicedit.php?m=publicedit_paintlist");
        // newsid carries the material id "7" from the extra, and page 1 is the first page.
        assertEquals("7", request.param("newsid"));
        assertEquals("1", request.param("page"));
        List<String> texts = StartApp.visibleTexts(shop.getWindow().getDecorView());
        // The heading is built from the material's name. The failure message shows the full list
        // of visible texts.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("以下画谱也使用了 水彩纸", "晨雾", "秋山")));
    }

    @Test
    public void withoutTheMaterialTheShopCloses() {
        // A title extra alone, without the material, makes the shop finish.
        assertTrue(Robolectric.buildActivity(MaterialShopActivity.class, new Intent().putExtra("title", "水彩纸"))
                .setup().get().isFinishing());
    }
}
