/*
 * Robolectric tests of the home page inside Home2Activity. open stubs the index answer, which has
 * empty banners and one folder, and the message count answer with the given number. It then builds
 * the screen and waits until the folder is shown and, for a non-zero count, the count label shows
 * it. The tests check the folder texts and the click that starts CustomActivity, the login opened
 * by the dynamics entry when nobody is signed in, and a broadcast that fetches the count again.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePageFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    private Home2Activity open(int dynamicCount) {
        return open(server, dynamicCount);
    }

    /** The main screen on its home page, the server answering the page's requests. */
    static Home2Activity open(StubServerRule server, int dynamicCount) {
        // The single folder, named "山水画夹" with number 5, is what the tests look for on screen.
        server.server.respond("AndroidApi/art_index.php?m=index", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"banner_list\":{\"banner\":[],\"dynamicimg\":\"\",\"hotimg\":\"\",\"darenimg\":\"\",\"copysimg\":\"\","
                + "\"highlightsimg\":\"\"},\"favorites_list\":[{\"id\":\"7\",\"userid\":\"3\",\"nickname\":\"画家甲\","
                + "\"name\":\"山水画夹\",\"number\":\"5\",\"thumb\":\"\"}]}}");
        // peoplemsg carries the dynamic count that the count label shows.
        server.server.respond("AndroidApi/other.php?m=informationnumber",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"peoplemsg\":" + dynamicCount + "}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // With a count of 0 only the folder is awaited, because the label's text is not checked in
        // that case. For a count of 3 the label must read "3".
        StubServerRule.waitFor("the folder and the dynamic count", () -> StartApp.visibleTexts(
                home.getWindow().getDecorView()).contains("山水画夹") && (dynamicCount == 0 || String.valueOf(dynamicCount)
                .equals(((TextView) home.findViewById(R.id.dynamic_num_tv)).getText().toString())));
        return home;
    }

    @Test
    public void showsTheFoldersAndDynamicCountTheServerSentAndOpensCustom() {
        Home2Activity home = open(3);

        assertTrue(StartApp.visibleTexts(home.getWindow().getDecorView()).contains("山水画夹"));
        // The number 5 is shown as "共5篇画夹".
        assertTrue(StartApp.visibleTexts(home.getWindow().getDecorView()).contains("共5篇画夹"));
        assertEquals("3", ((TextView) home.findViewById(R.id.dynamic_num_tv)).getText().toString());
        home.findViewById(R.id.works_layout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void dynamicsWithoutLoginOpenTheLogin() {
        Home2Activity home = open(0);

        // This test never signs in, so the dynamics entry must send the user to login.
        home.findViewById(R.id.dynamic_layout).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageReceiverFetchesTheDynamicCountAgain() {
        Home2Activity home = open(0);
        // Waiting for the first count request before re-stubbing makes sure that the answer with 4
        // can only reach a later request.
        server.awaitRequest("AndroidApi/other.php?m=informationnumber");
        server.server.respond("AndroidApi/other.php?m=informationnumber",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"peoplemsg\":4}}");

        // The broadcast's action and its type extra "dynamic" are what make the page ask for the
        // count again.
        home.sendBroadcast(new Intent("com.vallenia.project.test.HomePageFragment.MESSAGE_RECEIVED_ACTION")
                .putExtra("type", "dynamic"));
        // Exactly two count requests and a label of "4" together show that the second answer was
        // fetched and displayed.
        StubServerRule.waitFor("the dynamic count asked again", () -> server.requests(
                "AndroidApi/other.php?m=informationnumber").size() == 2
                && "4".equals(((TextView) home.findViewById(R.id.dynamic_num_tv)).getText().toString()));

        assertEquals("4", ((TextView) home.findViewById(R.id.dynamic_num_tv)).getText().toString());
    }
}
