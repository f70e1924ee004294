/*
 * Tests the owner's recruit screen from the profile entry through the calls its web page makes,
 * and holds helpers that the other recruit tests reuse. user() registers a profile response, opens
 * the profile and waits until its bottom bar shows. js() invokes a named method on the page's
 * "androidJs" bridge object, runs the main looper and returns the activity that was started.
 * jsFromPage() makes the same call from a thread of its own and rethrows its failure. webView()
 * searches the window's view tree depth-first and returns the first WebView it finds.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EnterpriseRecruitActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theOwnersRecruitEntryOpensTheJobListWhosePageOpensTheOtherScreens() throws Exception {
        // Signing in as 10042 and then opening profile 10042 makes the viewer the owner of the
        // profile, which is the case this test covers.
        server.signIn("10042", "小明");
        UserDetailActivity user = user(server, "10042");
        // In Robolectric the click only records an intent, so the recruit screen is built from
        // getNextStartedActivity to run its lifecycle with that intent's extras.
        user.findViewById(R.id.ll_recruit).performClick();
        EnterpriseRecruitActivity recruit = Robolectric.buildActivity(EnterpriseRecruitActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        WebView wv = (WebView) recruit.findViewById(R.id.wv);
        // The page URL may be set after setup returns, so wait until a URL has been loaded before
        // asserting on it.
        StubServerRule.waitFor("the job list page", () -> shadowOf(wv).getLastLoadedUrl() != null);

        assertEquals("http://mall-test.paintapp.example/u/newJobList/10042", shadowOf(wv).getLastLoadedUrl());
        // Each js call acts as the page calling a bridge method. The returned Intent is the screen
        // that call started, and here its id extra carries the job id "31".
        Intent job = js(recruit, "newJobshow", "31");
        assertEquals(FindRecruitActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("31", job.getStringExtra("id"));
        assertEquals(CompanyDetailActivity.class.getName(), js(recruit, "lockResume", "10042").getComponent().getClassName());
        Intent newJob = js(recruit, "newJob", "10042");
        assertEquals(EnterpriseRecruitPreActivity.class.getName(), newJob.getComponent().getClassName());

        // Delivering RESULT_OK for the newJob intent acts as the publish screen returning
        // successfully, and the list answers by loading javascript:refresh().
        shadowOf(recruit).receiveResult(newJob, Activity.RESULT_OK, null);
        assertEquals("javascript:refresh()", shadowOf(wv).getLastLoadedUrl());
    }

    /** A user's page as a tap on a user opens it, with what the server tells of the user. */
    public static UserDetailActivity user(StubServerRule server, String userid, String... changes) {
        // A baseline profile with every flag false, every list empty and counts at zero. Callers
        // switch single fields by passing (old, new) text pairs.
        String detail = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"userid\":\"" + userid
                + "\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":0,\"characte\":\"油画\","
                + "\"introduce\":\"\",\"website\":\"\",\"follow_number\":\"1\",\"fans_number\":\"2\",\"respond_number\":\"0\","
                + "\"visit_number\":\"0\",\"zambia\":\"0\",\"iszambia\":false,\"isfollow\":false,\"isrecruit\":false,"
                + "\"isresume\":false,\"isactivity\":false,\"zambia_list\":[],\"paint_list\":[],\"copys_list\":[],\"interest\":[],"
                + "\"respondents_list\":{\"respondents_count\":0,\"respondents_portrait\":\"\",\"respondents_nickname\":[]},"
                + "\"visit_list\":{\"visit_count\":0,\"visit_portrait\":\"\",\"visit_nickname\":[]}}}";
        // changes holds (old, new) pairs, and each replace swaps every occurrence of old. For
        // example, ("\"isresume\":false", "\"isresume\":true") turns that flag on. An old text
        // that is absent leaves the JSON unchanged, and an odd-length array throws
        // ArrayIndexOutOfBoundsException on its last index.
        for (int i = 0; i < changes.length; i += 2) {
            detail = detail.replace(changes[i], changes[i + 1]);
        }
        // The response must be registered before the activity is built, so that the profile
        // request made during setup gets this body.
        server.server.respond("AndroidApi/mtx_user.php?m=change", detail);
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("id", userid)).setup().get();
        // A visible bottom bar is the sign that the profile response has been applied to the
        // screen.
        StubServerRule.waitFor("the user's page", () -> user.findViewById(R.id.v_user_bottombar).getVisibility() == View.VISIBLE);
        return user;
    }

    /** What the page calls on the screen's "androidJs" object; returns the screen it starts, if any. */
    public static Intent js(Activity screen, String method, Object... args) throws Exception {
        // The bridge object is looked up under the name "androidJs". The call then invokes every
        // public method with the given name.
        call(shadowOf(webView(screen)).getJavascriptInterface("androidJs"), method, args);
        // what the page's call posts to the main thread runs now
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null when the call started nothing. It also consumes the
        // intent it returns, so a later call sees only newer starts.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The same call from a thread of its own, as the page's calls arrive: on the WebView's bridge thread. */
    public static void jsFromPage(Activity screen, String method, Object... args) throws Exception {
        // The bridge object is fetched on the test thread, before the second thread starts.
        Object js = shadowOf(webView(screen)).getJavascriptInterface("androidJs");
        // A one-element array lets the lambda hand back a throwable, because a captured local must
        // be effectively final.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call(js, method, args);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        // join waits until the call has finished, so anything it posted is already queued when the
        // main looper idles below.
        bridge.join();
        if (thrown[0] != null) {
            // An exception thrown on the bridge thread would otherwise end only that thread.
            // Wrapping it in an AssertionError fails the test instead.
            throw new AssertionError(thrown[0]);
        }
        // This runs whatever the bridge call posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(Object js, String method, Object... args) throws Exception {
        // getMethods lists only public methods, including inherited ones, and every method with a
        // matching name is invoked. An unknown name does nothing, and arguments that don't fit a
        // method's parameters make invoke throw IllegalArgumentException.
        for (java.lang.reflect.Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible lets invoke reach public methods declared in a class that is
                // itself not public, such as an anonymous or private inner class.
                m.setAccessible(true);
                m.invoke(js, args);
            }
        }
    }

    /** The screen's web view, wherever its layout puts it. */
    public static WebView webView(Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    /**
     * The search is depth-first in child order. It returns the first WebView it meets, or null
     * when the tree has none.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
