package com.vallenia.project;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.time.Duration;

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
        server.start(dataDir, System.getProperty("stubserver.keystore"), "stubserver");
    }

    @Override
    protected void after() {
        server.stop();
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
