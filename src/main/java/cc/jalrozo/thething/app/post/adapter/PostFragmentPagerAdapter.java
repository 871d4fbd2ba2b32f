/*
 * Serves the fragments of a caller-owned list by position for a FragmentPagerAdapter, so the
 * list's size and order must match what the pager was last told.
 */
package cc.jalrozo.thething.app.post.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home tab, one per fragment in the given list and in its order.
 */
public class PostFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public PostFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
