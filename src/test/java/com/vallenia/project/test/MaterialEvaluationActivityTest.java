/*
 * Tests the material appraisal screen and holds helpers that other screen tests in this package
 * reuse. web finds the WebView that the activity adds as the first child of its upload container.
 * js calls a method of the page's androidJs bridge by reflection and then drains the main looper.
 * open signs in and starts the screen from the intent that a click in the knowledge list produces.
 * The tests check the title, the loaded page, the extras of the comment intent, and that a
 * RESULT_OK coming back from the comment screen makes the page refresh.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaterialEvaluationActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /**
     * Assumes the WebView sits at index 0 of the container; if the layout puts another view first,
     * the cast throws ClassCastException.
     */
    static WebView web(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.v_upload_web)).getChildAt(0);
    }

    /** Calls the page's androidJs bridge as the page's script would, then runs what the call posted. */
    static void js(WebView web, String name, Object... args) throws Exception {
        // The shadow records each interface added under a name; if none was added as androidJs,
        // this is null and the next line throws NullPointerException.
        Object bridge = shadowOf(web).getJavascriptInterface("androidJs");
        // Matches on name and argument count only, so every declared overload with that count is
        // invoked. A name with no match calls nothing and raises no error. Example: js(web,
        // "succeed", true) invokes each one-parameter declared method named succeed with true.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // Arguments are passed as given; a boxed Boolean unboxes into a boolean parameter,
                // but a mismatched type throws IllegalArgumentException.
                method.invoke(bridge, args);
            }
        }
        // Idling the main looper runs any work the bridge method posted to the main thread, so the
        // caller can assert its effects right after js returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialEvaluationActivity open(StubServerRule server) {
        // The comment intent carries the signed-in user's id, which the test expects to be "42",
        // so sign-in must come before the screen is built.
        server.signIn("42", "小明");
        return Robolectric.buildActivity(MaterialEvaluationActivity.class,
                KnowledgeFragmentTest.clickEvaluatedMaterial(server)).setup().get();
    }

    @Test
    public void showsTheMaterialsAppraisalAndOpensItsComments() throws Exception {
        MaterialEvaluationActivity evaluation = open(server);

        assertEquals("油画颜料", ((TextView) evaluation.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://staging-shop.example/appraisal/42/content/31", shadowOf(web(evaluation)).getLastLoadedUrl());
        js(web(evaluation), "comment");
        Intent comment = shadowOf(evaluation).getNextStartedActivityForResult().intent;
        assertEquals(MaterialCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("42", comment.getStringExtra("userid"));
        assertEquals("31", comment.getStringExtra("materialId"));
    }

    @Test
    public void aSavedCommentRefreshesThePage() throws Exception {
        MaterialEvaluationActivity evaluation = open(server);
        js(web(evaluation), "comment");

        // Delivers the result straight to the evaluation activity, as if the comment screen had
        // finished with RESULT_OK, without ever building that screen.
        shadowOf(evaluation).receiveResult(shadowOf(evaluation).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        StubServerRule.waitFor("the page's refresh",
                () -> "javascript:refresh()".equals(shadowOf(web(evaluation)).getLastLoadedUrl()));

        assertEquals("javascript:refresh()", shadowOf(web(evaluation)).getLastLoadedUrl());
    }
}
