/*
 * Supplies a view pager with a session details page and, when the constructor asks for it, a
 * question page. Both fragments are built once in the constructor and handed out again by
 * position, while the page count decides whether the question page can be reached.
 */
package com.selnovo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnovo.fragments.events.agenda.AgendaSessionDetailsFragment;
import com.selnovo.fragments.events.agenda.AgendaSessionQuestionFragment;
import com.selnovo.views.IEventAgendaSessionViewController;

public class AgendaSessionFragmentPageAdapter extends FragmentStatePagerAdapter {

    /** Constants **/
    private static final int DETAILS_FRAG = 0;
    private static final int QUESTIONS_FRAG = 1;

    /** Fields **/
    private AgendaSessionDetailsFragment detailsFragment;
    private AgendaSessionQuestionFragment questionFragment;

    /**
     * The constructor always overwrites this: 1 when shouldLoadQuestionFragment is false, so only
     * position 0 (details) is shown.
     */
    private int countPage = 2;

    public AgendaSessionFragmentPageAdapter(FragmentManager fm,String sessionId,boolean status,boolean shouldLoadQuestionFragment,IEventAgendaSessionViewController ctrl,Context ctx) {
        super(fm);

        detailsFragment = AgendaSessionDetailsFragment.newInstance(sessionId,status,ctrl);
        // Created even when its page stays hidden, so getQuestionFragment returns this instance
        // after construction.
        questionFragment = AgendaSessionQuestionFragment.newInstance(sessionId,shouldLoadQuestionFragment);

        if(shouldLoadQuestionFragment){
            countPage = 2;
        }else{
            countPage = 1;
        }

    }

    @Override
    public Fragment getItem(int position) {
        // based on position value we are going to specify the right fragment
        Fragment target;
        switch (position) {
            case DETAILS_FRAG:
               target = detailsFragment;
                break;
            case QUESTIONS_FRAG:
                target = questionFragment;
                break;
            // Any position other than 0 or 1, e.g. 2 after setCount(3), falls back to the details
            // fragment.
            default:
                target = detailsFragment;
                break;
        }
        return target;
    }

    public AgendaSessionDetailsFragment getDetailsFragment(){
        return  detailsFragment;
    }

    public AgendaSessionQuestionFragment getQuestionFragment() { return questionFragment;    }

    @Override
    public int getCount() {
        return countPage;
    }

    /**
     * Replaces the constructor's page count; getCount returns it unchanged.
     */
    public void setCount(int count) {
        countPage = count;
    }

}
