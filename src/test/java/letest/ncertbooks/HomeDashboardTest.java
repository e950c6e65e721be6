/*
 * Builds the dashboard and works its tab fragments, drawer menu and back button. It then starts
 * the dashboard with extras and checks which screen it forwards to. tap() and opened() are also
 * used by other tests. tap sends real touch events so item listeners driven by touches fire, and
 * opened reduces any started intent to one comparable string. Each routed() call builds a fresh
 * dashboard, so the next started activity is the one chosen by its extras.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ncert.books.ncertbookshindi.R;

import letest.ncertbooks.result.ContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dashboard's tabs, class grids, MCQ image, drawer, back press and routed extras. */
public class HomeDashboardTest extends AppTest {

    /** Taps the list's item at the position as a finger does: down, then up. */
    static void tap(RecyclerView list, int position) {
        // Only laid-out children are returned, so the position must already be on screen or child
        // is null.
        View child = list.getLayoutManager().findViewByPosition(position);
        // The centre of the child in the list's own coordinates, e.g. a child at x 0 with width
        // 200 is tapped at x 100.
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same point, a short tap rather than a move or
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View tab(HomeDashboard home, int langId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Each tab fragment carries its langids in its arguments, and the tab is found by that
            // value; no match ends the test with an AssertionError.
            if (fragment.getArguments().getInt("langids") == langId) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + langId);
    }

    @Test
    public void tabsOpenClassSubjectsAndMcqAndBackTwiceExits() throws Exception {
        HomeDashboard home = Robolectric.buildActivity(HomeDashboard.class, new Intent(app, HomeDashboard.class))
                .setup().get();
        RecyclerView grid = tab(home, 388).findViewById(R.id.card_recycler_view);
        assertEquals(12, grid.getAdapter().getItemCount());
        tap(grid, 0);
        Intent subjects = shadowOf(home).getNextStartedActivity();
        assertEquals(SubjectsActivity.class.getName(), opened(subjects));
        assertEquals(552, subjects.getIntExtra("classid", 0));

        // The MCQ image passes its tab's langids on as cat_id: tab 1972 gives cat_id 1972.
        tab(home, 1972).findViewById(R.id.iv_ncert_hindi_mcq).performClick();
        Intent mcq = shadowOf(home).getNextStartedActivity();
        assertEquals(MCQSubjectActivity.class.getName(), opened(mcq));
        assertEquals(1972, mcq.getIntExtra("cat_id", 0));

        // The first back press leaves the dashboard open; only the second one finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** What a started intent opens: its screen, else its address, else its action. */
    static String opened(Intent intent) {
        // Explicit intents give their class name, view intents their data address, and a chooser
        // only its action, as used for share below.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getData() != null ? intent.getData().toString() : intent.getAction();
    }

    private Intent routed(Intent intent) {
        HomeDashboard home = Robolectric.buildActivity(HomeDashboard.class, intent).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerItemsAndRoutedExtrasOpenTheirScreens() throws Exception {
        HomeDashboard home = Robolectric.buildActivity(HomeDashboard.class, new Intent(app, HomeDashboard.class))
                .setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_share, R.id.nav_rate_us, R.id.nav_more_apps, R.id.privacy_policy,
                R.id.nav_downloaded_books};
        // Expected outcomes in the same order as the items: a chooser action, two addresses, then
        // two screen classes.
        String[] screens = {Intent.ACTION_CHOOSER, "market://details?id=" + PACKAGE,
                home.getString(R.string.more_apps_url), BrowserActivity.class.getName(), BooksActivity.class.getName()};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i], opened(shadowOf(home).getNextStartedActivity()));
        }
        // The bookmark item starts nothing; it switches the dashboard's own content, seen in the
        // toolbar title.
        drawer.getMenu().performIdentifierAction(R.id.nav_bookmark, 0);
        assertEquals("Daily Updates", home.getSupportActionBar().getTitle());

        // Extras with type 1 route to the MCQ subjects and pass from_notification through.
        Intent mcq = routed(new Intent(app, HomeDashboard.class).putExtra("type", 1)
                .putExtra("from_notification", true).putExtra("cat_id", 1972));
        assertEquals(MCQSubjectActivity.class.getName(), opened(mcq));
        assertTrue(mcq.getBooleanExtra("from_notification", false));
        // Extras with type 2 route to the daily update with the same id; the extra cat_id plays no
        // part in the result.
        Intent update = routed(new Intent(app, HomeDashboard.class).putExtra("type", 2).putExtra("id", 5001)
                .putExtra("cat_id", 999));
        assertEquals(DailyUpdateFullDesActivity.class.getName(), opened(update));
        assertEquals(5001, update.getIntExtra("id", 0));
        // The board id arrives as the string "11" and is forwarded as the int 11, so the dashboard
        // converts it.
        Intent board = routed(new Intent(app, HomeDashboard.class).putExtra("board_category_id", "11"));
        assertEquals(ContentActivity.class.getName(), opened(board));
        assertEquals(11, board.getIntExtra("board_category_id", 0));
        // app_id becomes a market details address, while web_url is opened unchanged.
        assertEquals("market://details?id=com.example.other",
                opened(routed(new Intent(app, HomeDashboard.class).putExtra("app_id", "com.example.other"))));
        assertEquals("https://www.example.com/news",
                opened(routed(new Intent(app, HomeDashboard.class).putExtra("web_url", "https://www.example.com/news"))));
    }
}
