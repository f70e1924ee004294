/*
 * Robolectric tests of taking images from a web page for a draw, reached through the send form.
 * open signs in, answers the user refresh, puts a link on the clipboard, builds SendDrawActivity,
 * and calls its androidJs bridge's catchBulkUpload. The image screen is then built from the intent
 * started for a result. pageSource taps the get-images control and hands html to the page's
 * java_obj bridge as the page script would. The first test follows the found image into
 * ShowImagesFromWebViewActivity, picks it, and decodes the returned path; the second checks the
 * toast for a page with no images.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/** Taking images from a web page for a draw (and choosing among them, ShowImagesFromWebViewActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GetImagesFromWebViewActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The draw form's "take images from the web" call, with a link on the clipboard. */
    private GetImagesFromWebViewActivity open() throws Exception {
        server.signIn("42", "小明");
        // The form screen asks for the user's data on start, so the shared CHANGE answer is
        // registered before it is built.
        server.server.respond("AndroidApi/user.php?m=change", SendDrawActivityTest.CHANGE);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "http://www.paintapp.example/page"));
        // The url extra is the form page the screen loads; here it is only a way into the image
        // screen.
        SendDrawActivity send = Robolectric.buildActivity(SendDrawActivity.class,
                new Intent().putExtra("url", "http://test-mall.example/painting_add")).setup().get();
        // The form's WebView is the holder's first child; the bridge is reached by reflection
        // because the test sees it only as an Object.
        Object js = shadowOf((WebView) ((ViewGroup) send.findViewById(R.id.v_upload_web)).getChildAt(0))
                .getJavascriptInterface("androidJs");
        js.getClass().getMethod("catchBulkUpload").invoke(js);
        // catchBulkUpload starts the image screen for a result, so the intent is taken from the
        // for-result record.
        Intent intent = shadowOf(send).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GetImagesFromWebViewActivity.class, intent).setup().get();
    }

    /** The page's html, as the page's script hands it back after "get images". */
    private void pageSource(GetImagesFromWebViewActivity get, String html) throws Exception {
        get.findViewById(R.id.tv_get_image).performClick();
        // The page WebView is the first child of fl_wv.
        WebView page = (WebView) ((ViewGroup) get.findViewById(R.id.fl_wv)).getChildAt(0);
        Object js = shadowOf(page).getJavascriptInterface("java_obj");
        Method showSource = js.getClass().getMethod("showSource", String.class);
        // setAccessible lets the invoke succeed even when the bridge's class is not public.
        showSource.setAccessible(true);
        showSource.invoke(js, html);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadsTheCopiedLinkAndHandsOnThePickedImages() throws Exception {
        // Served at the path of the protocol-relative image in the page below, so the pick can
        // fetch it.
        server.server.respond("a.jpg", DrawStepImageActivityTest.picture(64, 48), "image/png");
        GetImagesFromWebViewActivity get = open();
        WebView page = (WebView) ((ViewGroup) get.findViewById(R.id.fl_wv)).getChildAt(0);
        // The screen loads the link copied to the clipboard in open.
        assertEquals("http://www.paintapp.example/page", shadowOf(page).getLastLoadedUrl());

        // Of the two img tags, only the protocol-relative jpg is expected in the result, with
        // "http:" put in front; the gif from another host is left out.
        pageSource(get, "<head></head><body><img src=\"//img.paintapp.example/a.jpg\"><img src=\"http://x.example/b.gif\"></body>");
        Intent intent = shadowOf(get).getNextStartedActivityForResult().intent;
        assertEquals("[http://img.paintapp.example/a.jpg]", intent.getStringArrayListExtra("images").toString());

        ShowImagesFromWebViewActivity show = Robolectric.buildActivity(ShowImagesFromWebViewActivity.class, intent).setup().get();
        show.findViewById(R.id.iv_toolbar_menu).performClick();
        // Before anything is picked, the menu tap only shows a toast, and the screen stays open.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!show.isFinishing());

        GridView grid = show.findViewById(R.id.gv);
        // The grid fills in the background; the wait ends once the single image has a cell.
        StubServerRule.waitFor("the page's image to be offered", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.fl_content).performClick();
        // With one image picked, the menu tap finishes the screen with the local paths of the
        // picks.
        show.findViewById(R.id.iv_toolbar_menu).performClick();
        assertTrue(show.isFinishing());
        List<String> paths = shadowOf(show).getResultIntent().getStringArrayListExtra("paths");
        assertEquals(1, paths.size());
        // the picked image is the served picture, kept as a local file
        Bitmap picked = DrawStepImageActivityTest.decode(new File(paths.get(0)));
        assertEquals(64, picked.getWidth());
        assertEquals(48, picked.getHeight());
    }

    @Test
    public void aPageWithoutImagesSaysSo() throws Exception {
        GetImagesFromWebViewActivity get = open();

        pageSource(get, "<body><p>文字</p></body>");
        // With no img tag in the page, the screen says so with a toast and starts nothing.
        assertEquals("没有抓取到图片，请等待图片加载完成后进行取图，或刷新页面重试", ShadowToast.getTextOfLatestToast());
    }
}
