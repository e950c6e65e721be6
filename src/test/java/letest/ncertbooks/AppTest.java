/*
 * Base class for the app's Robolectric tests. Each test gets a fresh App whose prefs, database
 * singletons and Retrofit platform are all set before the application object exists, plus helpers
 * that drain main-looper and background work. Lazy application loading makes this order possible:
 * the getApplication call at the end of startApp is the first point where the App is created, so
 * everything written before it is what the App's startup reads. Subclasses override apiUrl to
 * start against another host, and call settle, settleImages or runInBackgroundOnly after any step
 * that starts network or AsyncTask work.
 */
package letest.ncertbooks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Starts the backend stand-in, points the app's API settings at it and then starts the app the
 * way Android does (the manifest's Application), with the singletons of earlier tests cleared.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = SignedPackageManager.class)
public abstract class AppTest {

    /**
     * The package name also names the prefs file written below, which tests read back with
     * getSharedPreferences(PACKAGE, 0).
     */
    static final String PACKAGE = "com.ncert.books.ncertbookshindi";
    static final String API = "http://127.0.0.1/api/v7/";

    protected App app;

    @Before
    public void startApp() throws Exception {
        StubServer.start();
        // Static singletons survive from test to test in the same sandbox, so they are reset
        // before the App starts.
        clearStatic("letest.ncertbooks.utils.settings.PrefsHelper", "prefs");
        clearStatic("letest.ncertbooks.database.DatabaseHelper", "instance");
        clearStatic("letest.ncertbooks.database.DatabaseHelper", "database");
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir")
                .resolve("shared_prefs");
        Files.createDirectories(prefs);
        // api_url takes the per-test value from apiUrl, while api_Home_url is always the fixed API
        // url.
        Files.write(prefs.resolve(PACKAGE + ".xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"api_url\">" + apiUrl() + "</string>\n"
                + "<string name=\"api_Home_url\">" + API + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        // Must come before getApplication, since the App's startup may load Retrofit and fix its
        // platform for good.
        androidRetrofitPlatform();
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** The API url stored before the app starts; a test may start the app with another host. */
    protected String apiUrl() {
        return API;
    }

    /**
     * On a device Retrofit sees the Dalvik VM and delivers callbacks on the main thread; under
     * Robolectric it would see the JVM and call back on OkHttp's threads. Its platform is chosen
     * once, when the class is first loaded, so it is loaded here as on a device.
     */
    private static void androidRetrofitPlatform() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            // Restores the real VM name once the class is loaded, so later code sees the true
            // value.
            System.setProperty("java.vm.name", vm);
        }
    }

    static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // Passing null as the target only works on a static field.
        f.set(null, null);
    }

    /** Settles, then moves the clock on so delayed main-thread work (Picasso's image batches) runs. */
    static void settleImages() throws InterruptedException {
        settle();
        for (int i = 0; i < 20; i++) {
            // Each round moves the fake clock on 300 ms and waits 100 ms of real time, giving 6 s
            // of clock and about 2 s of waiting in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    /**
     * Does the action with the AsyncTasks it starts held until main-thread work has settled, then
     * runs their background part here, so their results wait on the main thread.
     */
    static void runInBackgroundOnly(Runnable action) throws InterruptedException {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            action.run();
            settle();
        } finally {
            // Restored in finally, so a failing action does not leave later tasks captured.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Runs here, after the executor is restored; the tasks post their results to the main
        // looper, where they wait until the next idle.
        tasks.forEach(Runnable::run);
    }

    /** Runs main-thread work until background work (network, AsyncTask) has settled. */
    static void settle() throws InterruptedException {
        // Forty rounds of 50 ms give background threads about 2 s; the last idle runs whatever
        // they posted during the final sleep.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
