/*
 * Shows a grid of classes for the language id passed in the launching intent, with one pager tab
 * per language that id maps to. onCreate fills ClassNames, reads the extras, then builds the
 * toolbar and the tabs, so every tab's fragment can look up its class list when it creates its
 * view. Each ClassGridFragment turns its language's id-to-name map into two parallel arrays that
 * back the grid. A tap on a cell opens BooksActivity or SubjectsActivity for that class, depending
 * on IdLists.getFirstIds().
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.RelativeLayout;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import letest.ncertbooks.adapters.ClassListAdapter;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ClassNames;
import letest.ncertbooks.utils.IdLists;

public class ClassesActivity extends AdActivity {

    /**
     * Read from the "langids" extra; it is the first tab's language and decides which extra tabs
     * setupViewPager adds.
     */
    private int langId = 0;

    /**
     * Read from the "tabs_show" extra, default false; when false the tab strip is hidden, but the
     * pager still holds every tab added for langId.
     */
    private boolean showTabs = false;

    /**
     * Tabs are kept in insertion order: getItem(position) and getPageTitle(position) read the same index, so
     * addFragment must always add a fragment and its title together.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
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

    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Tab order is the order of addFragment calls, so the URDU block for 387 must stay after its
     * HINDI block. For example, langId 387 gives ENGLISH(387), HINDI(388), URDU(389); 2651 gives
     * ENGLISH(2651), HINDI(2688); any other id gives only ENGLISH with that id.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        ClassGridFragment classesFragment;
        Bundle args_first_tab = new Bundle();
        classesFragment = new ClassGridFragment();
        // Each fragment gets its own language id under "langids", which onCreateView reads back.
        args_first_tab.putInt("langids", langId);
        classesFragment.setArguments(args_first_tab);
        pagerAdapter.addFragment(classesFragment, "ENGLISH");

        if(langId==387) {
            Bundle args_second_tab = new Bundle();
            ClassGridFragment classesFragment2 = new ClassGridFragment();
            args_second_tab.putInt("langids", 388);
            classesFragment2.setArguments(args_second_tab);
            pagerAdapter.addFragment(classesFragment2, "HINDI");
        }

        if(langId==2651){
            Bundle args_second_tab = new Bundle();
            ClassGridFragment classesFragment2 = new ClassGridFragment();
            args_second_tab.putInt("langids", 2688);
            classesFragment2.setArguments(args_second_tab);
            pagerAdapter.addFragment(classesFragment2, "HINDI");
        }

        if(langId==387) {
            Bundle args_third_tab = new Bundle();
            ClassGridFragment classesFragment3 = new ClassGridFragment();
            args_third_tab.putInt("langids", 389);
            classesFragment3.setArguments(args_third_tab);
            pagerAdapter.addFragment(classesFragment3, "URDU");
        }

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The pager must be found before setupViewPager runs, because setupViewPager sets its adapter.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (showTabs) {
            // setupWithViewPager builds one tab per adapter page and takes its labels from
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getSupportActionBar is only non-null here because setSupportActionBar ran first.
        ActivityUtils.setupActionBar(this, getSupportActionBar());
    }

    public static class ClassGridFragment extends Fragment {
        /**
         * Parallel to classNames: index i is the adapter position of a grid cell, and it holds the
         * id sent to the next screen.
         */
        int[] classIds;
        private String[] classNames;
        /**
         * Cleared when this fragment's language id is in IdLists.getFirstIds(); then every tap
         * opens books.
         */
        boolean openSubjects = true;

        private void setupRecycler(View view) {
            RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.card_recycler_view);
            mRecyclerView.setHasFixedSize(true);
            // Three columns per row.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            ClassListAdapter adapter;
            // The last adapter argument is false only when the app's package name equals
            // "letest.ncertbooks", ignoring case.
            if(getActivity().getPackageName().equalsIgnoreCase("letest.ncertbooks")) {
                adapter = new ClassListAdapter(getActivity(), classNames, 2, false);
            }else {
                adapter = new ClassListAdapter(getActivity(), classNames, 2, true);
            }
            mRecyclerView.setAdapter(adapter);
            // Taps are found with a touch listener plus GestureDetector rather than per-item click
            // listeners.
            mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    // The detector's onTouchEvent returns true only for a single tap-up, so down
                    // and move events open nothing.
                    if (child != null && gestureDetector.onTouchEvent(e)) {
                        int i = rv.getChildAdapterPosition(child);

                        // Ids in the list open their books directly instead of a subject list
                        if (!openSubjects || IdLists.getFirstIds().contains(classIds[i])) {
                            Intent intent = new Intent(getActivity(), BooksActivity.class);
                            intent.putExtra("subjectId", classIds[i]);
                            intent.putExtra("subjectName", classNames[i]);
                            intent.putExtra("miscellaneous", false);
                            intent.putExtra("isShowRecentDownloaded", false);
                            startActivity(intent);
                        } else {
                            // The subject list needs only the class id.
                            Intent intent = new Intent(getActivity(), SubjectsActivity.class);
                            intent.putExtra("classid", classIds[i]);
                            startActivity(intent);
                        }
                    }
                    // Always returns false so the RecyclerView still gets the event and scrolling
                    // keeps working.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_classes, container, false);

            if (IdLists.getFirstIds().contains(getArguments().getInt("langids"))) {
                openSubjects = false;
            }

            // The outer map is keyed by language id. The LinkedHashMap keeps insertion order,
            // which becomes grid order: entries {5:"A", 7:"B"} give classIds [5, 7] and classNames
            // ["A", "B"].
            LinkedHashMap<Integer, String> classNamesMap = ClassNames.getClassNames().get(getArguments().getInt("langids"));
            if (classNamesMap != null && !classNamesMap.isEmpty()) {
                classIds = new int[classNamesMap.size()];
                classNames = new String[classNamesMap.size()];
                int i = 0;
                Iterator<Map.Entry<Integer, String>> it = classNamesMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, String> entry = it.next();
                    classIds[i] = entry.getKey();
                    classNames[i] = entry.getValue();
                    i++;
                }
            }

            setupRecycler(root);
            return root;
        }
    }

    /**
     * getInt gives 0 when "langids" is absent. With no extras at all, finish() is called and
     * langId stays 0.
     */
    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showTabs = extras.getBoolean("tabs_show", false);
            langId = extras.getInt("langids");
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * The layout is set first because the ad container and the toolbar are found in it.
     * readIntentExtras must run before setupTabs, since setupViewPager reads langId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes);
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
        ClassNames.fillClassNames();
        readIntentExtras();
        setupToolbar();
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_classes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
