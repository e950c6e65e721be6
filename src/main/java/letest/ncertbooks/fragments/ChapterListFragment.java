/*
 * Lists the chapters of one subject from the local database, refreshes them from the server, and
 * opens the quiz or test list for a tapped row. Creating the view starts a load task with no
 * server data, which only reads from the database. When that task finishes, it fills the shared
 * items list and may start one server fetch. A successful fetch runs a second task that writes the
 * chapters to the database and reads them back. Tapping a row in category mode downloads that
 * chapter's questions unless its status already marks them as stored. The autoLoad flag makes sure
 * a server fetch starts on its own at most once.
 */
package letest.ncertbooks.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ncert.books.ncertbookshindi.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import letest.ncertbooks.App;
import letest.ncertbooks.ItemSelectListener;
import letest.ncertbooks.MCQActivity;
import letest.ncertbooks.MCQTestListActivity;
import letest.ncertbooks.adapters.McqCategoryAdapter;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.model.MockQuestion;
import letest.ncertbooks.network.ContentApi;
import letest.ncertbooks.utils.ActivityUtils;

public class ChapterListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemSelectListener {
    private List<Chapter> items = new ArrayList<>();
    private View rootView;

    private ContentApi repository;
    private View noDataLayout;
    private View noDataText;
    private View progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private DatabaseHelper database;
    private McqCategoryAdapter itemAdapter;
    private Chapter chapter;
    private boolean isCategory;
    private boolean fromNotification;
    private Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Opening from a notification clears this flag, so only database rows are shown until the user
     * swipes to refresh.
     */
    private boolean autoLoad = true;

    private boolean pendingRefresh = false;

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataText = rootView.findViewById(R.id.tv_no_data);
        progressBar = rootView.findViewById(R.id.player_progressbar);

        repository = App.getInstance().getPrimaryApi();
        database = App.getInstance().getDbHelper();

