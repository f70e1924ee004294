package com.vallenia.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the server stand-in (stubs/server) around a test, answering from the given data folder, and lets
 * the test drive the main looper while the app's requests are in flight.
 */
public class StubServerRule extends ExternalResource {

    public final StubServer server = new StubServer();
    private final File dataDir;

    public StubServerRule(File dataDir) {
        this.dataDir = dataDir;
    }

    public StubServerRule() {
        this(null);
    }

    @Override
    protected void before() throws Throwable {
        freshProcess();
        server.start(dataDir, System.getProperty("stubserver.keystore"), "stubserver");
    }

    @Override
    protected void after() {
        server.stop();
        // the image loader is set up by the next test's application again, with its own caches
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    /** The first request the app sent to the route, or null. */
    public StubServer.Request request(String route) {
        List<StubServer.Request> requests = requests(route);
        return requests.isEmpty() ? null : requests.get(0);
    }

    /** Every request the app sent to the route, in the order they came. */
    public List<StubServer.Request> requests(String route) {
        List<StubServer.Request> requests = new ArrayList<>();
        for (StubServer.Request request : server.getRequests()) {
            if (request.route().equals(route)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** Drives the main looper until the app has sent a request to the route; returns the first one. */
    public StubServer.Request awaitRequest(String route) {
        waitFor("a request to " + route, () -> request(route) != null);
        return request(route);
    }

    /** Drives the main looper, clock included, until the condition holds; fails after about ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("waited in vain for " + what);
        }
    }

    /**
     * Robolectric gives each test a new application but keeps the classes loaded: the app's singletons are
     * cleared here, so that each test starts as a new process of the app does.
     */
    private static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {com.vallenia.project.manager.GlobalInfoManager.class,
                com.vallenia.project.database.DBHelper.class, com.vallenia.project.manager.ActivityManager.class,
                com.vallenia.project.util.AsyncHttpClientUtil.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // the app makes its folders once a process, and each test has a new external storage
        java.lang.reflect.Field dirsReady = com.vallenia.project.util.FileUtil.class.getDeclaredField("dirsReady");
        dirsReady.setAccessible(true);
        dirsReady.setBoolean(null, false);
        java.lang.reflect.Field platforms = cn.sharesdk.framework.ShareSDK.class.getDeclaredField("platforms");
        platforms.setAccessible(true);
        ((java.util.Map<?, ?>) platforms.get(null)).clear();
    }

    /**
     * Logs in as a person does: the login screen, with the stand-in accepting the account. Afterwards the app
     * holds the user (userid, nickname) as it holds any logged-in user; the requests the login made are cleared.
     */
    public void signIn(String userid, String nickname) {
        signIn(userid, nickname, "0");
    }

    /** The same, for a user whose certification state (iscard) the login answer gives, as the app's does. */
    public void signIn(String userid, String nickname, String iscard) {
        server.respond("AndroidApi/user.php?m=login", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"userid\":\""
                + userid + "\",\"nickname\":\"" + nickname + "\",\"token\":\"t" + userid + "\",\"androidtoken\":\"a"
                + userid + "\",\"phone\":\"13800000000\",\"iscard\":\"" + iscard + "\"}}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_or_email)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login through the stand-in to store a user", () -> GlobalInfoManager.getUserInfo(login) != null);
        server.clearRequests();
    }

    /** Opens the screen from the intent its caller started and waits until it shows the text (if any). */
    public static <T extends Activity> T open(Class<T> type, Intent intent, String shown) {
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), type);
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        if (shown != null) {
            waitFor(shown, () -> StartApp.visibleTexts(screen.getWindow().getDecorView()).contains(shown));
        }
        return screen;
    }

    /** The next screen the app started, once it has started one. */
    public static Intent started() {
        waitFor("a started screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drives the main looper until the latest dialog shows, holding the text (a loading dialog goes first). */
    public static Dialog awaitDialog(String text) {
        waitFor("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .isShowing() && StartApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .anyMatch(shown -> shown.contains(text)));
        return ShadowDialog.getLatestDialog();
    }

    /** What a screen keeps to itself, such as an answer it stored and shows nowhere, or null. */
    public static Object stored(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, clock included, for about the given time, so that answers get handled. */
    public static void settle(long millis) {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
