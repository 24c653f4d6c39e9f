package com.selnovo.fragments.events.Sponsor;

import android.support.design.widget.TabLayout;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventSponsorActivity;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;
import com.selnovo.qrscanner.QRCaptureActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SponsorFragmentTest {
    private DatabaseReference event;
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        event = FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/public/events_data/summit2030");
        // Published in one write, as the server does: the page, the categories, the sponsors, the scans.
        event.updateChildren(map(
                "pages/p_sponsors", map("page_meta", "page_sponsors", "title", "Sponsors", "page_order", 6,
                        "visible", true),
                "sponsor_categories/cat_gold", map("name", "Gold", "category_order", 1),
                "sponsors/sp_initech", map("title", "Initech", "category_id", "cat_gold", "page_id", "p_sponsors"),
                "sponsors/sp_umbrella", map("title", "Umbrella", "category_id", "cat_gold", "page_id", "p_sponsors"),
                "sponsors/sp_hooli", map("title", "Hooli", "page_id", "p_sponsors"),
                "sponsor_scanned/user_alex/sp_umbrella", true), null);
        main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Sponsors");
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Each shown category as "name: sponsor, sponsor". */
    private List<String> shown() {
        ExpandableListView list = main.findViewById(R.id.list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            StringBuilder line = new StringBuilder(((SponsorCategory) adapter.getGroup(g)).getName()).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                line.append(c == 0 ? " " : ", ").append(((Sponsor) adapter.getChild(g, c)).getTitle());
            }
            groups.add(line.toString());
        }
        return groups;
    }

    private Object read(String path) throws Exception {
        final Object[] value = new Object[2];
        event.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRig.waitFor(() -> value[1]);
        return value[0];
    }

    private void selectTab(int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        AppRig.idle();
    }

    @Test
    public void listsSponsorsByCategoryAndMine() throws Exception {
        AppRig.waitFor(() -> shown().size() == 2);
        assertTrue(shown().toString(), shown().contains("Gold: Initech, Umbrella")
                || shown().contains("Gold: Umbrella, Initech"));
        assertTrue(shown().toString(), shown().contains(main.getString(R.string.uncategorized) + ": Hooli")
                || shown().contains("Uncategorized: Hooli"));

        ExpandableListView list = main.findViewById(R.id.list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            list.expandGroup(g);
        }
        AppRig.idle();
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(row), row, 0);
        assertEquals(EventSponsorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        selectTab(1);
        AppRig.waitFor(() -> shown().toString().equals("[Gold: Umbrella]"));
    }

    @Test
    public void scanningAddsTheSponsorOnceOnly() throws Exception {
        AppRig.waitFor(() -> shown().size() == 2);
        main.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(main, "{\"sponsor_id\":\"sp_initech\"}");
        assertEquals(true, read("sponsor_scanned/user_alex/sp_initech"));
        AppRig.waitFor(() -> main.getString(R.string.sponsor_exhibitor_scanned_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));

        selectTab(1);
        AppRig.waitFor(() -> shown().size() == 1 && shown().get(0).contains("Initech")
                && shown().get(0).contains("Umbrella"));
        main.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(main, "{\"sponsor_id\":\"sp_umbrella\"}");
        assertEquals(main.getString(R.string.sponsor_exhibitor_already_scanned), ShadowToast.getTextOfLatestToast());
    }
}
