/*
 * Tests QRCaptureActivity, the badge scanner. It also gives other tests scan(), which takes the
 * scanner request a host activity has started, runs the scanner with the camera granted, feeds it
 * a QR code, taps the overlay and delivers the result back to the host. One test follows the Scan
 * page from its button to the shown result. The other refuses the camera and checks that the
 * scanner gives up.
 */
package com.selnovo.qrscanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRCaptureActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    /**
     * Plays the phone's part for the scanner that host started last: the camera permission granted, the
     * preview surface made, the code held in front of the camera and tapped; the scanner's answer goes
     * back to host. Returns the scanner's result intent.
     */
    public static Intent scan(Activity host, String code) {
        // Takes the request off the host's queue, so each call handles exactly one started
        // scanner.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(QRCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // Granted before the scanner is built, so the scanner does not ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRCaptureActivity> controller =
                Robolectric.buildActivity(QRCaptureActivity.class, request.intent).setup();
        QRCaptureActivity scanner = controller.get();
        SurfaceView surface = scanner.findViewById(R.id.surface_view);
        // Robolectric's fake surface holder creates no surface of its own, so every registered
        // callback is told directly that the surface was created.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = code;
        barcode.displayValue = code;
        // Hands the barcode to the camera source; idle then runs queued main-thread work so the
        // code reaches the overlay before the tap.
        CameraSource.showBarcodes(barcode);
        AppRig.idle();
        scanner.findViewById(R.id.graphic_overlay).performClick();
        // The tap must finish the scanner; its result intent is read before the activity is torn
        // down.
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        // The scanner goes through pause, stop and destroy, so it ends like a finished activity
        // before the host gets the answer.
        controller.pause().stop().destroy();
        // Delivers the scanner's result code and intent to the host; the idle that follows lets
        // the host update its views.
        shadowOf(host).receiveResult(request.intent, shadowOf(scanner).getResultCode(), result);
        AppRig.idle();
        return result;
    }

    @Test
    public void scannerPageShowsTheScannedCode() throws Exception {
        EventMainActivity main = AppRig.openEventPage("alex.morgan@example.com", "summit2030", "Scan");
        TextView instruction = main.findViewById(R.id.tvInstruction);
        assertEquals("Scan your badge.", instruction.getText().toString());

        main.findViewById(R.id.scan_button).performClick();
        // peek leaves the request queued, so scan() can still take it.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        // The page asks for autofocus and passes its own instruction text on to the scanner.
        assertTrue(request.getBooleanExtra("AutoFocus", false));
        assertEquals("Scan your badge.", request.getStringExtra("instructionText"));
        Intent result = scan(main, "https://example.com/hello");

        // The result carries the Barcode as a parcelable extra, and the page shows its
        // displayValue.
        Barcode barcode = result.getParcelableExtra("Barcode");
        assertEquals("https://example.com/hello", barcode.displayValue);
        TextView shown = main.findViewById(R.id.scan_result);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("https://example.com/hello", shown.getText().toString());
    }

    @Test
    public void refusedCameraShowsTheMessageAndCancels() {
        // Built without the camera permission, so the scanner asks for it during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCaptureActivity.class);
        QRCaptureActivity scanner = Robolectric.buildActivity(QRCaptureActivity.class, intent).setup().get();
        String[] asked = shadowOf(scanner).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // The request code of that prompt is passed back with a denial, as the system would pass
        // it.
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(scanner.getString(R.string.allow_camera_access), ShadowToast.getTextOfLatestToast());
        // A denial ends the scanner with RESULT_CANCELED, after a toast asking for camera access.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
