/*
 * Tests editing the user's introduction in a rich editor. open stubs the resume fetch with the
 * given HTML, starts the activity and waits for that request, so each test begins with the editor
 * fed from the server. The first test saves changed HTML and expects it to be sent as the resume
 * parameter, followed by a success toast and the screen finishing. The second expects an empty
 * introduction to be refused with a toast and no save request.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.wasabeef.richeditor.RichEditor;

@RunWith(RobolectricTestRunner.class)
public class MyIntroductionActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void editsTheIntroductionTheServerSentAndSavesIt() {
        MyIntroductionActivity activity = open("<p>画山水</p>");
        RichEditor editor = (RichEditor) activity.findViewById(R.id.rich_editor);
        // The editor is filled only after the server answer arrives, so the test waits for the
        // exact HTML before asserting.
        StubServerRule.waitFor("the introduction from the server", () -> "<p>画山水</p>".equals(editor.getHtml()));
        assertEquals("<p>画山水</p>", editor.getHtml());
        assertEquals("42", server.request("AndroidApi/user.php?m=detail_resume").param("userid"));

        editor.setHtml("<p>画山水和花鸟</p>");
        activity.findViewById(R.id.tv_save).performClick();
        // Waiting for the screen to finish gives the save request time to reach the stub server
        // before it is read.
        StubServerRule.waitFor("the introduction to be saved", activity::isFinishing);

        assertEquals("<p>画山水和花鸟</p>", server.request("AndroidApi/user.php?m=detail").param("resume"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyIntroductionIsNotSent() {
        MyIntroductionActivity activity = open("");
        activity.findViewById(R.id.tv_save).performClick();
        StubServerRule.waitFor("the empty introduction to be refused", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The save endpoint is separate from the fetch endpoint, so this expects no save attempt
        // even though the fetch made in open is recorded.
        assertNull(server.request("AndroidApi/user.php?m=detail"));
    }

    private MyIntroductionActivity open(String intro) {
        server.signIn("42", "小明");
        // Forward slashes are written as \/ inside the JSON string, for example <\/p>, which a
        // JSON parser reads back as </p>. An empty intro yields an empty data string.
        server.server.respond("AndroidApi/user.php?m=detail_resume", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"" + intro.replace("/", "\\/") + "\"}");
        MyIntroductionActivity activity = Robolectric.buildActivity(MyIntroductionActivity.class).setup().get();
        // Waiting here means the fetch was at least requested before a test reads or saves the
        // editor.
        server.awaitRequest("AndroidApi/user.php?m=detail_resume");
        return activity;
    }

}
