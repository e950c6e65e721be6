/*
 * Lists the stored test results of one chapter and lets the user reopen a result or retake its
 * test. The chapter arrives in the launch intent, and its id builds a category filter. On each
 * resume a background task uses that filter to load rows inside a database transaction into a
 * private copy, which is swapped into the adapter's list on the main thread. Tapping a row sends
 * either the saved counts to ResultActivity or a category-and-test filter to MCQActivity.
 */
package letest.ncertbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import letest.ncertbooks.adapters.ResultAdapter;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.model.Settings;
import letest.ncertbooks.utils.ActivityUtils;

public class ResultListActivity extends AdActivity implements ResultAdapter.OnResultClickListener {

    private Activity activity;
    private RecyclerView recyclerView;
    ResultAdapter resultAdapter;
    private DatabaseHelper dataManager;
    private Chapter category;
    private int categoryId;
    private String categoryQuery;
    private ArrayList<Settings> items = new ArrayList<>();
    private View noDataView;

    /**
     * Narrows the filter to one mock test of the chapter. For example, categoryId 7 and a row
     * whose mock test id is 3 give "<cat column>=7 AND <mock test column>=3", with the column
     * names taken from DatabaseHelper. The position must be valid in items.
     */
    private String buildQuery(int position) {
        String query;
        query = DatabaseHelper.catIdColumn + "=" + categoryId;
        query += " AND " + DatabaseHelper.mockTestIdColumn + "=" + items.get(position).getMockTestId();
        return query;
    }

    /**
     * Requires a Chapter under "data". Its id sets both categoryId and categoryQuery, which the
     * loader and buildQuery read later.
     */
    private void loadIntentData() {
        if (getIntent() != null) {
            category = (Chapter) getIntent().getSerializableExtra("data");
            categoryId = category.getChapterId();
            categoryQuery = DatabaseHelper.catIdColumn + "=" + categoryId;
        }
    }

    private void initDataManager() {
        dataManager = App.getInstance().getDbHelper();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.itemsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so the list reloads only through onResume.
        mSwipeRefreshLayout.setEnabled(false);

        noDataView = findViewById(R.id.ll_no_data);

        // Reads the action bar title, so setupToolbar must run first for the adapter to receive
        // the chapter title.
        resultAdapter = new ResultAdapter(items, this, getSupportActionBar().getTitle().toString());
        recyclerView.setAdapter(resultAdapter);
    }

    private void setupToolbar() {
        getSupportActionBar().setTitle(category.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResultClicked(int position, boolean viewResults) {
        Settings selectedResult = items.get(position);
        Intent intent;
        // The two branches both use the "query" key but with different types: a boolean flag here,
        // and a filter string for MCQActivity.
        if (viewResults) {
            intent = new Intent(activity, ResultActivity.class);
            intent.putExtra("correct_ans", selectedResult.getCorrectCount());
            intent.putExtra("num_que", selectedResult.getTotalCount());
            intent.putExtra("wrong_ans", selectedResult.getWrongCount());
            intent.putExtra("data", selectedResult.getId());
            intent.putExtra("query", true);
            intent.putExtra("title", items.get(position).getTitle());
            intent.putExtra("_Click_Article", items.get(position).getTimeTaken());
        } else {
            intent = new Intent(activity, MCQActivity.class);
            intent.putExtra("cat_id", categoryId);
            intent.putExtra("title", items.get(position).getTitle());
            intent.putExtra("query", buildQuery(position));
            intent.putExtra("data", items.get(position).getMockTestId());
        }

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_article_list);
        activity = this;
        // Order matters. loadIntentData supplies category for setupToolbar, which sets the title
        // that initViews passes to the adapter. initDataManager only has to come before the first
        // load in onResume.
        loadIntentData();
        setupToolbar();
        initViews();
        initDataManager();

        RelativeLayout adLayoutTop = (RelativeLayout) findViewById(R.id.adViewtop);
        ActivityUtils.loadBannerAd(adLayoutTop, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home finishes directly, so it skips the counter and interstitial check that the back
            // button runs in AdActivity.
            finish();
        } else if (id == R.id.action_share) {
            ActivityUtils.shareText("", this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes rows added while another screen was on top appear on
        // return.
        new LoadResultsTask().execute();
    }

    class LoadResultsTask extends AsyncTask<Void, Void, Void> {
        // Loaded off the main thread into this copy; the adapter's list changes only in onPostExecute.
        private final ArrayList<Settings> loaded = new ArrayList<>(items);

        @Override
        protected Void doInBackground(Void... params) {
            dataManager.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    dataManager.loadResults(loaded, categoryQuery);
                    return null;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Replaces items wholesale. With rows, it hides the no-data view and refreshes the
            // adapter. With no rows, it shows the empty message and hides the spinner, and the
            // adapter is not notified.
            items.clear();
            items.addAll(loaded);
            if (items.size() > 0) {
                noDataView.setVisibility(View.GONE);
                resultAdapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                findViewById(R.id.player_progressbar).setVisibility(View.GONE);
            }
        }
    }
}
