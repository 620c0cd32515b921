/*
 * Drives the barcode scanner through the running app: from the add choice it scans a code with no
 * medicine, a code that opens the add screen, a code of a medicine already saved, and that code
 * again once many medicines are stored, checking the dialog or screen each leads to. scan feeds a
 * code to the scanner the way its detector's tracker does and then follows the app. lookupRules
 * checks MedicineBarcodeLookup directly on medicine data parsed from the served JSON file.
 */
package com.pelletix.pfizermedsredesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.android.gms.samples.vision.barcodereader.BarcodeTrackerFactory;
import com.google.android.gms.vision.barcode.Barcode;
import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.barcode.BarcodeCaptureActivity;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;
import com.pelletix.pfizermedsredesign.network_layer.sync.MedicineSync;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AddMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ScanOverlayActivity;
import com.pelletix.pfizermedsredesign.ui.MedicineBarcodeLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /** What the camera's detector does with a new code: the sample tracker hands its value to the scanner. */
    private static Activity scan(AppHost host, String code) {
        BarcodeCaptureActivity scanner = (BarcodeCaptureActivity) host.current();
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        // The scanner is passed as both of the tracker's callbacks, and onNewItem with the code is
        // what the detector calls for a newly seen barcode.
        new BarcodeTrackerFactory(null, scanner, scanner).create(barcode).onNewItem(0, barcode);
        return host.follow();
    }

    private static Activity tapInDialog(AppHost host, int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        return host.follow();
    }

    @Test
    public void scanUnknownNewAndAddedCodesFromTheAddChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager reports a camera feature for the scanner path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The server is stopped in the finally block so a failing assertion leaves no server
        // process behind.
        AppHost.startServer();
        try {
            AppHost host = new AppHost();
            host.launch();
            host.tap(R.id.btn_intro);
            host.tap(R.id.btn_i_agree);
            Activity scanner = host.tap(R.id.imgBtn_no_dosage);
            // The first open asks only for the camera; the grant is then stored and delivered to
            // the screen as the system would.
            assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(host.tap(R.id.iv_barcode_help) instanceof ScanOverlayActivity);
            assertTrue(host.tap(R.id.imgBtn_closeScan) instanceof BarcodeCaptureActivity);

            // No medicine has this code: the not-found dialog shows, and its negative button
            // dismisses it.
            scan(host, "9300000199999");
            assertEquals(app.getString(R.string.scan_medication_not_found_title),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
            tapInDialog(host, R.id.tv_dialog_negative);

            Activity add = scan(host, "9300000101150");
            // The add screen carries the matched master medicine in its intent.
            MasterMedicine master = add.getIntent().getParcelableExtra("master_medicine");
            assertEquals("101", master.getMedicineId());
            // Saved as the add form saves it.
            UserMedicine medicine = add.getIntent().getParcelableExtra("userMedicine");
            // Fields are copied from the master and the save task runs directly, as the add form
            // does.
            medicine.setMedicineId(master.getMedicineId());
            medicine.setMedicineName(master.getMedicineName());
            medicine.setType(master.getMedicineType());
            medicine.setIsActive(1);
            new SaveMedicationTask(add, new ArrayList<>(), medicine, new ArrayList<>(), false, null, master).execute();
            shadowOf(host.follow()).clickMenuItem(R.id.menu_add);
            host.follow();

            scan(host, "9300000101017");
            // Another code of the saved medicine asks whether to refill; the positive button opens
            // a screen holding the stored medicine, whose nonzero id equals the newest row's.
            UserMedicine refill = tapInDialog(host, R.id.tv_dialog_positive).getIntent().getParcelableExtra("userMedicine");
            assertEquals(new UserMedicineDao().findLatest().getUserMedicineId(), refill.getUserMedicineId());
            assertTrue(refill.getUserMedicineId() != 0);

            host.current().finish();
            host.follow();
            // Fourteen more inserts of the same medicine, then the same code, raise the medication
            // limit message.
            for (int i = 1; i < 15; i++) new UserMedicineDao().insert(medicine);
            scan(host, "9300000101017");
            assertEquals(app.getString(R.string.medication_limit_dialog_message),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The progress dialog is gone, as on the other branches.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.pb_msg) != null));
        } finally {
            AppHost.stopServer();
        }
    }

    @Test
    public void lookupRules() throws Exception {
        // Adds a range holding the letter O after an existing barcode entry in the parsed data, to
        // check that a range with a letter leaves earlier matches alone.
        new MedicineSync().parseResponse(new String(Files.readAllBytes(
                Paths.get(System.getProperty("standin.data"), "meds", "medicine", "en_AU.json")), "UTF-8")
                .replace("\"9300000106012\"", "\"9300000106012\", \"93000001O6000-93000001O6999\""), 0);
        // Each lookup's expected medicine id comes from the parsed data; the null cases below find
        // no entry.
        assertEquals("103", MedicineBarcodeLookup.findMedicineByBarcode("02450103").getMedicineId());
        assertEquals("102", MedicineBarcodeLookup.findMedicineByBarcode("mv5-100").getMedicineId());
        assertEquals("104", MedicineBarcodeLookup.findMedicineByScan("9300000104018").getMedicineId());
        assertEquals("105", MedicineBarcodeLookup.findMedicineByScan("9300000105299").getMedicineId());
        // a later range that holds a letter leaves an earlier range's match in place
        assertEquals("105", MedicineBarcodeLookup.findMedicineByBarcode("9300000105299").getMedicineId());
        assertNull(MedicineBarcodeLookup.findMedicineByScan("9300000105300"));
        assertNull(MedicineBarcodeLookup.findMedicineByScan("02450101"));
        assertNull(MedicineBarcodeLookup.findMedicineByBarcode("ZT20"));
    }
}
