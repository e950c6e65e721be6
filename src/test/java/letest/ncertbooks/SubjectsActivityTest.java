/*
 * Opens SubjectsActivity for a class id through the subjects() helper and checks its list against
 * server replies and the local database. The first test follows taps to BooksActivity or to a
 * nested SubjectsActivity, then toggles the downloaded-only menu item. The second test points the
 * API at an unreachable address to force the stored-subjects fallback. It restores the URL in a
 * finally block so later tests reach the server again, then checks that an empty reply shows the
 * no-data state.
 */
package letest.ncertbooks;

import static letest.ncertbooks.BooksActivityTest.downloaded;
import static letest.ncertbooks.BooksActivityTest.rows;
import static letest.ncertbooks.HomeDashboardTest.opened;
import static letest.ncertbooks.HomeDashboardTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ncert.books.ncertbookshindi.R;

import java.util.List;

import letest.ncertbooks.network.RetrofitClient;
import letest.ncertbooks.utils.settings.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A class's subjects from the server, nested subject lists and the downloaded-only filter. */
public class SubjectsActivityTest extends AppTest {

    /**
     * Builds the screen with the classid extra the activity reads, then settles so the list is in
     * place before callers read its rows.
     */
    private SubjectsActivity subjects(int classId) throws Exception {
        SubjectsActivity screen = Robolectric.buildActivity(SubjectsActivity.class,
                new Intent(app, SubjectsActivity.class).putExtra("classid", classId)).setup().get();
        settle();
        return screen;
    }

    @Test
    public void subjectsFromServerOpenBooksOrNestedSubjectsAndFilterDownloaded() throws Exception {
        SubjectsActivity screen = subjects(552);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(List.of("हिंदी", "गणित", "विज्ञान", "सामाजिक विज्ञान"), rows(list));
        // The second row sits further right than the first, so rows are laid out side by side
        // rather than stacked in one column.
        assertTrue(list.getChildAt(1).getLeft() > list.getChildAt(0).getLeft());

        tap(list, 0);
        Intent books = shadowOf(screen).getNextStartedActivity();
        assertEquals(BooksActivity.class.getName(), opened(books));
        assertEquals(600, books.getIntExtra("subjectId", 0));
        assertEquals("हिंदी", books.getStringExtra("subjectName"));
        // Row 3 may be off screen, so it is scrolled into view and laid out before the tap;
        // tapping a position with no bound child would find no view.
        list.scrollToPosition(3);
        settle();
        tap(list, 3);
        Intent nested = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubjectsActivity.class.getName(), opened(nested));
        // The fourth subject opens another SubjectsActivity with the subject's own id passed as
        // the class id, which is how nested subject lists are reached.
        assertEquals(3869, nested.getIntExtra("classid", 0));

        // Books for subjects 601 and 602 give the filter files to match; only math.pdf is then
        // marked downloaded, so only the subject owning it should survive the filter, which the
        // test expects to be गणित.
        app.getDbHelper().getWritableDatabase().execSQL("INSERT INTO books (id, subject_id, title, pdf)"
                + " VALUES (7002, 601, 'अध्याय', 'math.pdf'), (7003, 602, 'अध्याय', 'science.pdf')");
        downloaded("math.pdf");
        // Right after the click the adapter still has all 4 items, so the filtering finishes
        // asynchronously and shows only after settle().
        runInBackgroundOnly(() -> shadowOf(screen).clickMenuItem(R.id.action_downloaded_check));
        assertEquals(4, list.getAdapter().getItemCount());
        settle();
        assertEquals(List.of("गणित"), rows(list));
        // A second click on the same menu item turns the filter off, and all four subjects come
        // back.
        shadowOf(screen).clickMenuItem(R.id.action_downloaded_check);
        settle();
        assertEquals(4, rows(list).size());
    }

    @Test
    public void failedFetchListsStoredSubjectsAndAnEmptyReplyShowsNoData() throws Exception {
        // Seeds one stored subject for class 552, which the screen must fall back on when the
        // fetch fails.
        app.getDbHelper().getWritableDatabase().execSQL("INSERT INTO subjects (id, class_id, title) VALUES (600, 552, 'हिंदी')");
        // Nothing is expected to answer on port 1 of the loopback address, so the request fails.
        // refreshPrimaryBuilder follows every URL change, including the one in finally, so
        // requests use the current address.
        PrefsHelper.setApiUrl(app, "http://127.0.0.1:1/api/v7/");
        RetrofitClient.refreshPrimaryBuilder();
        try {
            SubjectsActivity stored = subjects(552);
            assertEquals(List.of("हिंदी"), rows(stored.findViewById(R.id.recycler_view)));
            // The no-data panel stays hidden because stored rows were found.
            assertEquals(View.GONE, stored.findViewById(R.id.ll_no_data).getVisibility());
        } finally {
            PrefsHelper.setApiUrl(app, API);
            RetrofitClient.refreshPrimaryBuilder();
        }
        // Class 563 is expected to get an empty reply: no rows, the no-data text shown and the
        // progress bar hidden once loading ends.
        SubjectsActivity empty = subjects(563);
        assertEquals(0, rows(empty.findViewById(R.id.recycler_view)).size());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.player_progressbar).getVisibility());
    }
}
