/*
 * Drives the board-results screens against the app's test backend. AllBoardsActivity lists the
 * boards of a parent id in a grid and opens ContentActivity for a tapped board. ContentActivity
 * shows a board's title, its HTML description and one button per result link. Each test builds a
 * screen with Robolectric, settles the network work, then checks what is shown and which intent
 * each tap or menu item starts. GeneralUtils.openUrl is tested directly against a package manager
 * that at first resolves nothing and then knows one https browser.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.io.DataInputStream;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import letest.ncertbooks.result.AllBoardsActivity;
import letest.ncertbooks.result.ContentActivity;
import letest.ncertbooks.result.util.GeneralUtils;
import letest.ncertbooks.result.util.PrefsHelper;

public class BoardResultsTest extends AppTest {

    private static AllBoardsActivity boards(Intent intent) {
        return Robolectric.buildActivity(AllBoardsActivity.class, intent).setup().get();
    }

    @Test
    public void boardsGridShowsBoardsFromBoardHostAndOpensTappedBoard() throws Exception {
        // Lets the App's start-up config load finish before the grid is built.
        settle();
        AllBoardsActivity screen = boards(new Intent(app, AllBoardsActivity.class).putExtra("intentParentId", 1));
        // settleImages rather than settle, so the image loader's delayed main-thread batches also
        // run and the first tile gets its drawable.
        settleImages();
        RecyclerView grid = screen.findViewById(R.id.rvBoardCategories);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Rows are read from the laid-out children; the second tile holds the second board
        // returned for parent 1.
        assertEquals("UP Board", ((TextView) grid.getChildAt(1).findViewById(R.id.item_cat_tv)).getText().toString());
        // The board host comes from the app's config (stubs/server/data.json "board_host").
        assertEquals("http://boardhost.example/uploads/crudfiles/cbse.png", PrefsHelper.getUploadUrl("cbse.png"));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.item_cat_iv)).getDrawable());
        // The fetching message is hidden once the list has arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.tvFetchingDataFromServer).getVisibility());

        grid.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        // The first board's category id, 11, is passed as an int extra.
        assertEquals(11, next.getIntExtra("board_category_id", 0));
    }

    @Test
    public void boardsGridWithoutParentFetchesNothingAndTapOfflineOnlyToasts() throws Exception {
        // Without intentParentId no request is made and the grid stays empty.
        AllBoardsActivity empty = boards(new Intent(app, AllBoardsActivity.class));
        settle();
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rvBoardCategories)).getAdapter().getItemCount());

        AllBoardsActivity screen = boards(new Intent(app, AllBoardsActivity.class).putExtra("intentParentId", 1));
        settle();
        // Removing the active network after the grid has loaded makes the tap's connectivity check
        // fail.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((RecyclerView) screen.findViewById(R.id.rvBoardCategories)).getChildAt(0).performClick();
        // Offline, the tap starts nothing and only shows the toast.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("No internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boardResultShowsDescriptionAndButtonsThatOpenTheirLinks() throws Exception {
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtra("board_category_id", 11)).setup().get();
        settle();
        // The action bar title comes from the data fetched for category 11.
        assertEquals("CBSE", screen.getSupportActionBar().getTitle());
        WebView description = screen.findViewById(R.id.tvDesc);
        // The description is loaded into the WebView as HTML data, not as a url, so the check
        // looks for its paragraph inside the loaded data.
        assertTrue(shadowOf(description).getLastLoadData().data.contains("<p>CBSE कक्षा 10 और 12 के परिणाम यहाँ देखें।</p>"));
        // Reads the font asset's first four bytes as a big-endian int, checking that the packaged
        // file is present and readable.
        assertEquals(0x00010000, new DataInputStream(app.getAssets().open("fonts/desc.TTF")).readInt());
        LinearLayout buttons = screen.findViewById(R.id.llParentView);
        // The board's two links give two buttons, each inflated with its own label.
        assertEquals(2, buttons.getChildCount());
        assertEquals("Class 12 Result", ((TextView) buttons.getChildAt(1).findViewById(R.id.tvBoardTab)).getText().toString());

        buttons.getChildAt(0).performClick();
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The first link is a PDF, so it is offered to PDF viewers with the application/pdf type.
        assertEquals("https://boardhost.example/uploads/crudfiles/result.pdf", pdf.getDataString());

        buttons.getChildAt(1).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        // The second link opens in the app's own BrowserActivity, which loads it into its WebView.
        assertEquals(BrowserActivity.class.getName(), link.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, link).setup().get();
        assertEquals("https://www.example.com/cbse/class-12-result",
                shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());

        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        settle();
        // Refresh fetches the board again; the count staying at two shows the old buttons are
        // removed before new ones are added.
        assertEquals(2, buttons.getChildCount());
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // Share starts a chooser, and the actual share intent sits inside it under EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PACKAGE));

        // A button past the last link only toasts.
        ContentActivity fewerLinks = Robolectric.buildActivity(ContentActivity.class,
                new Intent(app, ContentActivity.class).putExtra("board_category_id", 13)).setup().get();
        settle();
        ((LinearLayout) fewerLinks.findViewById(R.id.llParentView)).getChildAt(1).performClick();
        assertNull(shadowOf(fewerLinks).getNextStartedActivity());
        assertEquals("No Result Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlDecodesPdfLinkAndFallsBackToBrowserOrToast() throws Exception {
        // Built with no extras, the screen only serves as a Context for openUrl.
        ContentActivity screen = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // With checkActivities on, startActivity fails for intents nothing resolves, as on a
        // device without a matching app.
        shadowOf(app).checkActivities(true);
        // The address is percent-encoded with extra characters before and after it, which openUrl
        // must decode and trim away.
        String link = "%C2%A0https%3A%2F%2Fboardhost.example%2Fr.PDF+";
        GeneralUtils.openUrl(link, screen);
        // With no activity registered, nothing starts and only the toast appears.
        assertEquals("No application can open this link", ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // The browser accepts VIEW intents for https with the default category, but declares no
        // PDF type.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        GeneralUtils.openUrl(link, screen);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://boardhost.example/r.PDF", view.getDataString());
        // The started intent has no type, so it is the plain link view rather than the PDF-typed
        // one.
        assertNull(view.getType());
    }
}
