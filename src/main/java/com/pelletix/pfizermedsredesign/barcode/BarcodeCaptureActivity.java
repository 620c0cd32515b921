/*
 * Shows a back-camera preview, feeds its frames to a barcode detector, and hands each non-empty
 * scanned code to a BarcodeLookupTask that decides which screen comes next. onCreate builds the
 * camera source if camera permission is already granted; otherwise onRequestPermissionsResult
 * builds it once the user answers. onResume starts the preview, onPause stops it and onDestroy
 * releases it. The tracker factory is given this activity, which implements
 * BarcodeGraphic.GetCallBack, so getCallBackForScan is where scan results arrive. The static
 * BarcodeGraphic.IS_SCAN_ONE_TIME flag is shared with the lookup task's dialogs, and every resume
 * sets it back to false.
 */
package com.pelletix.pfizermedsredesign.barcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphic;
import com.google.android.gms.samples.vision.barcodereader.BarcodeTrackerFactory;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSource;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSourcePreview;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.BaseActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.EnterMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ScanOverlayActivity;
import com.pelletix.pfizermedsredesign.ui.Logger;
import com.pelletix.pfizermedsredesign.ui.PermissionHelper;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import java.io.IOException;

public final class BarcodeCaptureActivity extends BaseActivity implements View.OnClickListener, BarcodeGraphic.GetCallBack {
    /**
     * Request code that onRequestPermissionsResult matches to tell the camera-permission answer
     * apart from other requests.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    /**
     * Null until permission is granted and createCameraSource runs, and set back to null when
     * starting the preview fails; startCameraSource does nothing with the camera while it is null.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    /**
     * Holds only the most recently started lookup, so onBackPressed can cancel just that one.
     */
    private BarcodeLookupTask barcodeTask;


    // Checks Google Play services and starts the camera preview.
    private void startCameraSource() {
        int rc = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // On failure an error dialog is shown but the method does not return, so the preview is
        // still started when a source exists.
        if (rc != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, rc, 9001).show();
        }

        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource,graphicOverlay);
            } catch (IOException e) {
                ExceptionHandler.handleException(e);
                // Releasing and dropping the source makes later resumes skip the start until
                // createCameraSource builds a new one.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    // Builds the barcode detector and the camera source feeding it.
    private void createCameraSource() {
        // Both flags are fixed, so the builder below always asks for FOCUS_MODE_CONTINUOUS_PICTURE
        // and passes null as the flash mode.
        boolean autoFocus = true;
        boolean useFlash = false;
        Context context = getApplicationContext();
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, this, this);
        // MultiProcessor asks the factory for a separate tracker for each barcode the detector
        // reports.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());
        // A detector that is not operational is still wired into the camera source below; only the
        // logging and the low-storage toast differ.
        if (!barcodeDetector.isOperational()) {
            Logger.logError("Detector dependencies are not yet available.");

            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver only returns the current sticky broadcast for the
            // filter, so a non-null result means the low-storage broadcast is in effect.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Logger.logError(getString(R.string.low_storage_error));
            }
        }
        // Overwrites cameraSource, which startCameraSource reads on the next onResume.
        cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }


    @Override
    public void getCallBackForScan(String barcode) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither starts a lookup.
        if (!TextUtils.isEmpty(barcode)) {
            // A new task is made for each scan because an AsyncTask instance can be executed only
            // once; the field keeps only the newest one.
            barcodeTask = new BarcodeLookupTask(this);
            barcodeTask.execute(barcode);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.barcode_capture;
    }


    @Override
    public void onBackPressed() {
        // Null until the first scan; cancel(true) also asks for the background thread to be
        // interrupted.
        if (barcodeTask != null) {
            barcodeTask.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.iv_barcode_help) {
            startActivity(new Intent(this, ScanOverlayActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        cameraPreview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        setToolbarTitle(getString(R.string.scan_medication));


        // When requestPermission returns true the source is built now; otherwise building waits
        // for onRequestPermissionsResult.
        if (PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, MY_PERMISSIONS_REQUEST_CAMERA)) {
            createCameraSource();
        }

        ImageView scanHelp = findViewById(R.id.iv_barcode_help);
        // The help icon may be absent from the layout, so the listener is attached only when it is
        // found; onClick then opens ScanOverlayActivity for it.
        if (scanHelp != null) {

            scanHelp.setOnClickListener(this);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_enter_medication, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // findViewById may have returned null if the layout has no R.id.preview, hence the check
        // before releasing.
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; this method returns true for the two items it handles
        // and false for all others.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_enter_medication: {
                // The event is tracked before the entry screen opens, and this activity is not
                // finished, so it stays on the back stack.
                trackEvent(ScreenName.enterMedication, UserAction.tapEnterMedicationIcon, EventLabel.enterMedicationIconTapped.toString(), "Scan Medication Screen");
                Intent intent = new Intent(this, EnterMedicationActivity.class);
                startActivity(intent);
                return true;
            }
            case android.R.id.home:
                finish();
                return true;
        }
        return false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            // Stops the preview but keeps cameraSource, so the next onResume can start it again.
            cameraPreview.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // An interrupted permission request delivers empty arrays
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0) {
            // Only the first entry is read because this request asks for the camera permission
            // alone.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // startCameraSource is not called here, so the preview only starts on a later
                // onResume.
                createCameraSource();

            } else {
                // Denial is stored as a boolean, and nothing here clears it if a later request is
                // granted.
                PreferenceStore.putPreference("has_camera_denied", true);
            }
            // Stores the raw result under the permission name, for example 0 for
            // PERMISSION_GRANTED or -1 for PERMISSION_DENIED.
            PreferenceStore.putPreference(permissions[0], grantResults[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, the first one after onCreate included; while no source exists it
        // only performs the Play services check.
        startCameraSource();
        trackScreen("Scan Medication Screen");
        // Clearing the flag here means that coming back to this screen, for example from a screen
        // the lookup opened, always starts with it false.
        BarcodeGraphic.IS_SCAN_ONE_TIME = false;
    }


}
