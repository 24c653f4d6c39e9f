/*
 * Reads QR codes from the back camera and hands one back to the caller. onCreate reads the extras,
 * wires the touch and click listeners, and builds the camera source, or first asks for camera
 * permission. The camera needs two things before it can start: a built CameraSource and a ready
 * preview surface. startCameraSource is called from createCameraSource, onResume and
 * surfaceCreated, and whichever of these comes last does the real start. Trackers made by
 * QRTrackerFactory add and remove QRGraphic outlines on the overlay, and onTap reads those
 * outlines to pick the code it returns. onPause and surfaceDestroyed stop the camera, and
 * onDestroy releases the camera and the detector.
 */
package com.selnovo.qrscanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;

import java.io.IOException;
import java.util.List;

/**
 * Camera screen that reads QR codes. Every code in view gets an outline on the overlay; tapping
 * the preview returns the code under the finger (or the first one in view) to the caller as the
 * Barcode extra "Barcode" with RESULT_OK.
 *
 * Extras: "AutoFocus" (boolean) turns on continuous autofocus; "instructionText" (String) is shown
 * under the preview; "FromScavenger" (boolean) marks a scan for the scavenger hunt, whose title is
 * shown. "UseFlash" is accepted from callers, but the Mobile Vision camera has no torch control.
 */
public class QRCaptureActivity extends AppBaseActivity {
    private static final String TAG = "QRCaptureActivity";

    public static final String AUTO_FOCUS = "AutoFocus";
    public static final String USE_FLASH = "UseFlash";
    public static final String FROM_SCAVENGER = "FromScavenger";
    public static final String INSTRUCTION_TEXT = "instructionText";
    public static final String BARCODE_OBJECT = "Barcode";

