/*
 * Shows the subjects of one class in a horizontal list, first from the local database and again
 * after a network refresh. onCreate starts a database load at once and asks NetworkUtil to fetch
 * the class; the onResult callback clears the loading flag and reloads from the database. A tap
 * opens either another level of this screen or BooksActivity, and a menu toggle limits the list to
 * downloaded items. Each load copies the list, fills the copy off the main thread and swaps it in
 * on the main thread.
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import letest.ncertbooks.adapters.SubjectAdapter;
import letest.ncertbooks.model.PdfItem;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ConnectivityChecker;
import letest.ncertbooks.utils.IdLists;
import letest.ncertbooks.utils.NetworkUtil;
import letest.ncertbooks.utils.WrapContentLinearLayoutManager;
import letest.ncertbooks.database.DatabaseHelper;

public class SubjectsActivity extends AdActivity implements NetworkUtil.ResultCallback {

    private RecyclerView.Adapter adapter;
    int classId = 0;
    private ArrayList<PdfItem> subjects = new ArrayList<>();
    private View noDataView;
    /**
     * Stays true until the network callback, so an empty database result before then keeps the
     * spinner instead of showing the no-data message.
     */
    private Boolean loading = true;
    private Boolean showDownloadedOnly = false;

    /**
     * Read from "isSubjectAgainOpen"; when true, every tap opens another level of this screen
     * instead of BooksActivity.
     */
    private Boolean subjectAgainOpen = false;

    private void setupRecycler() {
        noDataView = findViewById(R.id.ll_no_data);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        adapter = new SubjectAdapter(this, subjects, 2);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Because onSingleTapUp returns true, the detector reports only a completed single
            // tap, so drags and flings open nothing.
            GestureDetector gestureDetector = new GestureDetector(SubjectsActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {

                    int position = recyclerView.getChildAdapterPosition(child);
                    // An id found in IdLists.getSecondIds opens a nested subject list for that id.
                    // The new intent sets no "isSubjectAgainOpen", so the nested screen reads
                    // false and routes its own taps by id.
                    if(IdLists.getSecondIds().contains(subjects.get(position).getId()) || subjectAgainOpen){
                        Intent intent = new Intent(SubjectsActivity.this, SubjectsActivity.class);
                        intent.putExtra("classid", subjects.get(position).getId());
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(SubjectsActivity.this, BooksActivity.class);
                        intent.putExtra("subjectId", subjects.get(position).getId());
                        intent.putExtra("subjectName",  subjects.get(position).getTitle());
                        intent.putExtra("miscellaneous", false);
                        intent.putExtra("isShowRecentDownloaded", false);
                        startActivity(intent);
                    }
                }

                // Returning false leaves the touch with the RecyclerView, so scrolling still works
                // after a tap is handled.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
    }

    @Override
    public void onResult(boolean success, String message) {
        // success and message are ignored, so the list reloads from the database whether the fetch
        // worked or not. From this point an empty result shows the no-data message.
        loading = false;
        new LoadSubjectsTask().execute();
    }

    class LoadSubjectsTask extends AsyncTask<Void, Void, Void> {
        // Loaded off the main thread into this copy; the adapter's list changes only in onPostExecute.
        private final ArrayList<PdfItem> loaded = new ArrayList<>(subjects);

        @Override
        protected Void doInBackground(Void... params) {
            final DatabaseHelper dbHelper = App.getInstance().getDbHelper();
            dbHelper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    dbHelper.loadBooksByClass(loaded, classId, showDownloadedOnly);
                    return null;
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            subjects.clear();
            subjects.addAll(loaded);
            if (subjects.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else if (!loading) {
                noDataView.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                findViewById(R.id.player_progressbar).setVisibility(View.GONE);
            }
            // Unlike the result list, this notifies the adapter in every case, including when the
            // list became empty.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getInt gives 0 when "classid" is absent. Without any extras, finish only schedules closing,
     * so onCreate still loads and fetches with classId 0.
     */
    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            classId = extras.getInt("classid");
            subjectAgainOpen = extras.getBoolean("isSubjectAgainOpen", false);
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subjects);

        RelativeLayout adLayoutTop = (RelativeLayout) findViewById(R.id.adViewtop);
        ActivityUtils.loadBannerAd(adLayoutTop, this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
        ActivityUtils.setupActionBar(this, getSupportActionBar());

        readIntentExtras();
        // The task starts before setupRecycler assigns adapter and noDataView. This works because
        // onPostExecute is posted to the main thread and cannot run until onCreate returns.
        new LoadSubjectsTask().execute();

        // The offline warning is only a toast; the fetch below is still made.
        if (!ConnectivityChecker.getInstance(SubjectsActivity.this).isConnected())
            ActivityUtils.showToast(SubjectsActivity.this, "Check Internet connection to Download Files");
        NetworkUtil.fetchSubjects(classId, this, this);

        setupRecycler();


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
            // Routing home through onBackPressed puts the up arrow through AdActivity's counter
            // and interstitial check too.
            onBackPressed();
            return true;
        } else if (id == R.id.action_downloaded_check) {
            // The flag is flipped before the reload starts, and the task reads it in
            // doInBackground, so the reload uses the new value.
            showDownloadedOnly = !showDownloadedOnly;
            new LoadSubjectsTask().execute();
            if (showDownloadedOnly) {
                item.setIcon(getResources().getDrawable(R.drawable.downloded));
                Toast.makeText(this, "Show Only Downloaded Files", Toast.LENGTH_SHORT).show();
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.allpdfs));
                Toast.makeText(this, "Show All Files", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
