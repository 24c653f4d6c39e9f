/*
 * Tests the exhibitors page and the exhibitor profile. setUp adds PDF files to the API server,
 * writes two exhibitors with documents and one existing scan, turns the scan instructions on and
 * opens the page. The list tests cover the all and scanned tabs, a scan that adds an exhibitor, a
 * repeated scan that is refused, and an unrelated code that changes nothing. The profile test
 * opens an exhibitor from the list and checks the stand, the contacts, the dialler, each
 * document's download and a scan made from the profile. E, PDF, read and
 * eachDocumentOpensItsOwnFile are public static so other tests can reuse them.
 */
package com.selnovo.fragments.events.Exhibitor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventExhibitorProfileActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.viewers.PDFViewerActivity;
import com.selnovo.dialogs.QRScanInstructionDialog;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.qrscanner.QRCaptureActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import example.api.ApiServer;

import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorFragmentTest {
    /**
     * Path prefix of this event's data, also imported by the info booth and web item tests.
     */
    public static final String E = "apps/X97KD1NJGR/public/events_data/summit2030/";
    /**
     * The bytes served for every document, 15 bytes long; a downloaded file's length must match
     * them.
     */
    public static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    /**
     * Opened in setUp, so each test starts on the exhibitors page.
     */
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        ApiServer server = AppRig.setUp();
        // addFile returns the address under which the server serves the bytes. Both the Brochure
        // and Other documents use this address, while Prices gets its own file.
        String brochure = server.addFile("Brochure.pdf", PDF);
        // ex_acme has two documents, which eachDocumentOpensItsOwnFile expects. ex_globex is
        // already scanned, so at first it is the only entry on the second tab.
        FirebaseDatabase.getInstance().getReference().child(E).updateChildren(map(
                "exhibitors/ex_acme", map("title", "Acme", "page_id", "p_ex", "stand_number", "A1",
                        "email_address", "hi@acme.example", "mobile_number", "+44 20 7946 0000"),
                "exhibitors/ex_globex", map("title", "Globex", "page_id", "p_ex"),
                "documents/d1", map("name", "Brochure", "file_url", brochure, "size", 2048, "exhibitor_id", "ex_acme"),
                "documents/d2", map("name", "Other", "file_url", brochure, "exhibitor_id", "ex_globex"),
                "documents/d3", map("name", "Prices", "file_url", server.addFile("Prices.pdf", PDF), "exhibitor_id", "ex_acme"),
                "exhibitor_scanned/user_alex/ex_globex", true), null);
        // Sign-in turns the scan instructions on for the next exhibitor or sponsor list.
        new AuthPreferences(RuntimeEnvironment.getApplication()).setShowInstruction(true);
        // Opened after the preference is set, so the page shows the instruction dialog.
        main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Exhibitors");
    }

    /** The value at the path under the event's data, as the database holds it now. */
    public static Object read(String path) {
        return AppRig.read(E + path);
    }

    private List<String> shown() throws Exception {
        ListView list = main.findViewById(R.id.list_view);
        // The adapter must already be set when this runs; the wait only covers its items arriving.
        AppRig.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are read in adapter order. Callers use containsAll, equals on a one-item list,
            // or indexOf rather than fixed positions.
            titles.add(((Exhibitor) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private void scan(String code) {
        main.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(main, code);
    }

    /** Taps each of a profile's two document rows: the viewer opens the row's own file, named after the document. */
    public static void eachDocumentOpensItsOwnFile(LinearLayout docs) throws Exception {
        // Waits until there are exactly two rows, one per document of the profile.
        AppRig.waitFor(() -> docs.getChildCount() == 2);
        // Storage permissions are granted before any row is tapped, so the download does not stop
        // at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < docs.getChildCount(); i++) {
            String name = ((TextView) docs.getChildAt(i).findViewById(R.id.file_name)).getText().toString();
            docs.getChildAt(i).performClick();
            // The started viewer is read from the application's shadow, and the wait ends once an
            // intent is there.
            Intent viewer = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
            File file = new File(viewer.getStringExtra(PDFViewerActivity.URL));
            // The file must be named hc_file_, then the row's name, then .pdf, and be as long as
            // PDF. For the Brochure row that is hc_file_Brochure.pdf with 15 bytes.
            assertEquals("hc_file_" + name + ".pdf " + PDF.length, file.getName() + " " + file.length());
        }
    }

    @Test
    public void listsAllAndMineAndScansOnceOnly() throws Exception {
        assertTrue(shown().containsAll(java.util.Arrays.asList("Acme", "Globex")));
        Dialog instructions = null;
        // The last shown QRScanInstructionDialog is kept. If none was shown, the click below
        // throws a NullPointerException.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            instructions = dialog instanceof QRScanInstructionDialog ? dialog : instructions;
        }
        instructions.findViewById(R.id.ivClose).performClick();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppRig.waitFor(() -> shown().equals(java.util.Collections.singletonList("Globex")));

        // Scanning the not-yet-scanned exhibitor writes true under the attendee's scans and shows
        // the success toast. The scanned tab then lists both exhibitors.
        scan("{\"exhibitor_id\":\"ex_acme\"}");
        assertEquals(true, read("exhibitor_scanned/user_alex/ex_acme"));
        assertEquals(main.getString(R.string.sponsor_exhibitor_scanned_successfully), ShadowToast.getTextOfLatestToast());
        AppRig.waitFor(() -> shown().size() == 2);
        // A code for an exhibitor already scanned shows the already-scanned toast.
        scan("{\"exhibitor_id\":\"ex_globex\"}");
        assertEquals(main.getString(R.string.sponsor_exhibitor_already_scanned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForeignCodeChangesNothing() throws Exception {
        // shown() is called only to wait for the list before scanning.
        shown();
        // Toasts are reset so the count below covers only this scan.
        ShadowToast.reset();
        scan("https://example.com/not-an-exhibitor");
        assertNull(read("exhibitor_scanned/user_alex/ex_acme"));
        // A non-exhibitor code writes no scan record and shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void profileShowsStandContactsDocumentsAndScans() throws Exception {
        ListView list = main.findViewById(R.id.list_view);
        // The exhibitor's adapter index serves as the child index, the position and the id of the
        // click.
        int acme = shown().indexOf("Acme");
        list.performItemClick(list.getChildAt(acme), acme, acme);
        EventExhibitorProfileActivity profile = Robolectric.buildActivity(EventExhibitorProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView stand = profile.findViewById(R.id.standnumber);
        // The stand text is filled after the profile opens, so the test waits for any text before
        // comparing it.
        AppRig.waitFor(() -> stand.getText().length() > 0);
        assertEquals(profile.getString(R.string.stand) + " A1", stand.getText().toString());
        assertEquals("hi@acme.example", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        profile.findViewById(R.id.phone_box).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        // The phone box starts ACTION_DIAL, and its data's scheme-specific part is the stored
        // number as written, plus sign and spaces included.
        assertEquals(Intent.ACTION_DIAL + " +44 20 7946 0000", dial.getAction() + " " + dial.getData().getSchemeSpecificPart());

        eachDocumentOpensItsOwnFile(profile.findViewById(R.id.docs_items));

        // A scan from the profile writes the same scanned entry as a scan from the list.
        profile.findViewById(R.id.fab_scan).performClick();
        QRCaptureActivityTest.scan(profile, "{\"exhibitor_id\":\"ex_acme\"}");
        assertEquals(true, read("exhibitor_scanned/user_alex/ex_acme"));
    }
}
