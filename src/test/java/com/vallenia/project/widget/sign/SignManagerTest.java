/*
 * Checks that SignManager treats a saved sign record as signing in today only while its
 * day-of-year equals today's, and that clearing the record undoes this.
 */
package com.vallenia.project.widget.sign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignManagerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void signInCountsForTodayOnlyUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        SignManager manager = new SignManager(context);
        assertFalse(manager.isAlreadySignedToady());

        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Saves a day that can never be today: on day 1 it saves day 2, and on any other day the
        // day before, such as 99 when today is 100.
        manager.saveLocalSignRecord(today == 1 ? 2 : today - 1);
        assertFalse(manager.isAlreadySignedToady());

        manager.saveLocalSignRecord(today);
        assertTrue(manager.isAlreadySignedToady());

        // Clearing after a matching record shows that the check reads the stored day again rather
        // than remembering the earlier true.
        manager.clearLocalSignRecord();
        assertFalse(manager.isAlreadySignedToady());
    }
}
