/*
 * Pages between two ready-made fragments in a FragmentStatePagerAdapter: venues at index 0 and
 * indoor maps at index 1. The page count starts at 2 and can be changed with setCount.
 */
package com.selnovo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnovo.fragments.events.maps.EventIndoorMapsFragment;
import com.selnovo.fragments.events.maps.EventVenuesFragment;

public class EventMapPageAdapter extends FragmentStatePagerAdapter {

    private EventVenuesFragment venuesFragment;
    private EventIndoorMapsFragment indoorMapsFragment;

    private int countPages = 2;

    public EventMapPageAdapter( FragmentManager fm, EventVenuesFragment venuesFragment, EventIndoorMapsFragment indoorMapsFragment ) {
        super(fm);
        this.venuesFragment = venuesFragment;
        this.indoorMapsFragment = indoorMapsFragment;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return this.venuesFragment;
            case 1:
                return this.indoorMapsFragment;
        }

        // Any other index falls back to the venues fragment.
        return this.venuesFragment;
    }

    @Override
    public int getCount() {
        return this.countPages;
    }

    /**
     * Sets the page count reported to the pager; a count of 1 shows only the venues page.
     */
    public void setCount( int count ) {
        this.countPages = count;
    }

}
