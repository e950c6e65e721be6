/*
 * Home screen with a quote carousel, four tiles that open ClassesActivity, and a navigation
 * drawer. Quote requests go through NetworkUtil and report back to onResult. Every successful
 * result runs LoadQuotesTask, which rereads the stored quotes into bannerItems, the list the
 * pager's adapter holds; onResume does the same reload. When the adapter reports that its last
 * quote has been shown, onLastQuoteShown requests pending ids or quotes around the first stored id
 * and sets firstLoad. That makes the next successful result start one more round of fetches.
 * currentPage and pageCount drive the prev and next buttons.
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import letest.ncertbooks.adapters.QuotePagerAdapter;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.TitledItem;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ConnectivityChecker;
import letest.ncertbooks.utils.Logger;
import letest.ncertbooks.utils.NetworkUtil;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, QuotePagerAdapter.OnLastQuoteShownListener, NetworkUtil.ResultCallback {

    RelativeLayout ncertSolutionLayout, rdSharmaLayout, ncertBookLayout, hcVermaLayout;
    private ViewPager pager;
    private ImageView prevButton, nextButton;
    private DatabaseHelper database;

    /**
     * Index of the page shown. The page listener and both buttons write it.
     */
    private int currentPage = 0;
    /**
     * Mirrors bannerItems.size(). It is 0 until the first LoadQuotesTask finishes and is refreshed
     * after each reload.
     */
    private int pageCount = 0;

    private ArrayList<TitledItem> bannerItems = new ArrayList<>();
    /**
     * Filled on a background thread. Its contents reach bannerItems only in onPostExecute, so the
     * adapter's list changes only on the main thread.
     */
    private ArrayList<TitledItem> loadedQuotes = new ArrayList<>();
    /**
     * True at start and again after onLastQuoteShown. It lets exactly the next successful onResult
     * start a further fetch round, and it is cleared after every result.
     */
    private boolean firstLoad = true;

    /**
     * Offline, only a toast appears and no request is made, so onResult is not called for this
     * attempt.
     */
    private void loadHomeItems(int lastId) {
        boolean connected = ConnectivityChecker.getInstance(this).isConnected();
        if (connected) {
            // Asks category 9 for the quotes below lastId. Results arrive in onResult.
            NetworkUtil.fetchHomeItems(9, lastId, this, this);
        } else {
            ActivityUtils.showToast(this, "Check Internet connection to Download Files");
        }
    }

    private void initViews() {
        ncertBookLayout = (RelativeLayout) findViewById(R.id.ll_ncert_book);
        ncertSolutionLayout = (RelativeLayout) findViewById(R.id.ll_ncert_solution);
        rdSharmaLayout = (RelativeLayout) findViewById(R.id.ll_rdsharma_solution);
        hcVermaLayout = (RelativeLayout) findViewById(R.id.ll_hc_verma_solution);


        ncertBookLayout.setOnClickListener(this);
        ncertSolutionLayout.setOnClickListener(this);
        rdSharmaLayout.setOnClickListener(this);
        hcVermaLayout.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        prevButton = (ImageView) findViewById(R.id.iv_prev);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        // LoadQuotesTask refills this same bannerItems list and never replaces the reference.
        pager.setAdapter(new QuotePagerAdapter(this, bannerItems, this));
        // The list is still empty during onCreate, so this is 0 until LoadQuotesTask updates it.
        pageCount = bannerItems.size();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResult(boolean success, String message) {
        // Reads the first stored quote id inside a transaction and requests from that id in both
        // directions. The replies come back here with firstLoad already false, so they only
        // trigger reloads.
        if (firstLoad && success) {
            database.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    int id = database.getFirstQuoteId();
                    NetworkUtil.fetchLatest(9, id, MainActivity.this, MainActivity.this);
                    loadHomeItems(id);
                    return null;
                }
            });

        }
        // Cleared even on failure, so a failed first result does not start the follow-up fetches.
        firstLoad = false;
        if (success) {
            // Each success rereads the whole stored set, whichever request produced it.
            new LoadQuotesTask().execute();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_share) {
            ActivityUtils.shareApp("", this);

        } else if (itemId == R.id.nav_rate_us) {
            ActivityUtils.rateApp(this);
        } else if (itemId == R.id.nav_more_apps) {
            ActivityUtils.moreApps(this);
        } else if (itemId == R.id.privacy_policy) {
            Intent intent = new Intent(this, BrowserActivity.class);
            startActivity(intent);
        }
        // The drawer closes for every item, including ones not matched above, and returning true
        // marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onLastQuoteShown() {
        // Set before the requests so that the first successful answer triggers one more round in
        // onResult.
        firstLoad = true;
        database.runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String[] data = database.getPendingQuoteIds();
                // With no pending ids it falls back to fetching around the first stored quote id;
                // otherwise it fetches exactly the listed ids.
                if (data == null) {
                    int lastId = database.getFirstQuoteId();
                    NetworkUtil.fetchLatest(9, lastId, MainActivity.this, MainActivity.this);
                    loadHomeItems(lastId);
                } else {
                    Logger.log("IDS", data + "");
                    NetworkUtil.fetchByIds(data, MainActivity.this, MainActivity.this);
                }


                return null;
            }
        });

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.iv_next: {
                // The first call stays on the current page; past the last page the second wraps.
                pager.setCurrentItem(currentPage++, true);
                if (currentPage == pageCount)
                    currentPage = 0;
                pager.setCurrentItem(currentPage++, true);
            }
            break;
            case R.id.iv_prev: {
                // Nothing comes before the first quote.
                if (currentPage == pageCount || currentPage == 0)
                    break;
                pager.setCurrentItem(currentPage--, true);
                pager.setCurrentItem(currentPage--, true);
            }
            break;
            // Each tile opens ClassesActivity on a class list of ClassNames: the books on 388, the
            // solutions on 2774.
            case R.id.ll_ncert_book:
                Intent intent1 = new Intent(MainActivity.this, ClassesActivity.class);
                intent1.putExtra("booktype", "NCERT Books");
                intent1.putExtra("langids", 388);
                startActivity(intent1);
                break;
            case R.id.ll_ncert_solution:
                Intent intent = new Intent(MainActivity.this, ClassesActivity.class);
                intent.putExtra("booktype", "NCERT Solution English");
                intent.putExtra("langids", 2774);
                startActivity(intent);
                break;
            case R.id.ll_rdsharma_solution:
                Intent intent2 = new Intent(MainActivity.this, ClassesActivity.class);
                intent2.putExtra("booktype", "RD SHARMA SOLUTION");
                intent2.putExtra("langids", 2774);
                startActivity(intent2);
                break;
            case R.id.ll_hc_verma_solution:
                Intent intent3 = new Intent(MainActivity.this, ClassesActivity.class);
                intent3.putExtra("booktype", "ll_hc_verma_solution");
                intent3.putExtra("langids", 2774);
                startActivity(intent3);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Assigned before initViews and loadHomeItems, because onResult and LoadQuotesTask both
        // use database.
        database = App.getInstance().getDbHelper();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
        initViews();
        // Starts with a very large lastId, so the first request is not bounded by any stored quote
        // id.
        loadHomeItems(999999999);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_share: {
                ActivityUtils.shareApp("", this);

            }
            break;
            case R.id.action_rateUs: {
                ActivityUtils.rateApp(this);

            }
            break;
            case android.R.id.home: {
                onBackPressed();
                // finish runs even when onBackPressed only closed the drawer, so this item always
                // ends the activity.
                finish();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so stored quotes appear even when the network requests fail or
        // are skipped.
        new LoadQuotesTask().execute();
    }

    /**
     * Reads stored quotes into loadedQuotes off the main thread, then copies them into bannerItems
     * on the main thread.
     */
    class LoadQuotesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            database.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    database.loadQuotes(loadedQuotes);
                    return null;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            bannerItems.clear();
            bannerItems.addAll(loadedQuotes);
            // Updated before the adapter is notified, so the next and prev buttons wrap at the new
            // size.
            pageCount = bannerItems.size();
            if (pager != null)
                pager.getAdapter().notifyDataSetChanged();
        }
    }
}
