package com.selnovo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.attendees.AttendeesFragment;
import com.selnovo.models.db.Page;

import java.util.Stack;

/**
 * Adapter implementation which specifies the behavior of the page adapter on
 * the <b>attendee</b> view.
 * 
 * 
 * @see FragmentStatePagerAdapter
 */
public class AttendeesFragmentPageAdapter extends FragmentStatePagerAdapter {

    /** Constants **/
    private static final int PUBLIC_FRAG = 0;
    /**
     * Position 1 lists OWN attendees; position 0 and any other position list ALL.
     */
    private static final int PRIVATE_FRAG = 1;

    /** Fields **/
    private Page page;

    /**
     * Stack keeping track of the fragments created by this adapter
     */
    private Stack<AttendeesFragment> frags = new Stack<AttendeesFragment>();


    /**
     * Constructs a new instance of this adapter
     * 
     * @param fm
     *            Fragment manager
     * @param page
     *            Current page
     */
    public AttendeesFragmentPageAdapter(FragmentManager fm, Page page) {
        super(fm);
        this.page = page;
    }

    @Override
    public Fragment getItem(int position) {
        AttendeesFragment target;
        switch (position) {
        case PUBLIC_FRAG:
            // Every branch records the same class name, each time a page fragment is created.
            HCApplication.currentFrag = AttendeesFragment.class.getSimpleName();
            target = AttendeesFragment.newInstance(AttendeesFragment.AttendeesType.ALL, page);
            break;
        case PRIVATE_FRAG:
            HCApplication.currentFrag = AttendeesFragment.class.getSimpleName();
            target = AttendeesFragment.newInstance(AttendeesFragment.AttendeesType.OWN, page);
            break;
        default:
            HCApplication.currentFrag = AttendeesFragment.class.getSimpleName();
            target = AttendeesFragment.newInstance(AttendeesFragment.AttendeesType.ALL, page);
            break;
        }
        // Every getItem call pushes a fragment, and pages are rebuilt through getItem, so the
        // stack can exceed two entries. The top is the newest fragment.
        frags.push(target);
        return target;
    }

    @Override
    public int getCount() {
        // There are always two pages, public and own.
        return 2;
    }
    
    public Stack<AttendeesFragment> getStack(){
    	return frags;
    }
    
    @Override
    public int getItemPosition(Object object){
    	// POSITION_NONE makes every notifyDataSetChanged destroy and recreate both pages, and each
    	// recreation pushes new fragments onto the stack.
    	return POSITION_NONE;
    	
    }

}
