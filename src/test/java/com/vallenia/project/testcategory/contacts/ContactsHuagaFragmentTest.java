/*
 * Checks the painting-master list on the screen that ContactsMasterActivityTest.open returns: a
 * master's name and tag are shown, and a tap on a row opens that user's detail page.
 */
package com.vallenia.project.testcategory.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsHuagaFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsThePaintingMastersAndOpensOne() {
        ContactsMasterActivity masters = ContactsMasterActivityTest.open(server);
        View list = masters.findViewById(R.id.contacts_huaga_recyclerView);

        // 画谱达人甲 and 工笔 are the entries this list is expected to show once that helper returns.
        assertTrue(StartApp.visibleTexts(list).contains("画谱达人甲"));
        assertTrue(StartApp.visibleTexts(list).contains("工笔"));
        // findViewById returns the first ll_content found under the list, so this taps the first
        // row, whose user id is expected to be 16.
        list.findViewById(R.id.ll_content).performClick();
        Intent started = shadowOf(masters).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("16", started.getStringExtra("id"));
    }
}
