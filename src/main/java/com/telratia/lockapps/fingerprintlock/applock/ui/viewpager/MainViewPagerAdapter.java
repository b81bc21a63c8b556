/*
 * Supplies the main pager's pages. Position 0 creates a new AllAppFragment, every other position
 * creates a new LockedAppFragment, and the page count and titles are fixed when the adapter is
 * constructed.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.fragments.AllAppFragment;
import com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.fragments.LockedAppFragment;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence[] pageTitles;
    int pageCount;

    public MainViewPagerAdapter(FragmentManager fm, CharSequence[] titles, int pageCount) {
        super(fm);
        this.pageTitles = titles;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AllAppFragment();
        }
        return new LockedAppFragment();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so each fragment loads its list again.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must hold at least pageCount entries, or this throws
        // ArrayIndexOutOfBoundsException.
        return pageTitles[position];
    }
}