    /**
     * Request code for the camera permission dialog; onRequestPermissionsResult ignores answers
     * carrying any other code.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private SurfaceView surfaceView;
    private GraphicOverlay<QRGraphic> graphicOverlay;
    /**
     * Set and cleared by SurfaceCallback; startCameraSource does nothing while this is false.
     */
    private boolean surfaceAvailable;
    /**
     * Set by the touch listener because the click listener gets no coordinates; onClick reads the
     * last values stored here.
     */
    private float lastTouchX;
    private float lastTouchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_capture);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        graphicOverlay = (GraphicOverlay<QRGraphic>) findViewById(R.id.graphic_overlay);
        TextView instruction = (TextView) findViewById(R.id.tvInstruction);

        String instructionText = getIntent().getStringExtra(INSTRUCTION_TEXT);
        if (instructionText != null && !instructionText.isEmpty()) {
            instruction.setText(instructionText);
            instruction.setVisibility(View.VISIBLE);
        } else {
            instruction.setVisibility(View.GONE);
        }
        if (getIntent().getBooleanExtra(FROM_SCAVENGER, false)) {
            setTitle(getString(R.string.scavenger_hunt));
        }

        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // Returning false leaves the event unconsumed, so the view still treats the touch as a
        // click and the click listener below runs.
        graphicOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return false;
            }
        });
        graphicOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap(lastTouchX, lastTouchY);
            }
        });

        boolean autoFocus = getIntent().getBooleanExtra(AUTO_FOCUS, false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus);
        } else {
            // The camera source is built in onRequestPermissionsResult once permission is granted;
            // until then cameraSource stays null.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    RC_HANDLE_CAMERA_PERM);
        }
    }

    /**
     * Builds the QR detector, with one tracker per code (QRTrackerFactory) that shows the code's
     * graphic on the overlay, and the back camera that feeds it.
     */
    private void createCameraSource(boolean autoFocus) {
        barcodeDetector = new BarcodeDetector.Builder(getApplicationContext())
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        // MultiProcessor gives each detected code its own tracker, so each code gets its own
        // outline.
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(new QRTrackerFactory(graphicOverlay)).build());
        if (!barcodeDetector.isOperational()) {
            // The detector's native library is downloaded by Play services on first use.
            Log.w(TAG, "Detector dependencies are not yet available.");
        }
        // The preview size and frame rate are only requests; the size actually used is read back
        // after start.
        cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(autoFocus)
                .build();
        // If the surface is not ready yet this returns early, and surfaceCreated starts the camera
        // later.
        startCameraSource();
    }

    /**
     * Starts the camera once it exists and the preview surface is ready.
     */
    private void startCameraSource() {
        // Runs several times over the lifecycle and only acts when both the source and the surface
        // exist.
        if (cameraSource == null || !surfaceAvailable) {
            return;
        }
        try {
            cameraSource.start(surfaceView.getHolder());
            // The preview size is only known once the camera has started; the overlay needs it to
            // scale preview coordinates to view pixels.
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                graphicOverlay.setCameraInfo(size.getWidth(), size.getHeight(),
                        cameraSource.getCameraFacing());
            }
            // Drops outlines left over from an earlier run, for example before onPause.
            graphicOverlay.clear();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Unable to start camera source.", e);
            // The source is released and set to null, so later calls to startCameraSource return
            // at once instead of retrying.
            cameraSource.release();
            cameraSource = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    protected void onPause() {
        if (cameraSource != null) {
            // stop keeps the source so onResume can start it again; release happens only in
            // onDestroy.
            cameraSource.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
        if (barcodeDetector != null) {
            barcodeDetector.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // grantResults is empty when the permission request is interrupted, which is handled the
        // same way as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // autoFocus is read again from the intent because the value from onCreate was not
            // kept.
            createCameraSource(getIntent().getBooleanExtra(AUTO_FOCUS, false));
        } else {
            Toast.makeText(this, R.string.allow_camera_access, Toast.LENGTH_SHORT).show();
            // The caller sees RESULT_CANCELED without a Barcode extra.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns the code whose outline contains the tap (view coordinates), else the first code in
     * view. Nothing happens while no code is in view.
     */
    private void onTap(float x, float y) {
        List<QRGraphic> graphics = graphicOverlay.getGraphics();
        Barcode best = null;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // Works out the same view-to-preview ratio that the overlay uses in onDraw, so the tap can
        // be mapped into the preview coordinates of the bounding boxes. For example, an
        // 800-pixel-wide overlay over a 1600-wide preview gives scaleX 0.5, and a tap at x 300
        // tests x 600 in the box.
        if (cameraSource != null && cameraSource.getPreviewSize() != null
                && cameraSource.getPreviewSize().getWidth() > 0
                && cameraSource.getPreviewSize().getHeight() > 0) {
            scaleX = (float) graphicOverlay.getWidth() / cameraSource.getPreviewSize().getWidth();
            scaleY = (float) graphicOverlay.getHeight() / cameraSource.getPreviewSize().getHeight();
        }
        for (QRGraphic graphic : graphics) {
            Barcode barcode = graphic.getBarcode();
            if (barcode == null) {
                continue;
            }
            // The first code with a barcode is kept as the fallback in case the tap falls inside
            // no box.
            if (best == null) {
                best = barcode;
            }
            Rect box = barcode.getBoundingBox();
            // The scale checks avoid dividing by zero; before layout the overlay width is 0, the
            // scale is 0, and only the fallback can be chosen.
            if (box != null && scaleX > 0 && scaleY > 0 && box.contains((int) (x / scaleX), (int) (y / scaleY))) {
                best = barcode;
                break;
            }
        }
        if (best == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(BARCODE_OBJECT, best);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps surfaceAvailable in step with the preview surface so the camera only starts on a live
     * surface.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            startCameraSource();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the flag stops a later onResume from starting the camera on a surface that
            // is gone.
            surfaceAvailable = false;
            if (cameraSource != null) {
                cameraSource.stop();
            }
        }
    }
}