        // The Chapter under "title" is needed by every later load and fetch. Without it, chapter
        // stays null.
        if (getArguments() != null && getArguments().getSerializable("title") != null) {
            chapter = (Chapter) getArguments().getSerializable("title");
            isCategory = getArguments().getBoolean("cat_id", false);
            fromNotification = getArguments().getBoolean("from_notification", false);
            if (fromNotification) {
                autoLoad = false;
            }
        }
    }

    /**
     * Also stops the swipe spinner. The no-data layout is hidden only when the recycler is first
     * set up.
     */
    private void setupRecycler() {
        swipeRefresh.setRefreshing(false);
        // The adapter is created once, over the same items list that the database load fills, and
        // told of each later reload.
        if (itemAdapter == null) {
            noDataLayout.setVisibility(View.GONE);
            RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.itemsRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            itemAdapter = new McqCategoryAdapter(items, this, isCategory);
            mRecyclerView.setAdapter(itemAdapter);
        }
        itemAdapter.notifyDataSetChanged();
    }

    private void fetchFromServer() {
        // Clearing this first stops the load task that this fetch triggers from calling
        // fetchFromServer again.
        autoLoad = false;

        // When offline, the no-data text appears only if nothing was loaded from the database.
        // Rows already on screen stay as they are.
        if (ActivityUtils.isOffline(activity)) {
            if (items == null || items.size() <= 0) {
                showNoData();
            }
            swipeRefresh.setRefreshing(false);
            return;
        }

        // Category mode asks for the unique titles under this chapter id, passing 999999999 as the
        // second argument. Otherwise it asks for the sub-category titles.
        Call<List<Chapter>> call = isCategory
                ? repository.fetchUniqueTitles(chapter.getChapterId(), 999999999)
                : repository.fetchSubCatTitles(chapter.getChapterId());

        call.enqueue(new Callback<List<Chapter>>() {
            @Override
            public void onResponse(Call<List<Chapter>> call, Response<List<Chapter>> response) {
                // A missing or empty body is handled the same way as a failed call. The database
                // is not touched, and the no-data text is shown.
                if (response == null || response.body() == null || response.body().size() <= 0) {
                    showNoData();
                    return;
                }

                new ChapterLoadTask(response.body()).execute();
            }

            @Override
            public void onFailure(Call<List<Chapter>> call, Throwable t) {
                showNoData();
            }
        });
    }

    /**
     * Shows the no-data text, not the no-data layout, and stops both loading indicators.
     */
    private void showNoData() {
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }

    /**
     * Called with null for a database-only read, or with server chapters to store first. Running
     * the insert and the read in one transaction means the read sees the rows just written.
     */
    class ChapterLoadTask extends AsyncTask<Void, Void, Void> {
        private List<Chapter> chapters;
        // Loaded off the main thread into this copy; the adapter's list changes only in onPostExecute.
        private final List<Chapter> loaded = new ArrayList<>(items);

        public ChapterLoadTask(List<Chapter> titles) {
            this.chapters = titles;
        }

        /**
         * Runs on a background thread. It uses only the database and the loaded copy, leaving the
         * items list alone.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            database.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // save to database
                    if (chapters != null && chapters.size() > 0) {
                        database.insertCategories(chapters, chapter.getChapterId());
                    }

                    // load from database
                    database.loadCategories(chapter.getChapterId(), loaded);
                    return null;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On the main thread, the shared list is replaced in place, so the adapter made over
            // it sees the new rows once notified.
            super.onPostExecute(aVoid);
            items.clear();
            items.addAll(loaded);
            // If nothing was loaded, the recycler is not set up, and the list stays as it was
            // before.
            if (items != null && items.size() > 0) {
                setupRecycler();
            }
            if (autoLoad) {
                fetchFromServer();
            }
        }
    }

    /**
     * Downloads the quiz questions for one chapter and stores them locally. It then marks the row
     * with status 1, so the next click opens the quiz without a download.
     */
    private void loadQuestions(final int position, final Chapter chapter) {
        // The dialog stays up until the request finishes either way. The status change below is
        // made on the row in the items list at the given position.
        showProgress();
        Call<List<MockQuestion>> call = repository.fetchMockTestsByTitle(chapter.getSubjectId(), chapter.getTitle());
        call.enqueue(new Callback<List<MockQuestion>>() {
            @Override
            public void onResponse(Call<List<MockQuestion>> call, Response<List<MockQuestion>> response) {
                if (response != null && response.body() != null && response.body().size() > 0) {
                    database.runInTransaction(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            database.insertMcqs(response.body(), chapter.getChapterId(), chapter.getSubjectId());
                            return null;
                        }
                    });
                    // handleItemClick treats status 1 as "questions already stored".
                    items.get(position).setStatus(1);
                    // The quiz is opened straight away, so one tap that triggers a download still
                    // reaches the quiz.
                    openQuiz(chapter);
                    itemAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, "Error in downloading", Toast.LENGTH_SHORT).show();
                }
                hideProgress();
            }

            @Override
            public void onFailure(Call<List<MockQuestion>> call, Throwable t) {
                hideProgress();
                Toast.makeText(activity, "Error in downloading", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the chapter and a database filter that MCQActivity can use to select this chapter's
     * stored questions.
     */
    private void openQuiz(Chapter chapter) {
        Intent intent = new Intent(activity, MCQActivity.class);
        intent.putExtra("cat_id", chapter.getSubjectId());
        intent.putExtra("title", chapter.getTitle());
        intent.putExtra("data", chapter.getChapterId());
        intent.putExtra("query", buildQuery(chapter));
        activity.startActivity(intent);
    }

    /**
     * Status 1 means the questions are already in the database, so the quiz opens even when
     * offline. Any other status needs a network download.
     */
    private void handleItemClick(Chapter chapter, int position) {
        if (chapter.getStatus() == 1) {
            openQuiz(chapter);
        } else {
            if (ActivityUtils.isOffline(activity)) {
                ActivityUtils.showToast(activity, "No Internet");
            } else {
                // The dialog was created with "Computing Data....", and its message is switched
                // just before loadQuestions shows it.
                progressDialog.setMessage("Downloading Test....");
                loadQuestions(position, chapter);
            }
        }
    }

    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Computing Data....");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Any exception from showing the dialog is printed and swallowed, so a failed show does not
     * stop the download.
     */
    private void showProgress() {
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a WHERE clause from the two column names. For subject id 5 and chapter id 12 it gives
     * catIdColumn=5 AND mockTestIdColumn=12, using the columns' actual names.
     */
    private String buildQuery(Chapter chapter) {
        return DatabaseHelper.catIdColumn + "=" + chapter.getSubjectId() + " AND " +
                DatabaseHelper.mockTestIdColumn + "=" + chapter.getChapterId();
    }

    /**
     * Passes the whole Chapter as a Serializable extra under "title", the same key this fragment
     * reads from its own arguments.
     */
    private void openTestList(Chapter chapter) {
        Intent intent = new Intent(activity, MCQTestListActivity.class);
        intent.putExtra("title", chapter);
        activity.startActivity(intent);
    }

    /**
     * initViews must run before setupProgressDialog and the load task. The task needs the database
     * and the chapter, and the views it touches are found there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_list_no_data, container, false);
        activity = getActivity();
        initViews();
        setupProgressDialog();
        new ChapterLoadTask(null).execute();
        return rootView;
    }

    @Override
    public void onRefresh() {
        fetchFromServer();
    }

    @Override
    public void onItemSelected(int pos) {
        if (isCategory) {
            handleItemClick(items.get(pos), pos);
        } else {
            openTestList(items.get(pos));
        }
    }
}
