/*
 * Checks the intro editor. It opens prefilled with the intro that the intro screen loaded, sends
 * the edited HTML for the signed-in user and then closes. An empty intro is refused with a toast
 * and no request. openFromIntro stubs the intro, opens the intro screen and waits for its WebView
 * to render the intro. It then follows the toolbar click into the editor.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.wasabeef.richeditor.RichEditor;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditMyIntroActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheIntroWithItAndSendsTheEditedIntro() {
        EditMyIntroActivity activity = openFromIntro("<p>画了十年山水</p>");
        RichEditor editor = (RichEditor) activity.findViewById(R.id.rich_editor);
        // The editor gets the intro exactly as the intro screen loaded it, HTML tags included.
        assertEquals("<p>画了十年山水</p>", editor.getHtml());

        editor.setHtml("<p>画了二十年山水</p>");
        activity.findViewById(R.id.iv_toolbar_menu).performClick();
        // The screen finishes only after the save is answered, so isFinishing serves as the wait
        // condition.
        StubServerRule.waitFor("the edited intro's answer", activity::isFinishing);

        StubServer.Request request = server.awaitRequest("AndroidApi/user.php?m=detail");
        assertEquals("42", request.param("userid"));
        // The edited HTML is sent unchanged, under the parameter resume, for user 42.
        assertEquals("<p>画了二十年山水</p>", request.param("resume"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyIntroIsNotSent() {
        EditMyIntroActivity activity = openFromIntro("");

        // The field is empty because the loaded intro was empty.
        activity.findViewById(R.id.iv_toolbar_menu).performClick();

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=detail"));
    }

    private EditMyIntroActivity openFromIntro(String intro) {
        // The intro is pasted into the JSON string unescaped, so it must hold no double quote or
        // backslash; "" gives an empty data string.
        server.server.respond("AndroidApi/user.php?m=detail_resume", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"" + intro + "\"}");
        server.signIn("42", "小明");
        MyIntroActivity screen = Robolectric.buildActivity(MyIntroActivity.class).setup().get();
        // The intro screen renders the intro through loadDataWithBaseURL; once that call is seen,
        // the intro has arrived and the editor can be opened.
        StubServerRule.waitFor("the intro", () -> shadowOf((WebView) screen.findViewById(R.id.wv)).getLastLoadDataWithBaseURL() != null);
        screen.findViewById(R.id.iv_toolbar_menu).performClick();
        return Robolectric.buildActivity(EditMyIntroActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }
}
