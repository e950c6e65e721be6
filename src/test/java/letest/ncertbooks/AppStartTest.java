/*
 * Tests the splash start and the config load that follows it. AppTest writes the stored API url
 * from apiUrl before the App starts, so this class picks that url per test. The start test stores
 * a host that differs from the config's app_host. The failing test stores a local HttpServer whose
 * answers it controls through reply and counts through hits. After settle, the stored url, the
 * partner-app prefs and the base url of RetrofitClient's primary builder show what the config load
 * did.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import letest.ncertbooks.network.RetrofitClient;
import letest.ncertbooks.utils.settings.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;

import retrofit2.Retrofit;

/** The app start loads the config from the stored host, with one fallback to the fixed host. */
public class AppStartTest extends AppTest {

    @Rule
    public TestName test = new TestName();
    private HttpServer storedHost;
    /**
     * The server handler runs on its own thread, hence the atomic counter and the volatile reply.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private volatile String reply;

    /** The start test stores a working host other than the config's app_host; the other a host of its own. */
    @Override
    protected String apiUrl() {
        if (!test.getMethodName().startsWith("failing")) {
            return "http://localhost/api/v7/";
        }
        try {
            // Port 0 lets the system pick a free port, which is read back to build the stored url.
            storedHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        storedHost.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // A null reply gives status 500 with no body; a length of -1 tells HttpServer that no
            // body follows.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        storedHost.start();
        return "http://127.0.0.1:" + storedHost.getAddress().getPort() + "/api/v7/";
    }

    private static String primaryBaseUrl() throws Exception {
        // primaryBuilder is a private static field, so reflection reads it, and building it
        // exposes the base url it currently holds.
        Field builder = RetrofitClient.class.getDeclaredField("primaryBuilder");
        builder.setAccessible(true);
        return ((Retrofit.Builder) builder.get(null)).build().baseUrl().toString();
    }

    @Test
    public void launcherForwardsExtrasAndStartStoresConfigAndRefreshesItsBuilder() throws Exception {
        // A new process builds the builder from the stored host; the sandbox keeps an older one.
        RetrofitClient.refreshPrimaryBuilder();
        // type and board_category_id are put as strings, to check how each one is forwarded.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE)
                .putExtra("id", 5001).putExtra("cat_id", 999).putExtra("board_category_id", "11")
                .putExtra("type", "2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals(5001, next.getIntExtra("id", 0));
        assertEquals(999, next.getIntExtra("cat_id", 0));
        // The string type "2" reaches the dashboard as the int 2, while board_category_id stays
        // the string "11".
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals("11", next.getStringExtra("board_category_id"));
        assertTrue(splash.isFinishing());

        // Lets the config request started by the App finish and its callback run on the main
        // thread.
        settle();
        SharedPreferences prefs = app.getSharedPreferences(PACKAGE, 0);
        // The stored localhost url has been replaced by the config's app_host, and the primary
        // builder now points there too.
        assertEquals(API, PrefsHelper.getApiUrl(app));
        assertEquals("Partner App", prefs.getString("AlcatelTablet_name", null));
        assertEquals("https://www.example.com/partner-app", prefs.getString("AlcatelTablet_url", null));
        assertEquals(API, primaryBaseUrl());
    }

    @Test
    public void failingStoredHostFallsBackOnceAndAnEmptyHostChangesNothing() throws Exception {
        try {
            RetrofitClient.refreshPrimaryBuilder();
            settle();
            // One hit means the failing stored host was tried exactly once before the fixed host
            // answered.
            assertEquals(1, hits.get());
            assertEquals(API, PrefsHelper.getApiUrl(app));
            assertEquals(API, primaryBaseUrl());

            String stored = "http://127.0.0.1:" + storedHost.getAddress().getPort() + "/api/v7/";
            PrefsHelper.setApiUrl(app, stored);
            // An empty app_host alongside a different partner name checks whether any part of the
            // reply is applied.
            reply = "{\"app_host\":\"\",\"alcatel_name\":\"x\"}";
            app.loadConfig(false);
            settle();
            assertEquals(2, hits.get());
            assertEquals(stored, PrefsHelper.getApiUrl(app));
            // Neither the url nor the partner name changed, so a reply with an empty host is
            // ignored as a whole.
            assertEquals("Partner App", app.getSharedPreferences(PACKAGE, 0).getString("AlcatelTablet_name", null));
        } finally {
            // The server was started during @Before, so it is stopped here even when an assertion
            // fails.
            storedHost.stop(0);
        }
    }
}
