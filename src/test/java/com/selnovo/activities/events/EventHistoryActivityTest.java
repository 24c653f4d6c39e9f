/*
 * Tests for the reward history screen. historyRows opens the event's Rewards page, taps its
 * history card and builds the history activity from the started intent. It waits for items, lays
 * the list out at a fixed size, then reads each row as either its header text or "description |
 * points". The first test checks the database's tasks in day order. The second removes them, so
 * the rows come from the server, and compares them sorted.
 */
package com.selnovo.activities.events;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventHistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    /** Opens the loyalty page, taps its history card and returns the rows the history shows. */
    private static List<String> historyRows() throws Exception {
        EventMainActivity main = AppRig.openEvent("summit2030");
        AppRig.openPage(main, "Rewards");
        main.findViewById(R.id.cvHistory).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        EventHistoryActivity history = Robolectric.buildActivity(EventHistoryActivity.class, intent).setup().get();
        final RecyclerView list = history.findViewById(R.id.lvHistory);
        // The adapter is set and filled asynchronously, so the wait covers both.
        AppRig.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric performs no layout pass on its own. Measuring and laying out at 1080 by 5000
        // pixels binds a view holder for every row, so findViewHolderForAdapterPosition returns
        // one for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView header = row.findViewById(R.id.tvHeader);
            // Header rows have a tvHeader view. Task rows lack it and are read as description and
            // points joined by " | ".
            rows.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.tvTaskDescription)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvPoints)).getText());
        }
        return rows;
    }

    @Test
    public void historyShowsTheTasksInDaySections() throws Exception {
        assertEquals(Arrays.asList("DAY 1 REWARD TASKS",
                "Create your profile | 20 points",
                "Scan the QR code at the registration desk | 50 points",
                "DAY 2 REWARD TASKS",
                "Look through the agenda | 10 points",
                "Scan the QR code at a sponsor stand | 50 points"), historyRows());
    }

    @Test
    public void withoutTasksInTheDatabaseTheServersTasksShow() throws Exception {
        // Removing the user's loyalty tasks from the database leaves the screen to show the tasks
        // the server supplies.
        FirebaseDatabase.getInstance().getReference()
                .child("apps/X97KD1NJGR/public/events_data/summit2030/attendees_loyalty/user_alex/tasks")
                .removeValue();
        List<String> rows = historyRows();
        // The count is checked first, then the rows are sorted so the comparison ignores the order
        // they arrive in.
        assertEquals(6, rows.size());
        Collections.sort(rows);
        assertEquals(Arrays.asList("Create your profile | 20 points",
                "DAY 1 REWARD TASKS",
                "DAY 2 REWARD TASKS",
                "Look through the agenda | 10 points",
                "Scan the QR code at a sponsor stand | 50 points",
                "Scan the QR code at the registration desk | 50 points"), rows);
    }
}
