/*
 * Tests the scavenger hunt page. setUp seeds a hunt whose five-letter phrase is split over two
 * codes, plus a qr_pairing entry that ties the hunt's unique id to this event and hunt. Scanning
 * uses the same capture-activity round trip as the loyalty test, with QR text carrying unique_id
 * and code_id. Progress is read from the first row's visible letter cells and the remaining-codes
 * text. Completion is read from the database entry under scavenger_hunts_completed and from the
 * event preferences.
 */
package com.selnovo.fragments.events;

import android.Manifest;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.preferences.EventPreferences;
import com.selnovo.qrscanner.QRCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventScavengerFragmentTest {
    /**
     * Prefix of this event's data in the database.
     */
    private static final String E = "apps/X97KD1NJGR/public/events_data/summit2030/";
    /**
     * Set by openHunt; text, firstRow and scan read views from it.
     */
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // For the phrase HI YOU, code c1 fills positions 0 and 1, giving HI___, and c2 fills
        // positions 3 to 5, giving HIYOU. number_of_codes of 2 is the count the page first shows
        // as remaining.
        put(E + "scavenger_hunts/hunt1", map("page_id", "p_hunt", "instructional_text", "Find the two codes",
                "phrase", "HI YOU", "number_of_codes", 2, "unique_id", "u123",
                "letters", map("c1", map("l_0", "h", "l_1", "i"), "c2", map("l_3", "y", "l_4", "o", "l_5", "u"))));
        // The pairing record maps unique_id u123 to this event and hunt. A scan with unique_id
        // other is refused in the third test.
        put("qr_pairing/u123", map("app_id", "APP_ID_PLACEHOLDER", "event_id", "summit2030",
                "scavenger_hunt_id", "hunt1"));
    }

    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        // Idling after each write lets the database apply it before the next step or before the
        // page opens.
        AppRig.idle();
    }

    private void openHunt() throws Exception {
        main = AppRig.openEvent("summit2030");
        AppRig.openPage(main, "Hunt");
        // The instruction text appearing shows that the hunt data has loaded.
        AppRig.waitFor(() -> "Find the two codes".equals(text(R.id.tv_info)));
    }

    private String text(int id) {
        TextView view = main.findViewById(id);
        // Returns null, rather than failing, when the view is not in the current layout.
        return view == null ? null : view.getText().toString();
    }

    /** The letters of the first row's cells that show ("_" for a blank one). */
    private String firstRow() {
        ViewGroup row = main.findViewById(R.id.ll_line1);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only visible cells are counted, so the string's length is the number of cells the
            // row shows: five for HI YOU.
            if (row.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
                letters.append(((TextView) row.getChildAt(i)).getText().toString().replace(' ', '_'));
            }
        }
        return letters.toString();
    }

    /** Taps the scan button, holds the code in front of the camera and taps it on the preview. */
    private void scan(String uniqueId, String codeId) throws Exception {
        main.findViewById(R.id.ll_scan_qr).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<QRCaptureActivity> capture =
                Robolectric.buildActivity(QRCaptureActivity.class, request.intent).setup();
        SurfaceView surface = capture.get().findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.displayValue = "{\"unique_id\":\"" + uniqueId + "\",\"code_id\":\"" + codeId + "\"}";
        // rawValue is given the same JSON as displayValue, so the code is the same whichever of
        // the two fields is read.
        barcode.rawValue = barcode.displayValue;
        barcode.cornerPoints = new Point[]{new Point(10, 10), new Point(60, 10), new Point(60, 60), new Point(10, 60)};
        CameraSource.showBarcodes(barcode);
        AppRig.idle();
        capture.get().findViewById(R.id.graphic_overlay).performClick();
        // Unlike the loyalty helper, this one does not check that the capture finished; whatever
        // result it set is delivered to the main activity.
        shadowOf(main).receiveResult(request.intent, shadowOf(capture.get()).getResultCode(),
                shadowOf(capture.get()).getResultIntent());
        capture.pause().stop().destroy();
        AppRig.idle();
    }

    @Test
    public void scannedCodesRevealThePhraseAndCompleteTheHunt() throws Exception {
        openHunt();
        assertEquals("_____", firstRow());
        // The leading space is part of the remaining-codes text as the page shows it.
        assertEquals(" 2", text(R.id.tv_remain_qrcode));

        scan("u123", "c1");
        assertEquals("HI___", firstRow());
        assertEquals(" 1", text(R.id.tv_remain_qrcode));
        scan("u123", "c2");

        assertEquals("HIYOU", firstRow());
        assertEquals(main.getString(R.string.scavengerhunt_completed), text(R.id.tv_info));
        // The read repeats until the entry exists. The completion entry sits under the hunt and
        // the attendee, and the map read there holds the attendee key set to true.
        Map<?, ?> completed = (Map<?, ?>) AppRig.waitFor(() -> AppRig.read(E + "scavenger_hunts_completed/hunt1/user_alex"));
        assertEquals(true, completed.get("user_alex"));
        // Completion is also stored in EventPreferences under the hunt's page id, p_hunt.
        assertEquals(true, new EventPreferences(main).getEventFinish("p_hunt"));
    }

    @Test
    public void aPhraseLongerThanFourRowsStillOpens() throws Exception {
        // The phrase has four thirteen-letter words and one five-letter word, 61 characters in
        // all. The page must still open, with the first row showing the first word's thirteen
        // blank cells.
        put(E + "scavenger_hunts/hunt1/phrase", "ABCDEFGHIJKLM NOPQRSTUVWXYZ ABCDEFGHIJKLM NOPQRSTUVWXYZ ABCDE");
        openHunt();
        assertEquals("_____________", firstRow());
    }

    @Test
    public void aWrongCodeIsRefusedAndARepeatedOneCountsOnce() throws Exception {
        openHunt();
        // A code whose unique_id has no pairing gets the invalid-code toast and reveals nothing.
        scan("other", "c1");
        assertEquals(main.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertEquals("_____", firstRow());

        scan("u123", "c1");
        // The second scan of c1 gets the already-scanned toast. One code stays remaining, and no
        // completion entry is written.
        scan("u123", "c1");
        assertEquals(main.getString(R.string.code_already_scanned), ShadowToast.getTextOfLatestToast());
        assertEquals(" 1", text(R.id.tv_remain_qrcode));
        assertNull(AppRig.read(E + "scavenger_hunts_completed"));
    }

    @Test
    public void foundLettersAreKeptWhenTheHuntOpensAgain() throws Exception {
        openHunt();
        scan("u123", "c1");
        // After leaving for another page and returning, the letters from c1 and the remaining
        // count of one must come back.
        AppRig.openPage(main, "About");
        AppRig.openPage(main, "Hunt");
        AppRig.waitFor(() -> "HI___".equals(firstRow()));
        assertEquals(" 1", text(R.id.tv_remain_qrcode));
    }
}
