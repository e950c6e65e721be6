/*
 * Drives the download screen through its storage permission request, the download and the hand-off
 * to a viewer. download() mounts storage, clears FileProvider's cached roots and starts the screen
 * for a PDF name, book id and viewer choice. The permission is then granted, denied or set
 * beforehand. A tap on the progress button writes into NCERTBOOKS_DOWNLOADS. The screen then opens
 * MuPDFActivity on the file path or an ACTION_VIEW on a content URI, and finishes. Invalid stored
 * files, books the server lacks and names that escape the folder are all checked to leave no file
 * and open nothing.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ncert.books.ncertbookshindi.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The download screen asks for storage, downloads the book's PDF and opens it. */
public class DownloadTest extends AppTest {

    private static File folder() {
        // The same folder the screen writes into, so tests can read its output or plant files
        // before it starts.
        return new File(Environment.getExternalStorageDirectory(), "NCERTBOOKS_DOWNLOADS");
    }

    /** The screen as a book row's viewer button opens it, with storage mounted as on a device. */
    private AndroidDownloadFileByProgressBarActivity download(String pdf, boolean advanced) throws Exception {
        // Set before every start so the screen always sees storage as mounted, whatever an earlier
        // test left.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider keeps the storage root of an earlier test's sandbox; a device has one root.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is FileProvider's static map of path strategies per authority; emptying it makes
        // the provider rebuild them from this test's storage directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Intent intent = new Intent(app, AndroidDownloadFileByProgressBarActivity.class)
                .putExtra("imagename", pdf).putExtra("bookid", 7002).putExtra("isadvanced", advanced);
        return Robolectric.buildActivity(AndroidDownloadFileByProgressBarActivity.class, intent).setup().get();
    }

    @Test
    public void grantedPermissionDownloadsWithProgressAndOpensTheAdvancedViewer() throws Exception {
        AndroidDownloadFileByProgressBarActivity screen = download("hindi-6-ch2.pdf", true);
        // The screen asks for storage at start with request code 200; the test answers the request
        // by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        // Drains anything started during setup, so the next getNextStartedActivity below returns
        // the viewer.
        shadowOf(screen).getNextStartedActivity();
        // The grant is recorded before the callback, so both the screen's later permission checks
        // and its result handler see the permission as given.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        screen.findViewById(R.id.btnProgressBar).performClick();
        settle();
        // A finished download leaves the progress dialog at 100 out of its range.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        File file = new File(folder(), "hindi-6-ch2.pdf");
        // The first four bytes read %PDF, showing real PDF content was written to the expected
        // name.
        assertEquals("%PDF", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The advanced viewer receives the plain file path as its data, while the basic path in
        // the next test uses a content URI instead.
        assertEquals(file.getPath(), viewer.getData().getPath());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void basicViewOpensThroughTheFileProviderAndWithoutAViewerOffersTheSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidDownloadFileByProgressBarActivity screen = download("hindi-6-ch2.pdf", false);
        // The permission was granted beforehand, so the screen makes no request at all.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        screen.findViewById(R.id.btnProgressBar).performClick();
        settle();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The basic view passes a content URI under the provider's authority and downloads path,
        // with the PDF MIME type, so an outside app can read the file.
        assertEquals("content://latest.ncert.hindi.bookt.provider/downloads/hindi-6-ch2.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue(screen.isFinishing());

        // The stored copy opens at once; with no app to view it the screen stays.
        shadowOf(app).checkActivities(true);
        try {
            AndroidDownloadFileByProgressBarActivity again = download("hindi-6-ch2.pdf", false);
            assertFalse(again.isFinishing());
            assertEquals("No Application Available to View PDF", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Reset in finally so later tests start activities without resolution checks.
            shadowOf(app).checkActivities(false);
        }
    }

    @Test
    public void brokenFileIsDeletedAndOfferedAgainANameOutsideTheFolderIsRefusedAndDenialCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder().mkdirs();
        File broken = new File(folder(), "hindi-6-ch2.pdf");
        // Planting a non-PDF under the book's name shows how the screen treats a stored copy it
        // cannot use.
        Files.write(broken.toPath(), "not a pdf".getBytes("US-ASCII"));
        AndroidDownloadFileByProgressBarActivity screen = download("hindi-6-ch2.pdf", true);
        // The invalid copy is deleted at start and the download button is shown again instead of
        // opening the file.
        assertFalse(broken.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnProgressBar).getVisibility());

        // A book the server does not have leaves no file and opens nothing.
        AndroidDownloadFileByProgressBarActivity missing = download("missing.pdf", true);
        missing.findViewById(R.id.btnProgressBar).performClick();
        settle();
        // A failed download removes any partial file and reports the error by toast.
        assertFalse(new File(folder(), "missing.pdf").exists());
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertEquals("Error, Please try later", ShadowToast.getTextOfLatestToast());

        File outside = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
        Files.write(outside.toPath(), "kept".getBytes("US-ASCII"));
        // The name climbs out of the download folder; the screen refuses it, so the file beside
        // the folder stays and no viewer opens.
        AndroidDownloadFileByProgressBarActivity escaping = download("../notes.pdf", true);
        assertTrue(outside.exists());
        assertNull(shadowOf(escaping).getNextStartedActivity());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidDownloadFileByProgressBarActivity denied = download("hindi-6-ch2.pdf", true);
        String[] asked = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        // Both permissions denied makes the screen finish without downloading.
        denied.onRequestPermissionsResult(200, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }
}
