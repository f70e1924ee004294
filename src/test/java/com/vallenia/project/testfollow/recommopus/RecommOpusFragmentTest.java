/*
 * Checks that the works tab of the recommendations screen lists the user
 * RecommAttActivityTest.open answered for copys_user, by nickname and group name.
 */
package com.vallenia.project.testfollow.recommopus;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfollow.RecommAttActivity;
import com.vallenia.project.testfollow.RecommAttActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommOpusFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsItsRecommendedUsers() {
        RecommAttActivity recomm = RecommAttActivityTest.open(server);

        View page = RecommAttActivityTest.page(recomm, RecommOpusFragment.class);

        // User 22's nickname and group from the copys_user answer.
        assertTrue(StartApp.visibleTexts(page).containsAll(java.util.Arrays.asList("作品推荐人", "花鸟")));
    }
}
