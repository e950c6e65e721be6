/*
 * Pager adapter that serves fragments and tab titles in the order they were added, so addFragment
 * must be called for every page before the pager is shown. The page count comes from the number of
 * fragments added, not from the count passed to the constructor.
 */
package letest.ncertbooks.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;
    private int count;

    public TabPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        fragments = new ArrayList<>(this.count);
        titles = new ArrayList<>(this.count);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Fragments and titles are appended together so that position n in each list refers to the
     * same page.
     */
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
