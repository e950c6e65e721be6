/*
 * Tests of NetworkUtil's fetch methods against the test server. Each callback records whether the
 * fetch succeeded and whether the database was still inside a transaction when it ran, so
 * "true/true" means the reply was stored and the callback ran inside that same transaction. Other
 * tests check that a failed fetch reloads the url settings, and that Retrofit's subscription runs
 * once on the shared io scheduler.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import rx.plugins.RxJavaHooks;
import scheduling.SchedulerRegistry;

import letest.ncertbooks.network.RetrofitClient;
import letest.ncertbooks.utils.NetworkUtil;
import letest.ncertbooks.utils.settings.PrefsHelper;

public class NetworkUtilTest extends AppTest {

    /** Each result as "success/inside a transaction". */
    private final List<String> results = new ArrayList<>();
    /**
     * It reads inTransaction on the thread the callback runs on, which shows whether the store's
     * transaction is still open.
     */
    private final NetworkUtil.ResultCallback callback = (success, message) ->
            results.add(success + "/" + app.getDbHelper().getReadableDatabase().inTransaction());

    /**
     * rawQuery takes only String selection arguments, so ints are converted first. The row count
     * is returned rather than a value.
     */
    private int rows(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        try (Cursor c = app.getDbHelper().getReadableDatabase().rawQuery(sql, values)) {
            return c.getCount();
        }
    }

    @Test
    public void fetchStoresNonEmptyReplyInOneTransactionBeforeSuccessAndEmptyReplyFails() throws Exception {
        String subjects = "SELECT id FROM subjects WHERE class_id = ?";
        // This callback also counts the subject rows. "true/true/4" means four rows were already
        // visible inside the transaction when success was reported.
        NetworkUtil.fetchSubjects(552, (success, message) -> results.add(success + "/"
                + app.getDbHelper().getReadableDatabase().inTransaction() + "/" + rows(subjects, 552)), app);
        settle();
        // Class 600 gets an empty reply. The fetch reports false outside any transaction and
        // stores nothing.
        NetworkUtil.fetchSubjects(600, callback, app);
        settle();
        assertEquals(Arrays.asList("true/true/4", "false/false"), results);
        assertEquals(0, rows(subjects, 600));
    }

    @Test
    public void everyFetchStoresItsReplyWhereTheScreensReadIt() throws Exception {
        // All six fetches are queued before one settle, and each must report success inside its
        // own transaction.
        NetworkUtil.fetchChaptersPaged(600, 0, callback, app);
        NetworkUtil.fetchChapterItems(1466, 99999999, callback, app);
        NetworkUtil.fetchDailyUpdate(5001, callback, app);
        NetworkUtil.fetchHomeItems(9, 4, callback, app);
        NetworkUtil.fetchByIds(new String[] {"14", "15"}, callback, app);
        NetworkUtil.fetchLatest(9, 0, callback, app);
        settle();
        assertEquals(Collections.nCopies(6, "true/true"), results);
        // Each reply is checked in the table and key the screens read from, for example three
        // books for subject 600.
        assertEquals(3, rows("SELECT id FROM books WHERE subject_id = ?", 600));
        assertEquals(1, rows("SELECT id FROM books WHERE subject_id = ?", 1466));
        assertEquals(1, rows("SELECT id FROM daily_updates WHERE id = ?", 5001));
        assertEquals(5, rows("SELECT id FROM main_quote WHERE id IN (1, 2, 3, 14, 15)"));
    }

    @Test
    public void failedFetchReloadsSettingsAndRefreshesTheMatchingBuilder() throws Exception {
        settle(); // App.loadConfig has stored its settings
        // Both urls point to a port with nothing listening, so every call fails until the settings
        // are reloaded.
        String closed = "http://127.0.0.1:9/api/v7/";
        PrefsHelper.setApiUrl(app, closed);
        PrefsHelper.setApiHomeUrl(app, closed);
        // The builders are refreshed so they use the broken url that was just saved.
        RetrofitClient.refreshPrimaryBuilder();
        RetrofitClient.refreshSecondaryBuilder();
        // The finally block restores both urls and builders so that later tests use the working
        // server.
        try {
            NetworkUtil.fetchSubjects(552, callback, app);
            settle();
            // After the failure, both saved urls are back to API, but only the builder tied to the
            // failed call has been refreshed.
            assertEquals(API, PrefsHelper.getApiUrl(app));
            assertEquals(API, PrefsHelper.getApiHomeUrl(app));
            NetworkUtil.fetchSubjects(552, callback, app);
            settle();
            // The primary reload left the secondary builder on its old url.
            NetworkUtil.fetchLatest(9, 0, callback, app);
            settle();
            NetworkUtil.fetchHomeItems(9, 4, callback, app);
            settle();
            NetworkUtil.fetchHomeItems(9, 4, callback, app);
            settle();
            // In this order of results, each success comes only after a failed call of the same
            // kind.
            assertEquals(Arrays.asList("false/false", "true/true", "false/false", "false/false", "true/true"), results);
        } finally {
            PrefsHelper.setApiUrl(app, API);
            PrefsHelper.setApiHomeUrl(app, API);
            RetrofitClient.refreshPrimaryBuilder();
            RetrofitClient.refreshSecondaryBuilder();
        }
    }

    @Test
    public void fetchesSubscribeOnTheOneIoScheduler() throws Exception {
        // The registry hands out one scheduler instance, not a new one per call.
        assertSame(SchedulerRegistry.getIoScheduler(), SchedulerRegistry.getIoScheduler());
        List<String> threads = Collections.synchronizedList(new ArrayList<>());
        // The hook sees every Observable start. The class-name check keeps only Retrofit's
        // subscriptions, so other Rx chains in the fetch are not counted.
        RxJavaHooks.setOnObservableStart((observable, onSubscribe) -> {
            if (onSubscribe.getClass().getName().startsWith("retrofit2.")) {
                threads.add(Thread.currentThread().getName());
            }
            return onSubscribe;
        });
        try {
            NetworkUtil.fetchSubjects(552, callback, app);
            settle();
        } finally {
            // Resetting in finally keeps the hook from affecting other tests.
            RxJavaHooks.reset();
        }
        assertEquals(1, threads.size());
        // Trailing digits are removed, so a thread named "RxIoScheduler-3" compares as
        // "RxIoScheduler-".
        assertEquals("RxIoScheduler-", threads.get(0).replaceAll("\\d+$", ""));
    }
}
