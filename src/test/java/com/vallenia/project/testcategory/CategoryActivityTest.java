/*
 * Opens the category screen the way the home page does and shares helpers for its tab tests. open
 * answers the requests the screens make, taps the home page's category button, builds
 * CategoryActivity from the intent that tap started, and waits until the parameter tab and the
 * contacts tab both show the stubbed entries. tab and web then locate a tab's fragment and its
 * WebView.
 */
package com.vallenia.project.testcategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testcategory.contacts.ContactsFragment;
import com.vallenia.project.testcategory.parameter.ParameterFragment;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The category screen, opened from the home page's category button; the server answers its tabs' lists. */
    public static CategoryActivity open(StubServerRule server) {
        // Every answer is registered before the home screen is built, so requests made during
        // setup already find one.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        server.server.respond("AndroidApi/mtx_recommend.php?m=follow_groups", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"8\",\"nickname\":\"画友小李\",\"portrait\":\"\",\"groups\":[\"油画\"]}]}");
        server.server.respond("AndroidApi/painting.php?m=label", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"keyid\":\"4\",\"keyname\":\"水彩\"}]}");
        server.server.respond("AndroidApi/matching.php?m=consumefication", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"consume\":{\"list\":[{\"id\":[\"1\",\"2\"],\"name\":\"1小时内\"}]},"
                + "\"difficulty\":{\"list\":[{\"id\":\"1\",\"name\":\"简单\"}]},"
                + "\"steps\":{\"list\":[{\"id\":[\"5\"],\"name\":\"5步内\"}]}}}");
        // The title 荷塘月色 here is what the wait below looks for in the parameter tab, and 画友小李
        // above is what the contacts tab must show.
        server.server.respond("AndroidApi/matching.php?m=consumelist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"31\",\"userid\":\"9\",\"nickname\":\"画家甲\",\"title\":\"荷塘月色\",\"fication\":\"水彩\",\"examine\":\"12\"}]}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.select_iv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        StubServerRule.waitFor("the draws and the recommended users", () -> StartApp.visibleTexts(tab(category, ParameterFragment.class)
                .getView()).contains("荷塘月色") && StartApp.visibleTexts(tab(category, ContactsFragment.class).getView()).contains("画友小李"));
        return category;
    }

    /**
     * Returns the first attached fragment that is an instance of type, so a subclass also matches;
     * with no match it fails the test with an AssertionError that names the type.
     */
    public static <T extends Fragment> T tab(CategoryActivity category, Class<T> type) {
        for (Fragment fragment : category.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    public static WebView web(Fragment fragment) {
        // getView() is null until the fragment's view exists, so call this only after open has
        // returned.
        return (WebView) fragment.getView().findViewById(R.id.wv);
    }

    @Test
    public void showsItsFourTabsAndCloses() {
        CategoryActivity category = open(server);

        assertTrue(StartApp.visibleTexts(category.findViewById(R.id.tablayout)).containsAll(Arrays.asList("分类", "参数", "配谱", "人脉")));
        // The handler is called directly with a null view, and the test expects it to finish the
        // activity without using that argument.
        category.cancleClick(null);
        assertTrue(category.isFinishing());
    }
}
