/*
 * Tests DrawDetailActivity and provides the helpers other tests use to reach it and its pages. A
 * detail answer built around a chosen iscard is registered before the screen is built from an
 * Intent with id 7, and opening waits until either the drawing or the error layout shows. Pages
 * inside tab fragments are reached through their web views and driven by calling androidJs
 * methods, reading back what they start. The tests check the shown detail, the login step before
 * the portfolio screen, and that a missing id closes the screen.
 */
package com.vallenia.project.testdrawdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The drawing detail the stand-in sends, with the work's iscard. */
    public static String detail(String iscard) {
        // Every field the detail reads is present. difficulty 3 and steps 5 show as 3星 and 5步, and
        // id 7, userid 9 and title 春山 are the values other tests expect in started Intents.
        return "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"id\":\"7\",\"userid\":\"9\",\"nickname\":\"老王\","
                + "\"portrait\":\"\",\"iscard\":\"" + iscard + "\",\"title\":\"春山\",\"introduce\":\"一幅山水\","
                + "\"thumb\":\"http://img.example/a.jpg\",\"original\":\"\",\"video\":\"\",\"inputtime\":\"1500000000\","
                + "\"fication\":\"山水\",\"ficationid\":\"4\",\"subject\":\"\",\"difficulty\":\"3\",\"consume\":\"2\","
                + "\"steps\":\"5\",\"tips\":\"\",\"contents\":[],\"tags\":[],\"material\":[],\"material_auxi\":[],"
                + "\"comment\":\"0\",\"copys\":\"0\",\"collection\":\"0\",\"examine\":\"0\",\"zambia\":\"0\","
                + "\"isexamine\":\"2\",\"issell\":\"1\",\"price\":\"100\",\"size\":\"\",\"ismounting\":\"0\","
                + "\"zambialist\":[],\"favorites_list\":[],\"copys_list\":[],\"similar_list\":[],\"other_list\":[],"
                + "\"groups\":[]}}";
    }

    /** Opens the screen as a drawing list does: an Intent with the drawing's "id". */
    public static DrawDetailActivity open(StubServerRule server, String iscard) {
        // Registered before the build so the detail request made as the screen opens meets this
        // answer.
        server.server.respond("AndroidApi/painting.php?m=painting_content", detail(iscard));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawDetailActivity.class);
        intent.putExtra("id", "7");
        DrawDetailActivity activity = Robolectric.buildActivity(DrawDetailActivity.class, intent).setup().get();
        // Waiting for either outcome lets the same helper serve the failed-load test, where the
        // server is stopped and only the error layout appears.
        StubServerRule.waitFor("the drawing or the error layout", () -> StartApp.visibleTexts(activity.getWindow().getDecorView())
                .contains("5步") || activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The tab fragment of the given type and the web view it shows. */
    public static WebView webView(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the web view of the first fragment of that type. The lookup runs inside the
        // fragment's own view, so a web view elsewhere in the activity is not picked. Throws
        // AssertionError when no fragment matches.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.wv);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Calls what the page calls as window.androidJs.name(args) and returns the screen it starts. */
    public static Intent callPage(WebView webView, String name, String... args) throws Exception {
        // Searches declared methods of any access and makes them accessible, and every method with
        // that name is invoked with the same arguments. An argument count or type that does not
        // fit makes invoke throw.
        Object bridge = shadowOf(webView).getJavascriptInterface("androidJs");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, (Object[]) args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle(); // what the bridge posted, e.g. a start or a dialog
        // Read from the application's shadow, so no activity reference is needed; null when
        // nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheDetailTheServerSent() {
        DrawDetailActivity activity = open(server, "0");

        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("3星") && texts.contains("5步") && texts.contains("知识"));
        // The detail request carries the id 7 from the Intent.
        assertEquals("7", server.request("AndroidApi/painting.php?m=painting_content").param("id"));
    }

    @Test
    public void addToPortfolioAsksAGuestToLogInAndHandsTheDrawingOnOnceSignedIn() {
        DrawDetailActivity activity = open(server, "0");
        // No one is signed in yet, so the tap starts LoginActivity.
        activity.findViewById(R.id.tv_add_portfolio).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        server.signIn("42", "小明");
        activity.findViewById(R.id.tv_add_portfolio).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddIntoHuagaActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("darwId"));
        assertEquals("春山", started.getStringExtra("drawTitle"));
    }

    @Test
    public void withoutAnIdTheScreenCloses() {
        // Built without an Intent, so there is no drawing id to load.
        DrawDetailActivity activity = Robolectric.buildActivity(DrawDetailActivity.class).setup().get();

        assertTrue(activity.isFinishing());
    }
}
