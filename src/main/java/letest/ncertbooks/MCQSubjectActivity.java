/*
 * Shows one category's chapters as swipeable tabs, with one ChapterListFragment per chapter.
 * onCreate reads the intent and then runs SubjectLoadTask with no list, so the first pass reads
 * only from the database. If that pass leaves subjects empty while autoLoad is still true,
 * fetchRemoteSubjects asks the API. A non-empty reply runs SubjectLoadTask again, which stores the
 * list and reads it back in one transaction before the tabs are built. When opened from a
 * notification, the activity also starts MCQTestListActivity for the notified chapter straight
 * away and keeps loading underneath it.
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import letest.ncertbooks.adapters.TabPagerAdapter;
import letest.ncertbooks.network.ContentApi;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.fragments.ChapterListFragment;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ConnectivityChecker;

public class MCQSubjectActivity extends AdActivity {

    private ContentApi api;

    private List<Chapter> subjects = new ArrayList<>();

    private String subjectTitle;
    private int categoryId;
    private DatabaseHelper database;
    private View noDataLayout;
    private View noDataText;
    private View progressBar;
    /**
     * Stays true only until the first remote fetch starts. It stops a second database pass that
     * finds nothing from calling the API again.
     */
    private boolean autoLoad = true;
    private Chapter notificationItem;
    /**
     * Forwarded to every tab fragment so the chapter lists know how this screen was opened.
     */
    private boolean fromNotification = false;

    /**
     * Builds one fragment per entry in subjects, in list order, and uses each chapter's title as
     * its tab label. It is only reached from showContent, so subjects is never empty here.
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), subjects.size());
        for (Chapter s : subjects) {
            ChapterListFragment tabFragment = new ChapterListFragment();
            Bundle args = new Bundle();
            args.putSerializable("title", s);
            // The Boolean is autoboxed and stored through putSerializable, so readers must fetch
            // it under this key as a serializable value.
            args.putSerializable("from_notification", fromNotification);
            tabFragment.setArguments(args);
            adapter.addFragment(tabFragment, s.getTitle());
        }
        viewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps every tab's fragment alive once created. With 5
        // subjects, up to 5 pages on each side of the current one are retained.
        viewPager.setOffscreenPageLimit(subjects.size());

    }

    private void openTestList(Chapter chapter) {
        Intent intent = new Intent(this, MCQTestListActivity.class);
        intent.putExtra("title", chapter);
        startActivity(intent);
    }


    private void showContent() {
        noDataLayout.setVisibility(View.GONE);
        setupTabs();
    }

    private void fetchRemoteSubjects() {
        // Cleared before the request so that the SubjectLoadTask run from the reply cannot call
        // this method again, even if the database still yields no rows.
        autoLoad = false;
        boolean offline = ActivityUtils.isOffline(this);
        if (!offline) {
            api.fetchSubCatTitles(categoryId)
                    .enqueue(new Callback<List<Chapter>>() {
                        @Override
                        public void onResponse(Call<List<Chapter>> call, Response<List<Chapter>> response) {
                            // A null response, a null body and an empty list are all treated like
                            // a failure and show the no-data message.
                            if (response != null && response.body() != null && response.body().size() > 0) {
                                // The reply is handed to a new task that inserts it under
                                // categoryId and then reloads subjects from the database.
                                new SubjectLoadTask(response.body()).execute();
                            } else {
                                showNoData();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Chapter>> call, Throwable t) {
                            showNoData();
                        }
                    });
        } else {
            showNoData();
        }
    }

    private void showNoData() {
        // Hides the spinner and shows the message; the tabs are never set up on this path.
        progressBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }

    private void setupTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void readIntent() {
        subjectTitle = getIntent().getStringExtra("title");
        categoryId = getIntent().getIntExtra("cat_id", 0);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        // The test list opens on top at once, before the toolbar and tabs of this screen exist.
        if (fromNotification) {
            notificationItem = (Chapter) getIntent().getSerializableExtra("notification");
            openTestList(notificationItem);
        }
        api = App.getInstance().getPrimaryApi();
        database = App.getInstance().getDbHelper();

    }

    private void bindViews() {
        noDataLayout = findViewById(R.id.ll_no_data);
        noDataText = findViewById(R.id.tv_no_data);
        progressBar = findViewById(R.id.player_progressbar);
    }

    private void setupToolbar() {
        getSupportActionBar().setTitle(subjectTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq_subject);
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
        // Only a warning. Loading still goes ahead, because stored subjects can be shown offline.
        if (!ConnectivityChecker.getInstance(this).isConnected()) {
            ActivityUtils.showToast(this, "Check Internet connection to Download Files");
        }
        // readIntent must run first because setupToolbar uses subjectTitle, and bindViews must run
        // before the task because onPostExecute and showNoData use those views.
        readIntent();
        setupToolbar();
        bindViews();
        // A null list means there is nothing to insert, so this pass only reads what is already
        // stored.
        new SubjectLoadTask(null).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the database work off the main thread and decides afterwards between showing tabs and
     * fetching remotely.
     */
    class SubjectLoadTask extends AsyncTask<Void, Void, Void> {

        private List<Chapter> subjectList;

        public SubjectLoadTask(List<Chapter> subjectList) {
            this.subjectList = subjectList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            database.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Inserts only when it was given a non-empty list, which means it came from
                    // the API.
                    if (subjectList != null && subjectList.size() > 0) {
                        database.insertCategories(subjectList, categoryId);
                    }
                    // Reading after the insert, inside the same transaction, means the new rows
                    // are part of what the post step finds in subjects.
                    database.loadCategories(categoryId, subjects);

                    return null;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (subjects != null && subjects.size() > 0) {
                showContent();
            } else {
                // After a remote fetch, autoLoad is false, so an empty result just leaves the
                // no-data state in place.
                if (autoLoad) {
                    fetchRemoteSubjects();
                }
            }
        }
    }
}
