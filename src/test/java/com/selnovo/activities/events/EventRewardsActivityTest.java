/*
 * Checks how the rewards screen shows the loyalty levels of user_alex for event summit2030.
 * openRewards opens the event, moves to the Rewards page, taps its card and builds the rewards
 * activity from the recorded intent. It returns only once the first level card is visible, and
 * each test then checks card visibility, message text and label colour. One test first marks a
 * reward claimed in the Firebase database, so the same card shows as redeemed.
 */
package com.selnovo.activities.events;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventRewardsActivityTest {

    @Before
    public void setUp() throws Exception {
        // There is no teardown here; each rewards activity is built directly and left open.
        AppRig.setUp();
    }

    /** Opens the loyalty page and taps its rewards card; returns the rewards screen once a card shows. */
    private static EventRewardsActivity openRewards() throws Exception {
        EventMainActivity main = AppRig.openEvent("summit2030");
        AppRig.openPage(main, "Rewards");
        main.findViewById(R.id.cvRewards).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The rewards screen is built from the intent the card tap recorded.
        final EventRewardsActivity rewards = Robolectric.buildActivity(EventRewardsActivity.class, intent)
                .setup().get();
        // Visibility of the level-one card is the signal that loyalty data has loaded.
        AppRig.waitFor(() -> rewards.findViewById(R.id.cvLevel1Outer).getVisibility() == View.VISIBLE);
        return rewards;
    }

    private static String text(EventRewardsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void earnedRewardsShowAsLevelCards() throws Exception {
        EventRewardsActivity rewards = openRewards();
        // The second level card shows and the third stays hidden.
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.cvLevel2Outer).getVisibility());
        assertEquals(View.GONE, rewards.findViewById(R.id.cvLevel3Outer).getVisibility());
        // Compared character for character, including the line break.
        assertEquals("Congratulations,you have earned \na Free coffee rewards.", text(rewards, R.id.tvLevel1Msg));
        assertEquals("Congratulations,you have earned \na Summit T-shirt rewards.", text(rewards, R.id.tvLevel2Msg));
        // The label of an earned but unclaimed level shows in red.
        assertEquals(rewards.getResources().getColor(R.color.red),
                ((TextView) rewards.findViewById(R.id.tvLevel2)).getCurrentTextColor());
    }

    @Test
    public void aClaimedRewardShowsAsRedeemed() throws Exception {
        // Writes claimed before the screen opens, so the first load already sees the coffee reward
        // as redeemed.
        FirebaseDatabase.getInstance().getReference()
                .child("apps/X97KD1NJGR/public/events_data/summit2030/attendees_loyalty/user_alex/rewards/r1_coffee/claimed")
                .setValue(true);
        EventRewardsActivity rewards = openRewards();
        assertEquals("Congratulations, you have redeemed \na Free coffee reward.", text(rewards, R.id.tvLevel1Msg));
        // A redeemed level's label shows in card_grey instead of red.
        assertEquals(rewards.getResources().getColor(R.color.card_grey),
                ((TextView) rewards.findViewById(R.id.tvLevel1)).getCurrentTextColor());
    }
}
