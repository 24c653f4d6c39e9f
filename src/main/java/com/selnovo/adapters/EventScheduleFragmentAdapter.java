/*
 * Supplies three agenda fragments to a view pager: position 0 is the user's own agenda, 1 is by
 * time and 2 is by track. The caller builds the fragments, and getItem returns those same
 * instances instead of creating new ones. The page count starts at 3 and setCount can change it,
 * so lowering it hides the trailing pages.
 */
package com.selnovo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnovo.fragments.events.agenda.ByTimeAgendaFragment;
import com.selnovo.fragments.events.agenda.ByTrackAgendaFragment;
import com.selnovo.fragments.events.agenda.MyAgendaFragment;

/**
 * This adapter class contains view pagers items for event agenda items
 *
 * @see android.support.v4.app.FragmentStatePagerAdapter
 */
public class EventScheduleFragmentAdapter extends FragmentStatePagerAdapter{

    /**
     * Current displayed count
     */
    private int countPages = 3;
    /**
     * Fragment to display agenda items by time
     */
    private ByTimeAgendaFragment byTimeAgendaFragment;
    /**
     * Fragment to display agenda items by track
     */
    private ByTrackAgendaFragment byTrackAgendaFragment;
    /**
     * Fragment to display user agenda items
     */
    private MyAgendaFragment myAgendaFragment;

    /**
     * The parameter order (track, time, own agenda) differs from the page order, so callers must
     * pass the fragments in exactly this order.
     */
    public EventScheduleFragmentAdapter(FragmentManager fm, ByTrackAgendaFragment byTrackAgendaFragment, ByTimeAgendaFragment byTimeAgendaFragment, MyAgendaFragment myAgendaFragment) {
        super(fm);
        this.byTimeAgendaFragment = byTimeAgendaFragment;
        this.byTrackAgendaFragment = byTrackAgendaFragment;
        this.myAgendaFragment = myAgendaFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment currFragment = null;
        // Only positions 0 to 2 are matched, so any other position leaves currFragment as null.
        switch (position){
            case 0:
                currFragment = myAgendaFragment;
                break;
            case 1:
                currFragment = byTimeAgendaFragment;
                break;
            case 2:
                currFragment = byTrackAgendaFragment;
                break;
        }
        return currFragment;
    }

    @Override
    public int getCount() {
        return countPages;
    }

    /**
     * The count is taken without a bounds check, so a value above 3 exposes positions for which
     * getItem returns null.
     */
    public void setCount(int countPages) {
        this.countPages = countPages;
    }
}
