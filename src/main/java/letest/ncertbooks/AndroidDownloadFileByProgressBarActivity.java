/*
 * Shows one book file, named by the intent extras, and either opens a copy already stored in
 * NCERTBOOKS_DOWNLOADS on external storage or offers a button that downloads it first. onCreate
 * reads the extras, finds the button, then asks for storage permission when needed; setupDownload
 * runs either directly or from the permission callback. A stored copy is test-opened with
 * MuPDFCore, and a copy that fails to open or has zero pages is deleted so that the button is
 * offered instead. DownloadTask streams the url into that same path off the main thread while
 * dialog 0 shows percent progress, and openDownloadedFile then hands the file to a viewer and
 * finishes this screen.
 */
package letest.ncertbooks;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.ncert.books.ncertbookshindi.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ConnectivityChecker;
import letest.ncertbooks.utils.StorageUtils;
import letest.ncertbooks.utils.settings.PrefsHelper;

public class AndroidDownloadFileByProgressBarActivity extends AdActivity {


    /**
     * Set by openCore on each open attempt; openDocument resets it to null when the file has no
     * pages.
     */
    private MuPDFCore pdfCore;


    // Progress Dialog
    private ProgressDialog progressDialog;
    /**
     * Assigned on the download task's background thread just before the file is written.
     */
    File downloadDir = null;
    /**
     * Target of the current download, kept in a field so the task's catch block can delete it.
     */
    File downloadFile = null;
    Button progressButton;

    /**
     * File name from the extras; it is both the last segment of the download url and the file name
     * under NCERTBOOKS_DOWNLOADS.
     */
    String imageName = "";
    int bookId = 0;
    /**
     * true selects the in-app MuPDF viewer, false any ACTION_VIEW handler; readIntentExtras
     * overwrites it with false when the extra is absent.
     */
    Boolean isAdvanced = true;
    private String downloadUrl = "";

    /**
     * Only activities matched with MATCH_DEFAULT_ONLY are included, so with no match nothing is
     * granted and the intent still carries its own flags.
     */
    private void grantUriPermissions(Context context, Intent intent, Uri uri) {
        // Grant access to the uri for every app that can handle the intent.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Canonical paths resolve symlinks and ".." segments before the prefix test. Appending the
     * separator to the base means a sibling such as NCERTBOOKS_DOWNLOADS2 does not match, and
     * neither does the folder itself; only entries below it pass. An IOException while resolving
     * counts as outside.
     */
    private boolean isInDownloadFolder(File file) {
        try {
            String basePath = new File(Environment.getExternalStorageDirectory(), "NCERTBOOKS_DOWNLOADS").getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when MuPDFCore opens the file and reports at least one page. In both
     * failing cases pdfCore ends up null and the file is deleted, so the caller falls back to
     * offering a fresh download.
     */
    private boolean openDocument(String filepath) {
        boolean isDocOpen = false;
        pdfCore = openCore(filepath);
        if (pdfCore == null) {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        } else if (pdfCore != null && pdfCore.countPages() == 0) {
            pdfCore = null;
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            isDocOpen = true;
        }
        return isDocOpen;
    }

    /**
     * Returns the new core, also stored in pdfCore, or null on any Exception or OutOfMemoryError;
     * when construction throws, pdfCore is not touched here and the caller assigns the null.
     */
    private MuPDFCore openCore(String path) {
        System.out.println("Trying to open " + path);
        try {
            pdfCore = new MuPDFCore(this, path);
            // New file: drop the old outline data
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        } catch (java.lang.OutOfMemoryError e) {
            //  out of memory is not an Exception, so we catch it separately.
            System.out.println(e);
            return null;
        }
        return pdfCore;
    }

    /**
     * Either opens a stored copy and hides the button, or shows the button and wires it to a
     * download. The path built here must match the one DownloadTask writes and openDownloadedFile
     * reads.
     */
    private void setupDownload() {


        String myFile = Environment.getExternalStorageDirectory()
                + "/NCERTBOOKS_DOWNLOADS/" + imageName;


        File f = new File(myFile);
        boolean docOpen = false;

        // A file that exists but resolves outside the download folder is neither opened nor
        // deleted; the download button is offered instead.
        if (f.exists() && isInDownloadFolder(f)) {
            docOpen = openDocument(myFile);
            if (docOpen) {
                setButtonHidden(true);
                openDownloadedFile();
            }
        }

        // Also reached when the stored copy was unreadable, because openDocument has already
        // deleted it.
        if (!docOpen) {

            setButtonHidden(false);

            // Example: with base url B, bookId 12 and imageName x.pdf the request goes to B +
            // "download-pdf/12/x.pdf".
            downloadUrl = PrefsHelper.getBaseUrl(App.getAppContext()) + "download-pdf/" + bookId + "/" + imageName;

            progressButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Connectivity is checked on each tap rather than once, so the button works
                    // after the network comes back.
                    boolean isConnected = ConnectivityChecker.getInstance(AndroidDownloadFileByProgressBarActivity.this).isConnected();
                    if (isConnected) {
                        // A new task instance per tap, since an AsyncTask instance can be executed
                        // only once.
                        new DownloadTask().execute(downloadUrl);

                    } else {
                        ActivityUtils.showToast(AndroidDownloadFileByProgressBarActivity.this, "Check Internet connection to Download Files");
                    }

                }
            });

        }


    }

