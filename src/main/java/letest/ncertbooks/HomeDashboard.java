/*
 * Hosts the home screen: a toolbar, a navigation drawer and a three-tab ViewPager whose pages are
 * ClassesFragment instances, each given a different integer under the "langids" argument. onCreate
 * fills the shared ClassNames table before building the tabs, because each fragment's onCreateView
 * looks up its class list in that table by its langids value. Depending on that value, a fragment
 * either shows one image that opens MCQSubjectActivity or a three-column grid of class names whose
 * taps open SubjectsActivity. Drawer and menu items route to sharing, rating, other apps, a
 * browser page or a downloaded-books list, and handleIntent forwards launch extras to other
 * screens.
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import letest.ncertbooks.adapters.ClassListAdapter;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.result.ContentActivity;
import letest.ncertbooks.result.util.ShareUtils;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ClassNames;

public class HomeDashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the tabs in insertion order; setupViewPager fills it and setupTabs hands it to the
     * TabLayout through the pager.
     */
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Set by the first back press and cleared by a delayed task after 2000 ms; a second press
     * while it is still true closes the screen.
     */
    boolean exitPending = false;
    /**
     * Both fields are filled only by handleIntent, and only for a launch intent whose "type" extra
     * is 1.
     */
    boolean fromNotification;
    Chapter notificationData;

    /**
     * Builds three ClassesFragment pages in the order HINDI, MCQ, Notes, each with its own
     * "langids" argument; the page index equals the order of addFragment calls. The 1972 page is
     * the one ClassesFragment renders as a single image rather than a grid.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        Bundle langIds = new Bundle();
        langIds.putInt("langids", 388);
        ClassesFragment classesHindiFragment = new ClassesFragment();
        classesHindiFragment.setArguments(langIds);
        pagerAdapter.addFragment(classesHindiFragment, "HINDI");

        Bundle langMCQIds = new Bundle();
        langMCQIds.putInt("langids", 1972);
        ClassesFragment classesFragment = new ClassesFragment();
        classesFragment.setArguments(langMCQIds);
        pagerAdapter.addFragment(classesFragment, "MCQ");
        viewPager.setAdapter(pagerAdapter);

        Bundle langNotesIds = new Bundle();
        langNotesIds.putInt("langids", 2774);
        ClassesFragment classesNotesFragment = new ClassesFragment();
        classesNotesFragment.setArguments(langNotesIds);
        pagerAdapter.addFragment(classesNotesFragment, "Notes");
        // Setting the adapter after the third addFragment lets the pager read a count of three
        // from getCount.
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Depends on setSupportActionBar having already run, as onCreate orders it; before that there
     * is no support action bar to title.
     */
    private void setTitleText(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Keeps two parallel lists that addFragment always grows together, so index i in both
     * describes tab i.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount, otherwise the list throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Static so the framework can re-create it without an outer activity instance; its content
     * depends only on the "langids" argument and the ClassNames table.
     */
    public static class ClassesFragment extends Fragment {

        /**
         * Parallel arrays in the map's iteration order: classNames feeds the grid adapter and
         * classIds is indexed by the tapped grid position. Both stay null when no class map exists
         * for the id.
         */
        private String[] classNames;
        int[] classIds;
        int langId = 0;

        private void setupView(View view) {
            // The 1972 id shows only the image and its click handler; the grid is left
            // unconfigured in this branch.
            if (langId == 1972) {
                ImageView ncertMcqIv = (ImageView) view.findViewById(R.id.iv_ncert_hindi_mcq);
                ncertMcqIv.setImageResource(R.drawable.ncert_hindi_mcq);
                ncertMcqIv.setVisibility(View.VISIBLE);
                ncertMcqIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mcqIntent = new Intent(getActivity(), MCQSubjectActivity.class);
                        mcqIntent.putExtra("title", "MCQ");
                        mcqIntent.putExtra("cat_id", 1972);
                        getActivity().startActivity(mcqIntent);
                    }
                });
            } else {
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.card_recycler_view);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                ClassListAdapter adapter = new ClassListAdapter(getActivity(), classNames, 1, true);
                recyclerView.setAdapter(adapter);
                recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                    // onSingleTapUp returns true, so onTouchEvent reports true only for a
                    // completed tap; a scroll or fling over a cell opens nothing.
                    GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }
                    });

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                        // Grid position maps straight onto classIds because the adapter was built
                        // from classNames filled in the same loop and order. Example: tapping the
                        // third cell gives classPos 2 and sends classIds[2].
                        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                            int classPos = recyclerView.getChildAdapterPosition(child);
                            Intent subjectsIntent = new Intent(getActivity(), SubjectsActivity.class);
                            subjectsIntent.putExtra("classid", classIds[classPos]);
                            startActivity(subjectsIntent);
                        }
                        // Returning false leaves every event with the RecyclerView, so scrolling
                        // keeps working while taps are detected on the side.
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
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_classes, container, false);
            // Relies on ClassNames.fillClassNames having run in the host's onCreate; the
            // LinkedHashMap's insertion order decides the grid order.
            LinkedHashMap<Integer, String> classMap
                    = ClassNames.getClassNames().get(getArguments().getInt("langids"));
            if (classMap != null && !classMap.isEmpty()) {
                classIds = new int[classMap.size()];
                classNames = new String[classMap.size()];
                // Copies entries pairwise, e.g. a map {11→A, 12→B} yields classIds [11, 12] and
                // classNames [A, B].
                int index = 0;
                Iterator<Map.Entry<Integer, String>> iterator = classMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> entry = iterator.next();
                    classIds[index] = entry.getKey();
                    classNames[index] = entry.getValue();
                    index++;
                }
            }
            // Assigned before setupView because that method chooses its branch from langId.
            langId = getArguments().getInt("langids");
            setupView(view);
            return view;
        }
    }

    /**
     * Each menu id triggers at most one action; the bookmark entry only retitles the toolbar. The
     * drawer is closed whichever item was picked, and true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            ActivityUtils.shareApp("", this);
        } else if (id == R.id.nav_rate_us) {
            ActivityUtils.rateApp(this);
        } else if (id == R.id.nav_more_apps) {
            ActivityUtils.moreApps(this);
        } else if (id == R.id.privacy_policy) {
            startActivity(new Intent(this, BrowserActivity.class));
        } else if (id == R.id.nav_bookmark) {
            setTitleText("Daily Updates");
        } else if (id == R.id.nav_downloaded_books) {
            openDownloadedBooks();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Two presses within 2000 ms leave the screen; a single press only arms exitPending and shows
     * the toast.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
            finish();
        } else {
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The Handler binds to the main thread's looper, so the reset runs on the same thread
            // that reads exitPending.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * Order matters: the toolbar is installed before setTitleText, ClassNames is filled before
     * setupTabs builds fragments that read it, and handleIntent runs last so any screen it starts
     * opens over a fully built home screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_hindi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitleText("Ncert Hindi");
        ClassNames.fillClassNames();
        setupTabs();
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        handleIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Both handled ids still fall through to the superclass call, so its return value is what the
     * caller receives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                ActivityUtils.shareApp("", this);
                break;
            case R.id.action_rateUs:
                ActivityUtils.rateApp(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two independent checks run in turn. The first looks at the int "type": 1 with
     * from_notification opens the MCQ screen; any other non-zero type with a non-zero "id" opens
     * DailyUpdateFullDesActivity only when cat_id is 999. The second takes the first string extra
     * present among board_category_id, app_id and web_url.
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.getIntExtra("type", 0) != 0) {
                if (intent.getIntExtra("type", 0) == 1) {
                    fromNotification = intent.getBooleanExtra("from_notification", false);
                    if (fromNotification) {
                        String title = intent.getStringExtra("title");
                        int cat_id = intent.getIntExtra("cat_id", 0);
                        // The serializable extra is cast to Chapter; an object of another type
                        // would throw ClassCastException.
                        notificationData = (Chapter) getIntent().getSerializableExtra("notification");
                        openMcqFromNotification(title, cat_id, notificationData);
                    }
                } else {
                    if (getIntent().getIntExtra("id", 0) != 0) {
                        int articleId = getIntent().getIntExtra("id", 0);
                        int categoryId = getIntent().getIntExtra("cat_id", 0);
                        if (categoryId == 999) {
                            Intent newIntent = new Intent(this, DailyUpdateFullDesActivity.class);
                            newIntent.putExtra("id", articleId);
                            startActivity(newIntent);
                        }
                    }
                }
            }
        }
        if (getIntent() != null && getIntent().getStringExtra("board_category_id") != null) {
            String boardCatId = getIntent().getStringExtra("board_category_id");
            Intent contentScreenIntent = new Intent(this, ContentActivity.class);
            // The id arrives as a string and is parsed here; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            contentScreenIntent.putExtra("board_category_id", Integer.parseInt(boardCatId));
            startActivity(contentScreenIntent);
        } else if (getIntent() != null && getIntent().getStringExtra("app_id") != null) {
            String appId = getIntent().getStringExtra("app_id");
            ShareUtils.openApp(this, appId);
        } else if (getIntent() != null && getIntent().getStringExtra("web_url") != null) {
            String url = getIntent().getStringExtra("web_url");
            ShareUtils.openWebUrl(this, url);
        }
    }

    /**
     * Re-sends the notification's title, category and Chapter to MCQSubjectActivity with
     * from_notification fixed to true.
     */
    private void openMcqFromNotification(String title, int catId, Chapter chapter) {
        Intent intent = new Intent(this, MCQSubjectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("cat_id", catId);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification", chapter);
        startActivity(intent);
    }

    /**
     * setupWithViewPager must follow setupViewPager, because the tabs take their count and labels
     * from the adapter's getCount and getPageTitle.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens BooksActivity with subject id 0 and isShowRecentDownloaded set to true, so the same
     * screen used for a subject is asked to show recent downloads instead.
     */
    private void openDownloadedBooks() {
        Intent booksIntent = new Intent(this, BooksActivity.class);
        booksIntent.putExtra("subjectId", 0);
        booksIntent.putExtra("subjectName", "Recent Download All Books");
        booksIntent.putExtra("miscellaneous", false);
        booksIntent.putExtra("isShowRecentDownloaded", true);
        startActivity(booksIntent);
    }
}
