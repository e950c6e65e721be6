/*
 * Opens the daily-update screen for an id and inspects the HTML it puts in its WebView. An id
 * missing from the daily_updates table is fetched. A stored row is shown as saved. An id that
 * cannot be got, or any missing id while offline, makes the screen finish with a toast. The share,
 * font and mode buttons are then driven through their dialogs, and each change is checked both in
 * PrefsHelper and in the live WebView.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.webkit.WebView;

import com.ncert.books.ncertbookshindi.R;

import letest.ncertbooks.utils.settings.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One daily update, fetched once when missing, with share, font size and day/night. */
public class DailyUpdateTest extends AppTest {

    /** The screen as the dashboard opens it for a daily-update notification. */
    private DailyUpdateFullDesActivity update(int id) throws Exception {
        DailyUpdateFullDesActivity screen = Robolectric.buildActivity(DailyUpdateFullDesActivity.class,
                new Intent(app, DailyUpdateFullDesActivity.class).putExtra("id", id)).setup().get();
        // The checks read the screen only after settle(), since a missing update's fetch has to
        // run before the title and page are filled.
        settle();
        return screen;
    }

    private static String page(DailyUpdateFullDesActivity screen) {
        // Reads the HTML last passed to loadDataWithBaseURL, so checks see the whole page
        // including its inline colour style.
        return shadowOf((WebView) screen.findViewById(R.id.tv_full_des)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void missingUpdateIsFetchedAndShownAndItsButtonsShareResizeAndSwitchMode() throws Exception {
        DailyUpdateFullDesActivity screen = update(5001);
        assertEquals("नया सत्र शुरू", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle());
        // Black text on white is the starting day style; the night check at the end expects the
        // two colours swapped.
        assertTrue(page(screen).contains("color: #000; background-color: #FFF"));
        assertTrue(page(screen).contains("नए शैक्षणिक सत्र की पुस्तकें अब ऐप में उपलब्ध हैं।"));

        // The main floating button is clicked before fb_share, the same order a user takes to
        // reach it.
        screen.findViewById(R.id.fb_main).performClick();
        screen.findViewById(R.id.fb_share).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT. Its text is a title, a
        // blank line and the update body as plain text. It is trimmed so only that content is
        // compared.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("नया सत्र\n\nनए शैक्षणिक सत्र की पुस्तकें अब ऐप में उपलब्ध हैं।",
                share.getStringExtra(Intent.EXTRA_TEXT).trim());

        screen.findViewById(R.id.fb_font).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_plus_font).performClick();
        // One press of the plus button gives 120, both saved and applied as the WebView's text
        // zoom without reopening the screen.
        assertEquals(120, PrefsHelper.getWebFontSize(app));
        assertEquals(120, ((WebView) screen.findViewById(R.id.tv_full_des)).getSettings().getTextZoom());

        screen.findViewById(R.id.fb_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_rl_night).performClick();
        assertFalse(PrefsHelper.getDayMode(app));
        assertTrue(page(screen).contains("color: #FFF; background-color: #000"));
    }

    @Test
    public void storedUpdateShowsAndASecondMissOrNoNetworkCloses() throws Exception {
        // A row written straight into the table is shown without any fetch, and its des HTML
        // appears unchanged in the page.
        app.getDbHelper().getWritableDatabase().execSQL("INSERT INTO daily_updates (id, title, des, update_at, image_path)"
                + " VALUES (6001, 'सूचना', '<p>संग्रहित</p>', '2024-06-01 08:00:00', 'du1.png')");
        assertTrue(page(update(6001)).contains("<p>संग्रहित</p>"));

        // Id 5999 is neither stored nor obtained by the fetch, so the screen closes and shows the
        // connection toast.
        DailyUpdateFullDesActivity missing = update(5999);
        assertTrue(missing.isFinishing());
        assertEquals("Check Internet connection to Download Files", ShadowToast.getTextOfLatestToast());

        // With no active network, even an id that was fetched earlier in the other test (5002)
        // closes the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(update(5002).isFinishing());
    }
}