    /**
     * Shown when no activity can view the file; OK opens settings through ActivityUtils, Cancel
     * shows the download button again.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(getString(R.string.dialog_message));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityUtils.openSettings(AndroidDownloadFileByProgressBarActivity.this);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setButtonHidden(false);
            }
        });
        builder.create().show();
    }


    /**
     * Lifecycle: onPreExecute shows dialog 0, progress arrives as percentage strings, and
     * onPostExecute dismisses the dialog and, unless an error came back, tries to open the file.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        // Downloads the file in the background
        protected String downloadFile(String... fileUrl) {
            int count;

            try {

                // The folder chosen here is the same one isInDownloadFolder measures against.
                StorageUtils mStorageUtils = new StorageUtils();
                if (mStorageUtils.isSdCardAvailable()) {
                    downloadDir = new File(Environment.getExternalStorageDirectory() + "/NCERTBOOKS_DOWNLOADS");

                } else {

                    // Toasts must be shown on the main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AndroidDownloadFileByProgressBarActivity.this, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Any non-null result makes onDownloadComplete show the error toast and keep
                    // the button.
                    return "no SD card";
                }


                // mkdir creates only the last level and its result is not checked; a failure shows
                // up when the file is created or opened below.
                if (!downloadDir.exists()) {
                    downloadDir.mkdir();
                }

                downloadFile = new File(downloadDir, imageName);

                // An imageName that resolves outside the folder stops the task here, before any
                // file is created or written.
                if (!isInDownloadFolder(downloadFile)) {
                    return null;
                }

                if (!downloadFile.exists()) {
                    downloadFile.createNewFile();

                    Log.e("Download Task", "File Created");
                }


                URL url = new URL(fileUrl[0]);

                URLConnection connection = url.openConnection();
                connection.connect();

                // getContentLength gives -1 when the server sends no length; progress is then
                // never published, though the bytes are still written.
                int lengthOfFile = connection.getContentLength();


                // The body is read through url.openStream, a stream separate from connection, with
                // an 8192-byte buffer.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                OutputStream output = new FileOutputStream(downloadFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Example: after 524288 bytes of a 1048576-byte file, total * 100 /
                    // lengthOfFile is 50. total is a long, so total * 100 does not overflow for
                    // files larger than about 21 MB.
                    if (lengthOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();

                input.close();
            } catch (Exception e) {
                // A failed download leaves no partial file; the error is the result.
                if (downloadFile != null)
                    downloadFile.delete();
                return "" + e;
            }
            return null;
        }

        /**
         * Runs on the main thread with the strings published above, 0 to 100, which fit the
         * dialog's max of 100.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        // -- called in the mainthread after completion of our doInBackground()
        protected void onDownloadComplete(String result) {
            // dismissDialog throws when no dialog with id 0 is managed; that is ignored so the
            // result is still handled.
            try {
                dismissDialog(0);
            } catch (Exception e) {
            }
            // A non-null result is an error: the button stays for another try.
            if (result != null) {
                Toast.makeText(AndroidDownloadFileByProgressBarActivity.this, "Error, Please try later", Toast.LENGTH_SHORT).show();
                return;
            }

            // openDownloadedFile finishes this activity once a viewer starts. When none is found,
            // the button is hidden here and the settings dialog's Cancel shows it again.
            openDownloadedFile();
            setButtonHidden(true);

            Toast.makeText(AndroidDownloadFileByProgressBarActivity.this, "download complete", Toast.LENGTH_SHORT).show();
        }

        //-- Invoked before our doInBackground()
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Id 0 is built by onCreateDialog as a horizontal 0 to 100 progress dialog.
            showDialog(0);
        }

        /**
         * These three overrides only forward: doInBackground to downloadFile off the main thread,
         * onProgressUpdate and onPostExecute to their helpers on it.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        @Override
        protected String doInBackground(String... arg0) {
            return downloadFile(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadComplete(result);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    void setButtonHidden(Boolean hidden) {

        if (hidden) {
            progressButton.setVisibility(View.GONE);
        } else {
            progressButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoked through showDialog(0); the dialog is kept in progressDialog for updateProgress.
     * Being cancelable, back closes it while the download keeps running. Other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0: {

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            }
            default:
                return null;
        }
    }

    /**
     * Also finds progressButton, which setupDownload and setButtonHidden use, so this must run
     * before setupDownload.
     */
    void initToolbar() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityUtils.setupActionBar(this, getSupportActionBar());
        progressButton = (Button) findViewById(R.id.btnProgressBar);
    }

    /**
     * Opens the stored copy with MuPDFActivity when isAdvanced, otherwise with any ACTION_VIEW
     * handler, and finishes this screen once one starts. Does nothing when the file is missing or
     * resolves outside the download folder.
     */
    void openDownloadedFile() {
        String myFile = Environment.getExternalStorageDirectory()
                + "/NCERTBOOKS_DOWNLOADS/" + imageName;

        File file = new File(myFile);
        if (file.exists() && isInDownloadFolder(file)) {

            Intent intent;

            if (isAdvanced) {
                intent = new Intent(this, MuPDFActivity.class);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }

            // The extension is the text after the last dot, so "book.pdf" gives "pdf"; a name
            // without a dot gives the whole name, and the lookup may return null.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);


            // From API 24 a file uri may not be passed to other apps, so a FileProvider content
            // uri is used with the type fixed to application/pdf; older versions use the file uri
            // with the looked-up type.
            if (Build.VERSION.SDK_INT >= 24) {

                Uri contentUri = FileProvider.getUriForFile(
                        this,
                        "latest.ncert.hindi.bookt.provider",
                        file);
                intent.setDataAndType(contentUri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                grantUriPermissions(this, intent, contentUri);
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }


            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            try {
                // For the in-app viewer the data is set back to a plain file uri and the action to
                // ACTION_VIEW, whichever branch ran above.
                if (isAdvanced) {
                    Uri path = Uri.fromFile(file);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(path);
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(intent);
                }

                finish();
            } catch (ActivityNotFoundException e) {
                // Reached when no activity resolves the intent; this screen stays open behind the
                // settings dialog.
                showSettingsDialog();
                Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True only on API 23 and later while write access is not granted; earlier versions grant it
     * at install.
     */
    protected boolean needsStoragePermission() {
        if (Build.VERSION.SDK_INT > 22 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return true;

        return false;
    }

    @TargetApi(23)
    protected void requestStoragePermission() {
        // Request code 200 is the one matched in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
    }

    /**
     * With no extras the activity is finished, but onCreate still runs on with the defaults: empty
     * name and id 0.
     */
    public void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {


            bookId = bundle.getInt("bookid");
            imageName = bundle.getString("imagename");
            isAdvanced = bundle.getBoolean("isadvanced");

        } else {
            finish();
        }
    }

    /**
     * Order matters: extras must be read and the button found before setupDownload, which runs
     * here or after the permission result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maindownlaod);

        ActivityUtils.loadBannerAd(
                (RelativeLayout) findViewById(R.id.adViewtop),
                this
        );
        readIntentExtras();
        initToolbar();
        if (needsStoragePermission())
            requestStoragePermission();
        else
            setupDownload();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_classes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes this screen rather than navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only the first result, for READ_EXTERNAL_STORAGE, is checked; an empty result or
                // a denial closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupDownload();
                } else {
                    finish();
                }
                break;
        }
    }

}
