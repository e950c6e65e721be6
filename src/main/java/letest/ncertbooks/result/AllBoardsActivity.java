/*
 * Shows a two-column grid of boards that belong to a parent id passed in the intent. The id is
 * read before the views are set up, because setting up the views starts the fetch. fetchBoards
 * asks the secondary API for the boards on the IO scheduler and handles results on the main
 * thread. The loading text stays visible until the stream completes or fails. Results replace the
 * contents of boardsList, the list the adapter was built with, and the adapter is then told to
 * redraw.
 */
package letest.ncertbooks.result;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import scheduling.SchedulerRegistry;

import letest.ncertbooks.App;
import letest.ncertbooks.AdActivity;
import letest.ncertbooks.result.adapter.BoardsAdapter;
import letest.ncertbooks.result.model.Boards;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.Logger;

public class AllBoardsActivity extends AdActivity {

    private BoardsAdapter adapter;
    private TextView loadingText;
    final String TAG = "AllBoardsActivity";
    /**
     * This single list instance is shared with the adapter, so it is changed in place and never
     * reassigned. Otherwise the adapter would keep showing the old list.
     */
    List<Boards> boardsList = new ArrayList<>();
    private int parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_boards);
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
        setupActionBar();
        // Must run before setupViews, which triggers the fetch that uses parentId.
        readIntent();
        setupViews();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void readIntent() {
        // A missing extra yields 0, which later means "no parent" and skips the fetch.
        parentId = getIntent().getIntExtra("intentParentId", 0);
    }

    private void setupViews() {
        loadingText = (TextView) findViewById(R.id.tvFetchingDataFromServer);
        RecyclerView boardsRecyclerView = (RecyclerView) findViewById(R.id.rvBoardCategories);
        boardsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new BoardsAdapter(this, boardsList);
        boardsRecyclerView.setAdapter(adapter);
        fetchBoardsIfParentPresent();
    }

    private void fetchBoardsIfParentPresent() {
        // Both a missing extra and an explicit 0 skip the request, so the grid stays empty.
        if(getIntent().hasExtra("intentParentId") && parentId != 0) {
            fetchBoards(parentId);
        }
    }

    public void fetchBoards(int parentId) {
            // The loading text is shown before subscribing and hidden in both onCompleted and
            // onError, so it never stays up after the stream ends.
            loadingText.setVisibility(View.VISIBLE);
            App.getInstance().getSecondaryApi().observeBoards(parentId)
                    .subscribeOn(SchedulerRegistry.getIoScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<Boards>>() {
                        @Override
                        public void onCompleted() {
                            loadingText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            loadingText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(List<Boards> boards) {
                            // An empty result leaves the previously shown boards in place instead
                            // of clearing the grid.
                            if (boards.size() > 0) {
                                boardsList.clear();
                                boardsList.addAll(boards);
                                adapter.notifyDataSetChanged();
                            } else {
                                Logger.log(TAG, "boardsList is Null so not able to update RecyclerView");
                            }
                        }
                    });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar Up arrow behaves the same as the back button.
                onBackPressed();
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;

        }
        return rv;
    }


}
