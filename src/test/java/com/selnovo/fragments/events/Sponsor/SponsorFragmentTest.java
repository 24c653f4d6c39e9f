/*
 * Checks the sponsors page of an event. setUp writes, in one update under the event path, a
 * category, three sponsors (one without category_id), two documents of the first sponsor and one
 * earlier scan by the signed-in user, then opens the Sponsors page. shown() flattens the list
 * adapter into sorted "category: titles" strings, so the assertions do not depend on group or row
 * order. The tests switch tabs, feed QR payloads through QRCaptureActivityTest.scan and read the
 * scan flags back from the database. They also open a sponsor profile to check its contacts,
 * documents and scan button.
 */
package com.selnovo.fragments.events.Sponsor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.api.ApiServer;

import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.E;
import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.PDF;
import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.eachDocumentOpensItsOwnFile;
import static com.selnovo.AppRig.map;
import static com.selnovo.fragments.events.Exhibitor.ExhibitorFragmentTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SponsorFragmentTest {
    /**
     * The event activity opened on the Sponsors page in setUp; every test reads its views.
     */
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The returned server supplies, through addFile, the file URLs the two documents point at,
        // which the profile test later opens.
        ApiServer server = AppRig.setUp();
        // The second sponsor is the only one marked under sponsor_scanned for user_alex, so it is
        // the only sponsor the second tab shows at first. The sponsor with no category_id is
        // expected under the uncategorized group.
        FirebaseDatabase.getInstance().getReference().child(E).updateChildren(map(
                "sponsor_categories/cat_gold", map("name", "Gold", "category_order", 1),
                "sponsors/sp_initech", map("title", "Initech", "category_id", "cat_gold", "page_id", "p_sp",
                        "email_address", "hi@initech.example", "website_address", "https://initech.example"),
                "sponsors/sp_umbrella", map("title", "Umbrella", "category_id", "cat_gold", "page_id", "p_sp"),
                "sponsors/sp_hooli", map("title", "Hooli", "page_id", "p_sp"),
                "documents/d1", map("name", "Brochure", "file_url", server.addFile("Brochure.pdf", PDF), "sponsor_id", "sp_initech"),
                "documents/d2", map("name", "Prices", "file_url", server.addFile("Prices.pdf", PDF), "sponsor_id", "sp_initech"),
                "sponsor_scanned/user_alex/sp_umbrella", true), null);
        main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Sponsors");
    }

    /** Each shown category as "name: sponsor sponsor", the sponsors in title order. */
    private List<String> shown() {
        // The adapter is read again on each call because waitFor polls this while the list is
        // rebuilt.
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.list_view)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> titles = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.add(((Sponsor) adapter.getChild(g, c)).getTitle());
            }
            // Titles are sorted inside each group, and groups as whole strings below, so a group
            // reads the same whatever order the adapter returns.
            Collections.sort(titles);
            groups.add(((SponsorCategory) adapter.getGroup(g)).getName() + ": " + String.join(" ", titles));
        }
        Collections.sort(groups);
        return groups;
    }

    @Test
    public void listsByCategoryAndMineAndScansOnceOnly() throws Exception {
        // The group name for sponsors without a category comes from a string resource, so it is
        // read from the activity rather than written out.
        String uncategorized = main.getString(R.string.uncategorized);
        AppRig.waitFor(() -> shown().toString().equals("[Gold: Initech Umbrella, " + uncategorized + ": Hooli]"));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // After selecting the second tab, only the sponsor seeded in sponsor_scanned shows, still
        // under its Gold category.
        AppRig.waitFor(() -> shown().toString().equals("[Gold: Umbrella]"));

        main.findViewById(R.id.fab_scan).performClick();
        // A payload with a new sponsor_id must set sponsor_scanned/user_alex/<id> to true, toast
        // success, and add that sponsor to the second tab.
        QRCaptureActivityTest.scan(main, "{\"sponsor_id\":\"sp_initech\"}");
        assertEquals(true, read("sponsor_scanned/user_alex/sp_initech"));
        assertEquals(main.getString(R.string.sponsor_exhibitor_scanned_successfully), ShadowToast.getTextOfLatestToast());
        AppRig.waitFor(() -> shown().toString().equals("[Gold: Initech Umbrella]"));
        main.findViewById(R.id.fab_scan).performClick();
        // The seeded id is already marked, so this scan must give the already-scanned toast
        // instead of success.
        QRCaptureActivityTest.scan(main, "{\"sponsor_id\":\"sp_umbrella\"}");
        assertEquals(main.getString(R.string.sponsor_exhibitor_already_scanned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeWithoutIdKeepsEarlierScans() throws Exception {
        main.findViewById(R.id.fab_scan).performClick();
        // This payload has no sponsor_id. The seeded scan must still read true afterwards, so such
        // a code must not overwrite the user's earlier scans.
        QRCaptureActivityTest.scan(main, "{\"name\":\"x\"}");
        assertEquals(true, read("sponsor_scanned/user_alex/sp_umbrella"));
    }

    @Test
    public void profileShowsContactsAndScans() throws Exception {
        ExpandableListView list = main.findViewById(R.id.list_view);
        // The list is rebuilt as sponsor data comes in, so Initech's row is looked up again until its tap opens it.
        Intent open = AppRig.waitFor(() -> {
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if ("Initech".equals(((Sponsor) adapter.getChild(g, c)).getTitle())) {
                        // The group is expanded and the looper idled so the child row exists as a
                        // view before its flat position is taken and clicked.
                        list.expandGroup(g);
                        AppRig.idle();
                        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                        list.performItemClick(list.getChildAt(row), row, 0);
                    }
                }
            }
            // The started intent is returned only when it carries the wanted id; otherwise null
            // makes waitFor run the search again.
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && "sp_initech".equals(started.getStringExtra("SPONSOR_ID_KEY")) ? started : null;
        });
        // Robolectric records started intents without launching them, so the profile activity is
        // built from the captured intent.
        EventSponsorActivity profile = Robolectric.buildActivity(EventSponsorActivity.class, open).setup().get();
        TextView email = profile.findViewById(R.id.email);
        // The email field is filled after the sponsor data loads, so the test waits for any text
        // before comparing.
        AppRig.waitFor(() -> email.getText().length() > 0);
        assertEquals("hi@initech.example", email.getText().toString());
        assertEquals("https://initech.example", ((TextView) profile.findViewById(R.id.web)).getText().toString());
        // A helper shared with the exhibitor tests checks that each document row opens its own
        // file.
        eachDocumentOpensItsOwnFile(profile.findViewById(R.id.docs_items));

        profile.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(profile, "{\"sponsor_id\":\"sp_initech\"}");
        assertEquals(true, read("sponsor_scanned/user_alex/sp_initech"));
        // The toast text is polled, and its first non-null value is compared with the success
        // message.
        assertTrue(profile.getString(R.string.sponsor_exhibitor_scanned_successfully)
                .equals(AppRig.waitFor(ShadowToast::getTextOfLatestToast)));
    }
}
