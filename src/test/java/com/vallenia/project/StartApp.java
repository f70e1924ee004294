package com.vallenia.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): opens the app from its MAIN/LAUNCHER activity as Android would, with the server stand-in
 * answering from stubs/server/data, lets the launch sequence run, and on a first run goes through the guide as a
 * person does (agree to the privacy terms, skip the pages). Prints each screen it passes, the texts of the one it
 * reaches, and saves that screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void start() throws Exception {
        show(launch(), new File(System.getProperty("start.png", "target/start-screen.png")));
    }

    @Test
    public void startAsReturningUser() throws Exception {
        returningUser("{\"userid\":\"42\",\"nickname\":\"小明\",\"token\":\"t42\",\"phone\":\"13800000000\"}");
        show(launch(), new File(System.getProperty("start.returning.png", "target/start-screen-returning.png")));
    }

    /** A returning user: the guide was passed before, and the user is stored as the login stores one. */
    public static void returningUser(String loginData) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(GlobalInfoManager.SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLogin", false).putBoolean("isFirstLoad", false).commit();
        GlobalInfoManager.saveLocalUserInfo(app, new Gson().fromJson(loginData, LoginUserInfoDelegate.class).toLoginUserInfo());
    }

    private void show(Activity screen, File png) throws Exception {
        System.out.println("START reached " + screen.getClass().getName());
        System.out.println("START texts " + visibleTexts(screen.getWindow().getDecorView()));
        save(screen.getWindow().getDecorView(), png);
        System.out.println("START screenshot " + png.getAbsolutePath());
        for (stubserver.StubServer.Request request : server.server.getRequests()) {
            System.out.println("START request " + request.host + " " + request.route());
        }
    }

    /** Starts the launcher activity and follows the screens it opens; returns the last one. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int step = 0; step < 10 && intent != null; step++) {
            screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("START screen " + screen.getClass().getName());
            intent = next(screen);
        }
        return screen;
    }

    /** Lets the screen work for a while (answers, timers) and returns what it starts, if anything. */
    private static Intent next(Activity screen) {
        for (int i = 0; i < 6; i++) {
            StubServerRule.settle(1500);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                // a system screen, such as the permission request: left unanswered
                System.out.println("START system " + started.getAction());
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (started != null) {
                return started;
            }
            passGuide(screen);
        }
        return null;
    }

    /** The first run's guide: a person agrees to the privacy terms, then skips the pages. */
    private static void passGuide(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View enter = dialog.findViewById(R.id.btn_enter);
            if (enter != null) {
                enter.performClick();
                return;
            }
        }
        View skip = screen.findViewById(R.id.tv_skip);
        if (skip != null && skip.isShown()) {
            skip.performClick();
        }
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
