/*
 * Runs the lookup for a scanned barcode off the main thread and turns its outcome into the next
 * step on screen. onPreExecute shows a progress dialog. doInBackground reads the active-medicine
 * count and the matching master and user medicines into fields and returns a result code.
 * onPostExecute dismisses the progress dialog in each known case and, depending on that code,
 * shows the limit message, the not-found dialog or the refill dialog, or opens
 * AddMedicationActivity directly. The fields written in the background are read later on the main
 * thread by onPostExecute and by the dialog click listeners.
 */
package com.pelletix.pfizermedsredesign.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphic;
import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.AddMedicationActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.EnterMedicationActivity;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.MedicineBarcodeLookup;

class BarcodeLookupTask extends AsyncTask<String, Void, Integer> {
    // Result codes of the barcode lookup
    private final int NOT_FOUND = 0x03;
    private final int LIMIT_REACHED = 0x04;
    private final int REFILL = 0x01;
    private final int ADD_NEW = 0x02;
    /**
     * Used both to start screens and to build dialogs, and held for the whole life of the task.
     */
    private final Activity activity;
    /**
     * Set in doInBackground to the medicine matching the scanned code, or null when none matches;
     * read by onPostExecute and the refill listeners.
     */
    private MasterMedicine masterMedicine;
    /**
     * Set only when a master medicine matched and the count was under the limit, so it stays null
     * on the limit and not-found paths.
     */
    private UserMedicine userMedicine;
    BarcodeLookupTask(Activity activity) {
        this.activity = activity;
    }

    private void showNotFoundDialog() {
        final DialogHelper dialog = new DialogHelper();
        View.OnClickListener onAddMedicine = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens manual entry; unlike cancel, this path leaves
                // BarcodeGraphic.IS_SCAN_ONE_TIME unchanged.
                activity.startActivity(new Intent(activity, EnterMedicationActivity.class));
                dialog.dismissLongButtonsDialog();
            }
        };
        View.OnClickListener onCancel = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears the shared flag the same way the capture screen's onResume does.
                BarcodeGraphic.IS_SCAN_ONE_TIME = false;
                dialog.dismissLongButtonsDialog();
            }
        };
        dialog.showLongButtonsDialog(activity, activity.getString(R.string.scan_medication_not_found_title),
                activity.getString(R.string.scan_medication_not_found_message),
                activity.getString(R.string.scan_medication_not_found_dialog_no), onCancel,
                activity.getString(R.string.scan_medication_not_found_dialog_yes), onAddMedicine);

    }

    private void showRefillDialog(final Intent intent) {
        final DialogHelper dialog = new DialogHelper();
        View.OnClickListener onRefill = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (masterMedicine != null) {
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.tapRefillOption, String.format(activity.getString(R.string.ga_medicine_name), masterMedicine.getMedicineName()), "Scan Medication Screen");
                }
                // Extras are added only on this tap, so if the user declines, the intent built in
                // onPostExecute is dropped without them.
                intent.putExtra("master_medicine", masterMedicine);
                intent.putExtra("is_pfizer_medicine", true);
                intent.putExtra("userMedicine", userMedicine);
                activity.startActivity(intent);
                dialog.dismissLongButtonsDialog();
            }
        };
        View.OnClickListener onCancel = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (masterMedicine != null) {
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.tapNoThanksRefill, String.format(activity.getString(R.string.ga_medicine_name), masterMedicine.getMedicineName()), "Scan Medication Screen");
                }
                // Declining clears the shared scan flag, like cancelling the not-found dialog.
                BarcodeGraphic.IS_SCAN_ONE_TIME = false;
                dialog.dismissLongButtonsDialog();
            }
        };
        dialog.showLongButtonsDialog(activity, activity.getString(R.string.enter_medication_refill_dialog_title), activity.getString(R.string.enter_medication_refill_dialog_message),
                activity.getString(R.string.enter_medication_refill_dialog_no_thanks_text), onCancel, activity.getString(R.string.enter_medication_refill_dialog_yes_refill_text),
                onRefill);
    }

    private void dismissDialog() {
        // Thin wrapper over the static DialogHelper call that ends the progress dialog shown in
        // onPreExecute.
        DialogHelper.dismissProgressDialog();
    }

    @Override
    protected Integer doInBackground(final String... strings) {
        // Both queries run before any check, so the medicine lookup happens even when the limit is
        // already reached.
        int userMedicineCount = MedicineBarcodeLookup.countActiveMedicines();
        // Only the first argument is used; getCallBackForScan executes the task with a single
        // code.
        masterMedicine = MedicineBarcodeLookup.findMedicineByScan(strings[0]);
        // The limit check wins over the lookup: with a count of 15 or more, LIMIT_REACHED is
        // returned even for a known barcode, while with 14 the lookup result decides.
        if (userMedicineCount >= 15) {
            return LIMIT_REACHED;

        } else if (masterMedicine == null) {
            return NOT_FOUND;

        } else {
            // A medicine already in the user's list is offered for refill
            userMedicine = MedicineBarcodeLookup.findUserMedicine(masterMedicine);
            if (userMedicine != null) {
                // REFILL is returned when the user already has this medicine and leads to the
                // refill dialog. ADD_NEW is returned when they don't and opens the add screen
                // directly.
                return REFILL;
            } else {
                return ADD_NEW;
            }
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        // Built once before the switch but used only by the REFILL and ADD_NEW branches.
        Intent intent = new Intent(activity, AddMedicationActivity.class);
        // If the task was cancelled, AsyncTask calls onCancelled instead of this method, so none
        // of these branches run.
        switch (result) {
            case LIMIT_REACHED:
                dismissDialog();
                DialogHelper.showMessageDialog(activity, activity.getString(R.string.intro_title_add_medications),
                        activity.getString(R.string.medication_limit_dialog_message));
                break;
            case NOT_FOUND:
                dismissDialog();
                showNotFoundDialog();
                break;
            case REFILL:
                dismissDialog();
                showRefillDialog(intent);
                break;
            case ADD_NEW:
                if (masterMedicine != null) {
                    AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.medicineScanned, String.format(activity.getString(R.string.ga_medicine__barcode_no), masterMedicine.getMedicineName(),
                            masterMedicine.getBarcode()), "Scan Medication Screen");
                }
                dismissDialog();
                intent.putExtra("master_medicine", masterMedicine);
                intent.putExtra("is_pfizer_medicine", true);
                // An empty new UserMedicine is sent here, whereas the refill path sends the record
                // already stored for the user.
                intent.putExtra("userMedicine", new UserMedicine());
                activity.startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the main thread before doInBackground starts.
        DialogHelper.showProgressDialog(activity);
    }
}
