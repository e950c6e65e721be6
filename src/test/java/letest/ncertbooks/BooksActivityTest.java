/*
 * Tests BooksActivity in its two modes: a subject's book list fetched from the server, and the
 * recent-downloads list built from the local books table. A book counts as downloaded when a file
 * with its pdf name exists in the NCERTBOOKS_DOWNLOADS folder of external storage, which
 * downloaded creates. Rows are read by binding every adapter position into a fresh holder, so the
 * checks do not depend on how many rows fit on screen. Reusing one holder for two positions checks
 * that each bind resets what the previous row set.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A subject's books, the downloaded marks and the recent-downloads view. */
public class BooksActivityTest extends AppTest {

    /** Writes a file as a finished download of that name. */
    static File downloaded(String pdf) throws Exception {
        // Parent folders are made first because createNewFile fails when the folder is missing;
        // the file itself stays empty.
        File file = new File(Environment.getExternalStorageDirectory(), "NCERTBOOKS_DOWNLOADS/" + pdf);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The rows of a book or subject list, each as "title | subtitle" (subtitle when shown). */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView subtitle = row.findViewById(R.id.tv_class_name);
            rows.add(((TextView) row.findViewById(R.id.tv_class_text)).getText()
                    + (subtitle.getVisibility() == View.VISIBLE ? " | " + subtitle.getText() : ""));
        }
        return rows;
    }

    /** The list's row at the position, bound as the list binds it (on screen or not). */
    static View row(RecyclerView list, int position) {
        // Always asks for view type 0, and the holder is never attached to the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private RecyclerView recentDownloads() throws Exception {
        // Subject 0 with isShowRecentDownloaded set opens the recent-downloads mode instead of a
        // subject's books.
        Intent intent = new Intent(app, BooksActivity.class).putExtra("subjectId", 0)
                .putExtra("subjectName", "Recent Download All Books").putExtra("miscellaneous", false)
                .putExtra("isShowRecentDownloaded", true);
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class, intent).setup().get();
        settle();
        return books.findViewById(R.id.recycler_view);
    }

    @Test
    public void booksFromServerListNewestFirstMarkDownloadsAndOpenTheDownloadScreen() throws Exception {
        // Only chapter 2's file exists, so only that row should be marked.
        downloaded("hindi-6-ch2.pdf");
        Intent intent = new Intent(app, BooksActivity.class).putExtra("subjectId", 600).putExtra("subjectName", "हिंदी")
                .putExtra("miscellaneous", false).putExtra("isShowRecentDownloaded", false);
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class, intent).setup().get();
        settle();
        RecyclerView list = books.findViewById(R.id.recycler_view);
        assertEquals("हिंदी", books.getSupportActionBar().getTitle());
        // Books arrive newest first, with chapter 3 ahead of chapters 2 and 1.
        assertEquals(List.of("पाठ 3: नादान दोस्त", "पाठ 2: बचपन", "पाठ 1: वह चिड़िया जो"), rows(list));
        // The card colour expected on a downloaded row.
        int marked = 0xFFE9E9E9;
        assertTrue(marked != ((CardView) row(list, 0).findViewById(R.id.cardview1)).getCardBackgroundColor().getDefaultColor());
        assertEquals(marked, ((CardView) row(list, 1).findViewById(R.id.cardview1)).getCardBackgroundColor().getDefaultColor());
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        // Binding the marked row and then an unmarked row into one holder checks that the colour
        // is reset on every bind.
        list.getAdapter().bindViewHolder(recycled, 1);
        list.getAdapter().bindViewHolder(recycled, 0);
        assertTrue(marked != ((CardView) recycled.itemView).getCardBackgroundColor().getDefaultColor());
        row(list, 1).findViewById(R.id.btn_basicviewer).performClick();
        Intent download = shadowOf(books).getNextStartedActivity();
        assertEquals(AndroidDownloadFileByProgressBarActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("hindi-6-ch2.pdf", download.getStringExtra("imagename"));
        // The tapped row's file name and book id go to the download screen, and isadvanced is
        // false for this list.
        assertEquals(7002, download.getIntExtra("bookid", 0));
        assertFalse(download.getBooleanExtra("isadvanced", true));
        runInBackgroundOnly(() -> shadowOf(books).clickMenuItem(R.id.action_downloaded_check));
        // The downloaded-only filter's result is still queued on the main thread, so the list
        // keeps all three rows for now.
        assertEquals(3, list.getAdapter().getItemCount());
        settle();
        // After settling, only the book whose file exists remains.
        assertEquals(List.of("पाठ 2: बचपन"), rows(list));

        // Adding subject 600 under class 552 lets the recent list find the class, and the subtitle
        // becomes the class name, a dot and the subject title.
        app.getDbHelper().getWritableDatabase().execSQL("INSERT INTO subjects (id, class_id, title) VALUES (600, 552, 'हिंदी')");
        assertEquals(List.of("पाठ 2: बचपन | कक्षा XII . हिंदी"), rows(recentDownloads()));
    }

    @Test
    public void recentDownloadsKeepClassNamesAfterClassGridsAndListBooksStoredUnderAClass() throws Exception {
        SQLiteDatabase db = app.getDbHelper().getWritableDatabase();
        db.execSQL("INSERT INTO subjects (id, class_id, title) VALUES (600, 552, 'हिंदी'), (601, 9999, 'गणित')");
        // Books opened straight from a class grid are stored under the class id.
        db.execSQL("INSERT INTO books (id, subject_id, title, pdf) VALUES (7001, 600, 'पाठ 1', 'a.pdf'),"
                + " (9001, 552, 'संग्रह', 'b.pdf'), (9002, 2775, 'नोट्स', 'c.pdf'), (9003, 601, 'अभ्यास', 'd.pdf')");
        for (String pdf : new String[] {"a.pdf", "b.pdf", "c.pdf", "d.pdf"}) {
            downloaded(pdf);
        }
        // Order follows book id from highest to lowest: 9003, 9002, 9001, 7001. Books stored under
        // a class id show the class name with an empty subject part, and the book under subject
        // 601, whose class is 9999, has no subtitle.
        List<String> expected = List.of("अभ्यास", "नोट्स | कक्षा XII . ", "संग्रह | कक्षा XII . ", "पाठ 1 | कक्षा XII . हिंदी");

        // Opening the home dashboard and then a class grid must leave the recent list's class
        // names unchanged.
        Robolectric.buildActivity(HomeDashboard.class, new Intent(app, HomeDashboard.class)).setup();
        assertEquals(expected, rows(recentDownloads()));
        Robolectric.buildActivity(ClassesActivity.class, new Intent(app, ClassesActivity.class)
                .putExtra("langids", 388)).setup();
        RecyclerView list = recentDownloads();
        assertEquals(expected, rows(list));
        // A holder that showed the row without a class shows the next row's subtitle.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(recycled, 0);
        list.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.tv_class_name).getVisibility());
    }
}
