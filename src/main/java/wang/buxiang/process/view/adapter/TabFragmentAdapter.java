/*
 * Serves a fixed set of pages from two parallel arrays: page i shows fragments[i] under the tab
 * title titles[i]. The page count comes from fragments alone, so titles must be at least as long,
 * or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package wang.buxiang.process.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of fixed fragments with their titles.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;
    private final String[] titles;

    public TabFragmentAdapter(FragmentManager manager, Fragment[] fragments, String[] titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
