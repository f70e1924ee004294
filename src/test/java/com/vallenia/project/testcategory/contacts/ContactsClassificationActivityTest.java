/*
 * Tests the class grid reached through the same-city screen's more link. chooseFirst opens that
 * screen, answers the member classes request, builds the grid from the started intent, waits for
 * its classes, taps the first cell and returns what that tap started.
 */
package com.vallenia.project.testcategory.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsClassificationActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The class grid opened from the same-city screen's "more"; returns what a tap on its first class starts. */
    static Intent chooseFirst(StubServerRule server, ContactsClassificationActivity[] opened) {
        ContactsCityActivity city = ContactsCityActivityTest.open(server);
        // Registered before the more tap, which leads to the screen that asks for these classes.
        server.server.respond("AndroidApi/user.php?m=member_fication", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"keyname\":\"油画\"},{\"keyname\":\"水彩\"}]}");
        city.findViewById(R.id.tv_more).performClick();
        ContactsClassificationActivity classes = Robolectric.buildActivity(ContactsClassificationActivity.class,
                shadowOf(city).getNextStartedActivity()).setup().get();
        // Waiting for 水彩, the second class in the answer, means the grid shows more than the first
        // cell by the time of the tap.
        StubServerRule.waitFor("the classes", () -> StartApp.visibleTexts(classes.findViewById(R.id.gv)).contains("水彩"));
        // The opened activity is handed back through the one-slot array, because the method
        // already returns the intent.
        opened[0] = classes;
        ViewGroup grid = (ViewGroup) classes.findViewById(R.id.gv);
        // The first cell holds 油画, the first class in the answer, so the started intent carries
        // the name 油画.
        grid.getChildAt(0).findViewById(R.id.tv).performClick();
        return shadowOf(classes).getNextStartedActivity();
    }

    @Test
    public void showsTheClassesAndOpensTheChosenOne() {
        ContactsClassificationActivity[] classes = new ContactsClassificationActivity[1];
        Intent started = chooseFirst(server, classes);

        assertEquals(View.VISIBLE, classes[0].findViewById(R.id.ll_content).getVisibility());
        assertTrue(StartApp.visibleTexts(classes[0].findViewById(R.id.gv)).contains("水彩"));
        assertEquals(ContactsSpecialtyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("油画", started.getStringExtra("name"));
        classes[0].findViewById(R.id.tv_cancle).performClick();
        assertTrue(classes[0].isFinishing());
    }
}
