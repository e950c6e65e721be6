/*
 * Starts the class screen with booktype and langids extras. It checks that the tabs are hidden and
 * the single grid holds 12 cells, then taps cells and reads the intent the screen started. A plain
 * cell opens the subject list with its class id. A cell whose id is in the shared
 * IdLists.getFirstIds() list opens the book list directly, passing the cell's id and label as
 * subject extras.
 */
package letest.ncertbooks;

import static letest.ncertbooks.HomeDashboardTest.opened;
import static letest.ncertbooks.HomeDashboardTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ncert.books.ncertbookshindi.R;

import letest.ncertbooks.utils.IdLists;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The class grid of langids 388 opens subjects, or books for the ids IdLists names first. */
public class ClassesActivityTest extends AppTest {

    @Test
    public void classGridOpensSubjectsOrBooksOfFirstIds() throws Exception {
        Intent intent = new Intent(app, ClassesActivity.class).putExtra("booktype", "NCERT Books").putExtra("langids", 388);
        ClassesActivity screen = Robolectric.buildActivity(ClassesActivity.class, intent).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.tabs).getVisibility());
        RecyclerView grid = screen.findViewById(R.id.container).findViewById(R.id.card_recycler_view);
        assertEquals(12, grid.getAdapter().getItemCount());

        // tap() sends a real down and up touch, so the grid's own touch handling picks the cell
        // rather than a direct adapter call.
        tap(grid, 0);
        Intent subjects = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubjectsActivity.class.getName(), opened(subjects));
        assertEquals(552, subjects.getIntExtra("classid", 0));

        // The first-ids list is shared static state. It is cleaned in finally even if the tap
        // throws, so later tests never see 553 routed to books.
        IdLists.getFirstIds().add(553);
        try {
            tap(grid, 1);
        } finally {
            IdLists.getFirstIds().remove(Integer.valueOf(553));
        }
        Intent books = shadowOf(screen).getNextStartedActivity();
        assertEquals(BooksActivity.class.getName(), opened(books));
        assertEquals(553, books.getIntExtra("subjectId", 0));
        assertEquals("कक्षा XI", books.getStringExtra("subjectName"));
    }
}
