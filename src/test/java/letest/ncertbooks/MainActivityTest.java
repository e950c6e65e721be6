/*
 * Starts the home screen, whose pager shows quotes from the main_quote table and the server.
 * settle() is called after each step that fetches. The tests check that a server fill gives 15
 * quotes and that next and previous step the pager. Reaching the last page fetches more, next
 * wraps to the first page, and previous stops there. Offline, the stored rows are shown with a
 * connection toast. Each tile opens a class screen whose grid size depends on the tile.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The quote pager, its buttons and the tiles. */
public class MainActivityTest extends AppTest {

    private static String quoteShown(ViewPager pager) {
        // The shown page is the child whose left edge equals the pager's scroll offset; null means
        // no child is aligned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return ((TextView) pager.getChildAt(i).findViewById(R.id.tv_quote_text)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void quotesFromServerShowAndButtonsStepAndTilesOpenClassGrids() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        settle();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(15, pager.getAdapter().getCount());
        // The Hindi and English lines appear in one text view with nothing between them.
        assertEquals("मुस्कान सबसे सुंदर गहना है।A smile is the most beautiful ornament.", quoteShown(pager));
        main.findViewById(R.id.iv_next).performClick();
        main.findViewById(R.id.iv_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.iv_prev).performClick();
        assertEquals(1, pager.getCurrentItem());

        int[] tiles = {R.id.ll_ncert_book, R.id.ll_ncert_solution, R.id.ll_rdsharma_solution, R.id.ll_hc_verma_solution};
        for (int tile : tiles) {
            main.findViewById(tile).performClick();
            Intent classes = shadowOf(main).getNextStartedActivity();
            ClassesActivity screen = Robolectric.buildActivity(ClassesActivity.class, classes).setup().get();
            RecyclerView grid = screen.findViewById(R.id.container).findViewById(R.id.card_recycler_view);
            // The book tile's class grid holds 12 cells, while the other three tiles each hold 7.
            assertEquals(tile == R.id.ll_ncert_book ? 12 : 7, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void lastQuoteFetchesPendingIdsAndNextWrapsThereButPrevStopsAtFirst() throws Exception {
        // Quotes 1 and 2 are left from an earlier run, so 3 to 5 become pending ids.
        app.getDbHelper().getWritableDatabase().execSQL("INSERT INTO main_quote (id, hindi, english) VALUES"
                + " (1, 'पहला', 'First'), (2, 'दूसरा', 'Second')");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        settle();
        ViewPager pager = main.findViewById(R.id.pager);
        // Moving to index 11, the last of 12, triggers the fetch of the pending ids and grows the
        // adapter to 15 once settled.
        assertEquals(12, pager.getAdapter().getCount());
        pager.setCurrentItem(11, false);
        settle();
        assertEquals(15, pager.getAdapter().getCount());
        pager.setCurrentItem(14, false);
        main.findViewById(R.id.iv_next).performClick();
        // Next from the last page, index 14, wraps to 0; previous at 0 stays there, and next then
        // moves on to 1.
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.iv_prev).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.iv_next).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void offlineShowsStoredQuotesAndOnlineTheLastOneFetchesTheNextPage() throws Exception {
        app.getDbHelper().getWritableDatabase().execSQL("INSERT INTO main_quote (id, hindi, english) VALUES"
                + " (11, 'क', 'a'), (12, 'ख', 'b'), (13, 'ग', 'c'), (14, 'घ', 'd'), (15, 'ङ', 'e')");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The current network is kept in online so it can be restored after the offline start.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        settle();
        assertEquals("Check Internet connection to Download Files", ShadowToast.getTextOfLatestToast());
        ViewPager pager = main.findViewById(R.id.pager);
        // Offline, only the five stored rows are shown.
        assertEquals(5, pager.getAdapter().getCount());

        shadowOf(network).setActiveNetworkInfo(online);
        // Index 4 is the last of five; reaching it while online fetches the next page, giving 15
        // after settle().
        pager.setCurrentItem(4, false);
        settle();
        assertEquals(15, pager.getAdapter().getCount());
    }
}
