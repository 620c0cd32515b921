/*
 * Hosts the form for adding or editing a medicine the user takes, picking one of four fragments
 * from the intent's "master_medicine" and "userMedicine" extras. onCreate reads both extras into
 * fields and decides the mode. showMedicationFragment then sets the toolbar title, records the
 * screen name and adds the chosen fragment, which receives both objects. For an already saved,
 * active medicine the options menu offers to stop reminders. Confirming that clears its dosages in
 * the background and restarts the app at the drawer screen in a fresh task.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.MedicationFormFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.NonTrackableMedicationFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.AddNonTrackableMedicationFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.TrackableMedicationFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.AddTrackableMedicationFragment;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

public class AddMedicationActivity extends BaseActivity {
    /**
     * Mode codes passed from onCreate to showMedicationFragment: 1 and 2 are add modes and 3 and 4
     * are edit modes, each paired with a trackable or non-trackable form.
     */
    private static final int TRACKABLE_FRAGMENT = 1;
    private static final int NONTRACKABLE_FRAGMENT = 2;
    private static final int NONTRACKABLE_FRAGMENT_EDIT = 3;
    private static final int TRACKABLE_FRAGMENT_EDIT = 4;

    /**
     * Catalogue entry from the "master_medicine" extra; it may be null, and onCreate then falls
     * through to a trackable add.
     */
    private MasterMedicine masterMedicine;

    /**
     * The user's own medicine from the "userMedicine" extra; a non-null value with a non-zero id
     * marks a saved record, which switches the screen to edit mode and can show the stop menu
     * item.
     */
    private UserMedicine userMedicine;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_medication;
    }

    /**
     * Maps a mode code to a title, a tracked screen name and a form fragment; an unknown code
     * leaves fragment null, so nothing is added to the container.
     */
    private void showMedicationFragment(int medicationFragment) {
        MedicationFormFragment fragment = null;

        switch (medicationFragment) {
            case TRACKABLE_FRAGMENT:
                setToolbarTitle(getString(R.string.add_medication_title));
                trackScreen("Add Medication Screen");

                fragment = AddTrackableMedicationFragment.newInstance(masterMedicine, userMedicine);
                break;

            case NONTRACKABLE_FRAGMENT:
                setToolbarTitle(getString(R.string.add_medication_title));
                trackScreen("Add Medication Screen");

                fragment = AddNonTrackableMedicationFragment.newInstance(masterMedicine, userMedicine);
                break;

            case NONTRACKABLE_FRAGMENT_EDIT:
                setToolbarTitle(getString(R.string.edit_medication_title));
                trackScreen("Edit Medication Screen");
                fragment = NonTrackableMedicationFragment.newInstance(masterMedicine, userMedicine);
                break;

            case TRACKABLE_FRAGMENT_EDIT:
                setToolbarTitle(getString(R.string.edit_medication_title));
                trackScreen("Edit Medication Screen");
                fragment = TrackableMedicationFragment.newInstance(masterMedicine, userMedicine);
                break;

        }
        if (null != fragment) {
            // The fragment is added into frag_container rather than replacing anything, and commit
            // schedules the transaction to run later on the main thread.
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frag_container, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        masterMedicine = getIntent().getParcelableExtra("master_medicine");
        userMedicine = getIntent().getParcelableExtra("userMedicine");

        int medicationItem;

        // Edit mode is chosen only for a saved medicine (id not 0); the medication type looked up
        // by its stored type id then decides whether dosages are tracked.
        if (null != userMedicine && (userMedicine.getUserMedicineId() != 0)) {
            if (MedicationType.getInstance().getById(userMedicine.getType()).isDosageEnabled()) {
                medicationItem = TRACKABLE_FRAGMENT_EDIT;
            } else {
                medicationItem = NONTRACKABLE_FRAGMENT_EDIT;
            }
        } else {
            // For a new entry, the non-trackable form is chosen only when a master medicine exists
            // and its type has dosage disabled; for example, both extras null, or a user medicine
            // with id 0 and no master, give TRACKABLE_FRAGMENT.
            if (null != masterMedicine && !(masterMedicine.getMedicationType().isDosageEnabled())) {
                medicationItem = NONTRACKABLE_FRAGMENT;
            } else {
                medicationItem = TRACKABLE_FRAGMENT;
            }
        }
        showMedicationFragment(medicationItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit_medications, menu);

        // Stop reminders is shown only for a saved medicine that is still active, using the same
        // id check onCreate uses for edit mode.
        MenuItem item = menu.findItem(R.id.menu_stop_reminders);

        if (null != userMedicine && (userMedicine.getUserMedicineId() != 0) && userMedicine.isActive()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // The toolbar up arrow simply closes this screen; other items return false so further
            // handlers may take them.
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_stop_reminders:
                if (userMedicine != null) {
                    // Analytics are skipped when no user medicine was passed, but the dialog still
                    // opens.
                    trackEvent(ScreenName.medicine, UserAction.tapStopMedicineIcon, String.format(getString(R.string.ga_medicine_name), userMedicine.getMedicineName()), "Edit Medication Screen");
                }
                showStopMedicationDialog();
                return true;

            default:
                return false;
        }
    }

    /**
     * Two-button confirmation: the negative button only records analytics, while the positive one
     * records analytics and then stops the medicine.
     */
    private void showStopMedicationDialog() {
        DialogHelper.showTwoButtonDialog(this, getString(R.string.stop_medication_dialog_title),
                getString(R.string.stop_medication_title),
                getString(R.string.stop_medication_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (userMedicine != null) {
                            trackEvent(ScreenName.medicine, UserAction.tapNeverMind, String.format(getString(R.string.ga_medicine_name), userMedicine.getMedicineName()), "Edit Medication Screen");
                        }
                    }
                },
                getString(R.string.stop_medication_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (userMedicine != null) {
                            trackEvent(ScreenName.medicine, UserAction.tapStopTakingMedicine, String.format(getString(R.string.ga_medicine_name), userMedicine.getMedicineName()), "Edit Medication Screen");
                        }

                        // The dosage reset runs off the main thread, while onPreExecute and
                        // onPostExecute run on the UI thread: the progress dialog is shown before
                        // the reset and dismissed before leaving the screen.
                        AsyncTask<Void, Void, Void> stopMedicationTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                DialogHelper.showProgressDialog(AddMedicationActivity.this);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Uses the id of the medicine shown; the menu item that leads here
                                // is visible only when that id is non-zero.
                                DosageDao.resetDosagesForMedicine(userMedicine.getUserMedicineId());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                DialogHelper.dismissProgressDialog();
                                openMainScreen();
                            }
                        };
                        stopMedicationTask.execute();
                    }
                });

    }

    /**
     * Closes this screen and starts the drawer screen; NEW_TASK together with CLEAR_TASK discards
     * every activity in the existing task, so back cannot return to the form.
     */
    private void openMainScreen() {
        finish();
        Intent intent = new Intent(this, NavigationDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
