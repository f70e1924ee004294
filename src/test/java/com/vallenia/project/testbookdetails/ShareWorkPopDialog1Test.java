/*
 * Robolectric test of sharing a shop good. GoodDetailActivity is opened with a goods URL carrying
 * id 5 and asks for that good's detail and a snapshot image. Its menu then opens a share dialog
 * with a snapshot entry and no report entry, and the link entry copies the snapshot URL to the
 * clipboard.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.shop.GoodDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareWorkPopDialog1Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aGoodIsSharedWithItsSnapshot() {
        // The detail path holds the id 5 taken from the goods URL below.
        server.server.respond("paintshelf/goods/detail/5.html", "{\"goods\":{\"name\":\"狼毫笔\",\"details\":\"好用的笔\"}}");
        server.server.respond("paintshelf/snapshot/goodsPainting.html", "{\"snapshotUrl\":\"http://img.example/s.png\"}");
        // as the shop page opens a good
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class);
        intent.putExtra("url", "http://test-mall.shop.example/goods.html?id=5");
        GoodDetailActivity activity = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        // Waits on both stored values, so the menu is tapped only once the share content and the
        // snapshot link are in place.
        StubServerRule.waitFor("the good and its snapshot",
                () -> StubServerRule.stored(activity, "shareContent") != null
                        && !"".equals(StubServerRule.stored(activity, "snapUrl")));

        activity.findViewById(R.id.iv_toolbar_menu2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_weixin_snapshot).getVisibility());
        // The report entry shown for works is hidden for goods.
        assertEquals(View.GONE, dialog.findViewById(R.id.share_report).getVisibility());
        dialog.findViewById(R.id.share_link).performClick();

        // The link entry copies the snapshot URL from the snapshot answer, not the goods URL the
        // screen was opened with.
        assertEquals("已复制快照链接", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://img.example/s.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
