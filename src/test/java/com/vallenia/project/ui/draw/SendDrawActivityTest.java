/*
 * Robolectric tests of sending a draw through the web form and of the draft preview screen. open
 * answers the user refresh, opens a draw's detail through DrawDetailActivityTest, and has the
 * similar fragment's page call goPaintingAddSame with "7". The send screen is then built from the
 * intent that call returns. Tests sign in before open; without a login only create runs, because
 * the screen finishes there. The form's WebView is the first child of its holder, and tests drive
 * it by reflection through the androidJs bridge. saveDraftSuccess opens the draft preview, choice
 * brings up a dialog, and isLogin hands the login to the page only while a form page is loaded.
 * CHANGE is also used by GetImagesFromWebViewActivityTest.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;
import com.vallenia.project.testdrawdetails.fragment.DrawSimilarFragment;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.NetWorkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sending a draw through the web form, and the draft preview the form's "saved" call opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SendDrawActivityTest {

    /** The user's data the screen refreshes on each return to it. */
    static final String CHANGE = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"nickname\":\"小明\",\"iscard\":\"0\",\"groups\":[]}}";

    /**
     * Each test gets its own stub server and login state from the rule.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The similar-draws page of a draw's detail screen offers to send a similar draw. */
    private SendDrawActivity open(boolean loggedIn) throws Exception {
        server.server.respond("AndroidApi/user.php?m=change", CHANGE);
        DrawDetailActivity detail = DrawDetailActivityTest.open(server, "0");
        // The similar page's "goPaintingAddSame" call with draw id "7" gives the intent that
        // starts the send screen.
        Intent intent = DrawDetailActivityTest.callPage(DrawDetailActivityTest.webView(detail, DrawSimilarFragment.class),
                "goPaintingAddSame", "7");
        // without a login the screen finishes in onCreate, and Android runs no more of its start
        return loggedIn ? Robolectric.buildActivity(SendDrawActivity.class, intent).setup().get()
                : Robolectric.buildActivity(SendDrawActivity.class, intent).create().get();
    }

    private static WebView webView(ViewGroup holder) {
        return (WebView) holder.getChildAt(0);
    }

    @Test
    public void loadsTheFormAndPreviewsASavedDraft() throws Exception {
        server.signIn("42", "小明");
        SendDrawActivity send = open(true);

        WebView form = webView(send.findViewById(R.id.v_upload_web));
        // The form loaded is the send-similar URL built for draw "7".
        assertEquals(NetWorkUtil.getSendSimilarDrawUrl("7"), shadowOf(form).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(send.getWindow().getDecorView()).contains("发布画谱"));

        Object js = shadowOf(form).getJavascriptInterface("androidJs");
        // "77" is the saved draft's id; the started preview must load the preview URL for that
        // same id.
        js.getClass().getMethod("saveDraftSuccess", String.class).invoke(js, "77");
        Intent intent = shadowOf(send).getNextStartedActivity();
        DraftPreviewActivity preview = Robolectric.buildActivity(DraftPreviewActivity.class, intent).setup().get();
        assertEquals(NetWorkUtil.getDraftPreviewUrl("77"),
                shadowOf(webView(preview.findViewById(R.id.fl_wv))).getLastLoadedUrl());
        // The preview shows the heading "草稿预览".
        assertTrue(StartApp.visibleTexts(preview.getWindow().getDecorView()).contains("草稿预览"));
    }

    @Test
    public void thePublishButtonOfTheFormOffersToPublish() throws Exception {
        server.signIn("42", "小明");
        SendDrawActivity send = open(true);
        Object js = shadowOf(webView(send.findViewById(R.id.v_upload_web))).getJavascriptInterface("androidJs");

        // the page calls the bridge on the WebView's own thread, not on the main one
        Thread bridge = new Thread(() -> {
            try {
                js.getClass().getMethod("choice").invoke(js);
            } catch (ReflectiveOperationException e) {
                // A Runnable cannot throw checked exceptions, so a reflection failure is rethrown
                // as an unchecked error.
                throw new AssertionError(e);
            }
        });
        bridge.start();
        // join makes sure the bridge call has returned before awaitDialog looks for the dialog
        // offering "保存到草稿箱".
        bridge.join();
        StubServerRule.awaitDialog("保存到草稿箱");
    }

    @Test
    public void onlyTheFormsOwnPagesAreHandedTheLogin() throws Exception {
        server.signIn("42", "小明");
        SendDrawActivity send = open(true);
        WebView form = webView(send.findViewById(R.id.v_upload_web));
        Object js = shadowOf(form).getJavascriptInterface("androidJs");

        // Loads the form's own URL from the intent, so the WebView's current page is one of the
        // form's pages.
        form.loadUrl(send.getIntent().getStringExtra("url"));
        js.getClass().getMethod("isLogin").invoke(js);
        // Runs what isLogin posted to the main thread, so any page call it makes is recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is handed the user's id and token as the call UAUidToken('42','t42').
        assertEquals("javascript:UAUidToken('42','t42')", shadowOf(form).getLastLoadedUrl());

        form.loadUrl("http://elsewhere.example/"); // a link the form followed
        // After the form followed a link away, isLogin loads nothing into the page, so the last
        // URL stays the foreign one.
        js.getClass().getMethod("isLogin").invoke(js);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://elsewhere.example/", shadowOf(form).getLastLoadedUrl());
    }

    @Test
    public void withoutALoginItOpensTheLogin() throws Exception {
        // Not signed in, so only create runs, and onCreate finishes the screen.
        SendDrawActivity send = open(false);

        assertTrue(send.isFinishing());
        // Before finishing, the screen starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDraftPreviewWithoutItsDraftCloses() {
        // The intent has only the preview URL and no draft, and the screen finishes during setup.
        DraftPreviewActivity preview = Robolectric.buildActivity(DraftPreviewActivity.class,
                new Intent().putExtra("url", NetWorkUtil.getDraftPreviewUrl("77"))).setup().get();

        assertTrue(preview.isFinishing());
    }
}
