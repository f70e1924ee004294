package com.vallenia.project.ui.materialshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.widget.MaterialListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneKeyBuyActivityTest {

    @Test
    public void buyAllOfAPaintingsMaterialsListsTheGoods() throws Exception {
        Home2Activity host = Robolectric.buildActivity(Home2Activity.class).get();
        MaterialListView materials = new MaterialListView(host, null);
        DrawDetail draw = new com.google.gson.Gson().fromJson(
                "{\"material\":[{\"keyid\":\"7\",\"keyname\":\"水彩纸\",\"number\":\"1张\"}]}", DrawDetail.class);
        materials.setData(draw);
        materials.findViewById(R.id.tv_one_key_buy).performClick();

        OneKeyBuyActivity buy = Robolectric.buildActivity(OneKeyBuyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        StubServerRule.settle(1200);

        assertEquals(10, ((RecyclerView) buy.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
