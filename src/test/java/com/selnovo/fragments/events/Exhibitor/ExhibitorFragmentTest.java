package com.selnovo.fragments.events.Exhibitor;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventExhibitorProfileActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.dialogs.QRScanInstructionDialog;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.qrscanner.QRCaptureActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorFragmentTest {
    private DatabaseReference event;
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        event = FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/public/events_data/summit2030");
        event.updateChildren(map(
                "pages/p_exhibitors", map("page_meta", "page_exhibitors", "title", "Exhibitors", "page_order", 6,
                        "visible", true),
                "exhibitors/ex_acme", map("title", "Acme Robotics", "page_id", "p_exhibitors", "stand_number", "A1"),
                "exhibitors/ex_globex", map("title", "Globex", "page_id", "p_exhibitors", "stand_number", "B2"),
                "exhibitor_scanned/user_alex/ex_globex", true), null);
        // Sign-in turns the scan instructions on for the next exhibitor or sponsor list.
        new AuthPreferences(RuntimeEnvironment.getApplication()).setShowInstruction(true);
        main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Exhibitors");
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private List<String> shownTitles() throws Exception {
        final ListView list = main.findViewById(R.id.list_view);
        AppRig.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Exhibitor) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private void selectTab(int position) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        AppRig.idle();
    }

    private Object scanned(String exhibitorId) throws Exception {
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        event.child("exhibitor_scanned/user_alex/" + exhibitorId).addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                        done[0] = true;
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        AppRig.waitFor(() -> done[0]);
        return value[0];
    }

    @Test
    public void listsAllAndMyExhibitorsAndOpensTheProfile() throws Exception {
        List<String> all = shownTitles();
        assertEquals(2, all.size());
        assertTrue(all.contains("Acme Robotics") && all.contains("Globex"));

        ListView list = main.findViewById(R.id.list_view);
        int acme = all.indexOf("Acme Robotics");
        list.performItemClick(list.getChildAt(acme), acme, acme);
        assertEquals(EventExhibitorProfileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        selectTab(1);
        AppRig.waitFor(() -> shownTitles().size() == 1);
        assertEquals("Globex", shownTitles().get(0));
    }

    @Test
    public void scanningAddsTheExhibitorToMineOnceOnly() throws Exception {
        shownTitles();
        Dialog instructions = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            instructions = dialog instanceof QRScanInstructionDialog ? dialog : instructions;
        }
        assertTrue(instructions != null && instructions.isShowing());
        instructions.findViewById(R.id.ivClose).performClick();
        assertFalse(instructions.isShowing());
        main.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(main, "{\"exhibitor_id\":\"ex_acme\"}");
        assertEquals(true, scanned("ex_acme"));
        AppRig.waitFor(() -> main.getString(R.string.sponsor_exhibitor_scanned_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));

        selectTab(1);
        AppRig.waitFor(() -> shownTitles().size() == 2);

        main.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(main, "{\"exhibitor_id\":\"ex_globex\"}");
        assertEquals(main.getString(R.string.sponsor_exhibitor_already_scanned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForeignCodeChangesNothing() throws Exception {
        shownTitles();
        ShadowToast.reset();
        main.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(main, "https://example.com/not-an-exhibitor");
        assertNull(scanned("ex_acme"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }
}
