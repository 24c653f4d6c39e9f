/*
 * Exercises the Rewards (loyalty) page against the seeded event data and the API server returned
 * by AppRig.setUp. The tests open the page and wait for the points text. They then check the
 * level, the remaining points, the unclaimed rewards and the colours the FitChart draws. The scan
 * helper drives the whole QR path: the scan button starts QRCaptureActivity for a result, a built
 * barcode is shown to the camera and tapped, and the capture result is handed back to the main
 * activity. Earned points are checked on screen and through the server's log of
 * fcm/attendee-action requests, which is counted before each scan.
 */
package com.selnovo.fragments.events;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renretor.widgets.FitChart;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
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

import java.util.concurrent.atomic.AtomicReference;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventLoyaltyFragmentTest {
    /**
     * Database path prefix of this event's data. Tests append child paths such as
     * attendees_loyalty or pages to it before the activity opens.
     */
    private static final String E = "apps/X97KD1NJGR/public/events_data/summit2030/";
    /**
     * The request log of this server is read to count attendee-action calls.
     */
    private ApiServer server;
    /**
     * Set by openLoyalty or directly by a test, and read by text, chartColours and scan, so those
     * helpers may only run once the activity is open.
     */
    private EventMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
        // Granted up front, so the capture activity started by scan already holds the camera
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private void openLoyalty() throws Exception {
        main = AppRig.openEvent("summit2030");
        AppRig.openPage(main, "Rewards");
        final TextView points = main.findViewById(R.id.tvPoints);
        // Twenty points is the balance the first test's numbers build on: 280 remaining, and 70
        // after one scan. Seeing it means the loyalty data has reached the page.
        AppRig.waitFor(() -> points != null && "20".contentEquals(points.getText()));
    }

    private String text(int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // the view is absent.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Colours of the arcs the chart draws, once its animation has run. */
    private String chartColours() {
        // idleFor moves the main looper's clock forward, which lets the animation complete without
        // real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        FitChart chart = main.findViewById(R.id.fitchart);
        // A 100 by 100 bitmap is enough, because only the paints used for drawn paths are read,
        // not any pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        StringBuilder colours = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
            // Alpha is masked off, so a paint colour of 0xFF7B1FA2 prints as #7B1FA2. There is one
            // entry per drawn path, in drawing order, separated by spaces.
            colours.append(String.format("#%06X ", shadowOf(canvas).getDrawnPathPaint(i).getColor() & 0xFFFFFF));
        }
        return colours.toString().trim();
    }

    /** Taps the scan button, holds the code in front of the camera and taps it on the preview. */
    private void scan(String code) throws Exception {
        main.findViewById(R.id.fabScan).performClick();
        // The scan button must start the capture activity for a result. The request is kept so its
        // intent can be paired with the result delivered below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<QRCaptureActivity> capture =
                Robolectric.buildActivity(QRCaptureActivity.class, request.intent).setup();
        assertEquals("Scan the QR codes around the venue to earn points.",
                ((TextView) capture.get().findViewById(R.id.tvInstruction)).getText().toString());
        SurfaceView surface = capture.get().findViewById(R.id.surface_view);
        // Each callback registered on the fake surface holder is told the surface was created, as
        // a real preview would report.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = code;
        barcode.displayValue = code;
        // The corner points give the barcode a 50 by 50 square from (10,10) to (60,60).
        barcode.cornerPoints = new Point[]{new Point(10, 10), new Point(60, 10), new Point(60, 60), new Point(10, 60)};
        CameraSource.showBarcodes(barcode);
        // Idling after showBarcodes lets the detection reach the overlay before it is tapped.
        AppRig.idle();
        capture.get().findViewById(R.id.graphic_overlay).performClick();
        // Tapping the overlay must finish the capture activity. Its result code and intent are
        // then delivered to the main activity as the answer to the original request.
        assertTrue(capture.get().isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(capture.get()).getResultCode(),
                shadowOf(capture.get()).getResultIntent());
        // The capture activity is torn down after its result is delivered. The looper is idled so
        // the main activity finishes handling the result before the caller asserts.
        capture.pause().stop().destroy();
        AppRig.idle();
    }

    private static String code(String eventId, String codeId) {
        // Builds the JSON the loyalty scanner reads, holding the app, event and loyalty code ids.
        // With summit2030 the event_id matches the open event; with another event id the code is
        // refused as invalid, as the third test shows.
        return "{\"app_id\":\"YOUR_APP_ID\",\"event_id\":\"" + eventId + "\",\"loyalty_qr_code_id\":\"" + codeId + "\"}";
    }

    @Test
    public void pointsShowAndAScannedCodeEarnsMore() throws Exception {
        openLoyalty();
        assertEquals(main.getString(R.string.level_0), text(R.id.tvLevel));
        assertEquals("280 points remaining", text(R.id.tvRemainingPoints));
        assertEquals("You have 2 unclaimed rewards", text(R.id.tvEarnRewards));
        // At level 0 the chart draws a single arc, in #7B1FA2.
        assertEquals("#7B1FA2", chartColours());

        // Counting first lets the test check that exactly one attendee-action request was added,
        // and read that request at index calls.
        int calls = server.requests("fcm/attendee-action").size();
        scan(code("summit2030", "qr_desk"));

        // One scan of qr_desk takes the balance from 20 to 70, and the remaining count drops by
        // the same 50, from 280 to 230.
        AppRig.waitFor(() -> "70".equals(text(R.id.tvPoints)));
        assertEquals("230 points remaining", text(R.id.tvRemainingPoints));
        assertEquals(calls + 1, server.requests("fcm/attendee-action").size());
        ApiServer.Request call = server.requests("fcm/attendee-action").get(calls);
        assertEquals("qr_code", call.getParams().get("action"));
        assertEquals("qr_desk", call.getParams().get("qr_code_id"));
    }

    @Test
    public void pointsPastALevelFillTheChartInItsColours() throws Exception {
        // Written before the activity opens, so the page starts at 150 points and level 1.
        FirebaseDatabase.getInstance().getReference().child(E + "attendees_loyalty/user_alex/points").setValue(150);
        FirebaseDatabase.getInstance().getReference().child(E + "attendees_loyalty/user_alex/level").setValue(1);
        main = AppRig.openEvent("summit2030");
        AppRig.openPage(main, "Rewards");
        AppRig.waitFor(() -> "150".equals(text(R.id.tvPoints)));
        assertEquals(main.getString(R.string.level) + " 1", text(R.id.tvLevel));
        // Past a level the chart draws two arcs: #D32F2F first, then the same #7B1FA2 as at level
        // 0.
        assertEquals("#D32F2F #7B1FA2", chartColours());
    }

    @Test
    public void codesOfAnotherEventOrAlreadyRedeemedAreRefused() throws Exception {
        // Marks qr_desk as already redeemed for this attendee before the page opens.
        FirebaseDatabase.getInstance().getReference().child(E + "attendees_loyalty/user_alex/qr_codes/qr_desk")
                .setValue(true);
        openLoyalty();
        int calls = server.requests("fcm/attendee-action").size();
        // A code of another event gets the invalid toast, and the pre-redeemed qr_desk gets the
        // already-redeemed toast. Neither adds an attendee-action request.
        scan(code("forum2030", "qr_stand"));
        assertEquals(main.getString(R.string.QR_code_invalid), ShadowToast.getTextOfLatestToast());
        scan(code("summit2030", "qr_desk"));
        assertEquals(main.getString(R.string.QR_code_already_redeemed), ShadowToast.getTextOfLatestToast());
        assertEquals(calls, server.requests("fcm/attendee-action").size());
    }

    @Test
    public void afterTheLoyaltyEndDateAScanEarnsNothing() throws Exception {
        // Setting an end date in the past for the loyalty page is what makes the scan below earn
        // nothing.
        FirebaseDatabase.getInstance().getReference().child(E + "pages/p_loyalty/end_date")
                .setValue("2020-01-01 00:00:00");
        openLoyalty();
        int calls = server.requests("fcm/attendee-action").size();
        scan(code("summit2030", "qr_desk"));
        // There is no change to wait for here, so the sleep and idle give any request time to be
        // made before the count is compared.
        Thread.sleep(500);
        AppRig.idle();
        assertEquals(calls, server.requests("fcm/attendee-action").size());
        // The balance stays at the starting 20.
        assertEquals("20", text(R.id.tvPoints));
    }
}
