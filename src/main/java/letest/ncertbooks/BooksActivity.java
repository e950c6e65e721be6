/*
 * Lists the books of one subject, or all downloaded books, from the local database in a horizontal
 * RecyclerView, while a network fetch started from the highest stored book id fills that database.
 * The fetch runs from onCreate and reports through onResult, which clears awaitingNetwork and
 * reloads. LoadBooksTask reads the database off the main thread into a copy and swaps it into
 * pdfItems, the list the adapter holds, on the main thread. The no-data view appears only when the
 * list is empty and either the fetch has reported back or only recent downloads are shown.
 */
package letest.ncertbooks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import letest.ncertbooks.adapters.SubjectAdapter;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.PdfItem;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ConnectivityChecker;
import letest.ncertbooks.utils.NetworkUtil;
import letest.ncertbooks.utils.WrapContentLinearLayoutManager;

public class BooksActivity extends AdActivity implements NetworkUtil.ResultCallback {

    private int subjectId = 0;
    private String subjectName = "";
    private RecyclerView.Adapter adapter;
    /**
     * Held by SubjectAdapter; replaced in place, and only on the main thread.
     */
    private ArrayList<PdfItem> pdfItems = new ArrayList<>();
    private View noDataView;
    /**
     * Starts true so an empty list keeps the progress bar instead of the no-data text until
     * onResult runs.
     */
    private Boolean awaitingNetwork = true;
    private Boolean miscellaneous = false;
    /**
     * Toggled from the menu; narrows a subject's list to downloaded books.
     */
    private Boolean onlyDownloaded = false;
    private Boolean showRecentDownloaded = false;

    /**
     * Must run before any LoadBooksTask finishes, since onPostExecute uses adapter and noDataView;
     * onCreate calls it before onResume starts the first task.
     */
    private void setupRecyclerView() {

        noDataView = findViewById(R.id.ll_no_data);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new SubjectAdapter(this, pdfItems, 3);

        recyclerView.setAdapter(adapter);

    }

    class LoadBooksTask extends AsyncTask<Void, Void, Void> {
        // Loaded off the main thread into this copy; the adapter's list changes only in onPostExecute.
        private final ArrayList<PdfItem> loaded = new ArrayList<>(pdfItems);

        @Override
        protected Void doInBackground(Void... params) {

            final DatabaseHelper dbHelper = App.getInstance().getDbHelper();

            // Runs on the background thread inside a database transaction and fills the copy.
            dbHelper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    // Recent-downloads mode ignores subjectId and onlyDownloaded.
                    if (showRecentDownloaded) {
                        dbHelper.loadDownloadedBooks(loaded);
                    } else {
                        dbHelper.loadBooksBySubject(loaded, subjectId, onlyDownloaded);
                    }
                    return null;

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cleared and refilled instead of reassigned because the adapter keeps a reference to
            // this list.
            pdfItems.clear();
            pdfItems.addAll(loaded);

            if (pdfItems.size() > 0) {

                noDataView.setVisibility(View.GONE);

            } else if (!awaitingNetwork || showRecentDownloaded) {
                noDataView.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                findViewById(R.id.player_progressbar).setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();


        }


    }

    /**
     * Runs whether or not the fetch succeeded; errorMessage is not shown and the list is reloaded
     * from the database either way.
     */
    @Override
    public void onResult(boolean success, String errorMessage) {
        awaitingNetwork = false;
        new LoadBooksTask().execute();
    }

    public void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            subjectId = bundle.getInt("subjectId");
            subjectName = bundle.getString("subjectName");
            miscellaneous = bundle.getBoolean("miscellaneous");
            showRecentDownloaded = bundle.getBoolean("isShowRecentDownloaded");
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_subjects);
        ActivityUtils.loadBannerAd(
                (RelativeLayout) findViewById(R.id.adViewtop),
                this
        );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityUtils.setupActionBar(this, getSupportActionBar());

        readIntentExtras();
        getSupportActionBar().setTitle(subjectName);

        // No connection only shows a toast; the fetch is still started and stored books still
        // load.
        boolean isConnected = ConnectivityChecker.getInstance(this).isConnected();
        if (!isConnected)
            ActivityUtils.showToast(this, "Check Internet connection to Download Files");

        // Recent-downloads mode starts no fetch, so only onResume's load fills the list.
        if (!showRecentDownloaded) {

            final DatabaseHelper dbHelper = App.getInstance().getDbHelper();

            dbHelper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    int maxBookId = dbHelper.getLatestBookId(subjectId);

                    // Miscellaneous lists use the fixed id 1466 and pass 99999999 when no book is
                    // stored yet; other subjects pass maxBookId unchanged.
                    if (miscellaneous)
                        NetworkUtil.fetchChapterItems(1466, maxBookId == 0 ? 99999999 : maxBookId, BooksActivity.this, BooksActivity.this);
                    else
                        NetworkUtil.fetchChaptersPaged(subjectId, maxBookId, BooksActivity.this, BooksActivity.this);

                    return null;

                }
            });

        }

        setupRecyclerView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_downloaded, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_downloaded_check) {

            // Each toggle reloads with the new filter, then the icon and toast show the new state.
            onlyDownloaded = !onlyDownloaded;
            new LoadBooksTask().execute();

            if (onlyDownloaded) {
                item.setIcon(getResources().getDrawable(R.drawable.downloded));
                Toast.makeText(this, "Show Only Downloaded Files", Toast.LENGTH_SHORT).show();
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.allpdfs));
                Toast.makeText(this, "Show All Files", Toast.LENGTH_SHORT).show();
            }

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads from the database every time the screen resumes, including the first time after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new LoadBooksTask().execute();
    }

}
