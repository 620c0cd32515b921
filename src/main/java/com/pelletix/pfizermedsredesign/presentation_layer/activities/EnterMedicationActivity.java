/*
 * Lets the user find a medicine by typing or by picking a suggestion, then sends them on to add
 * it. On create, LoadMedicinesTask counts the active medicines and loads a sorted suggestion list
 * in the background, and only then wires up the autocomplete field. A search action or a picked
 * suggestion runs LoadUserMedicineTask, which resolves the text to a listed medicine and looks for
 * an existing user record. Its result picks one of three paths: a refill dialog, opening
 * AddMedicationActivity for a listed medicine, or a dialog offering to save an unlisted one. The
 * scan menu item shows only after SettingsSync delivers the "scanMedication" key.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.barcode.BarcodeCaptureActivity;
import com.pelletix.pfizermedsredesign.data_model.Barcode;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database2.BarcodeDao;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.MedicineSuggestAdapter;
import com.pelletix.pfizermedsredesign.presentation_layer.callback.MedicineSelectionListener;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.MedicineBarcodeLookup;
import com.pelletix.pfizermedsredesign.util.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EnterMedicationActivity extends BaseActivity implements View.OnClickListener,
        SettingsSync.KeyCallback, MedicineSelectionListener {

    /**
     * Stays null until LoadMedicinesTask finishes with a non-null list, which is why onResume
     * checks it for null.
     */
    private AutoCompleteTextView medicineInput;
    /**
     * Set when a suggestion is picked. It lets resolveMedicine skip the name lookup while the text
     * still matches, and no shown code clears it.
     */
    private MasterMedicine selectedMedicine;
    /**
     * Written on the background thread of LoadMedicinesTask and read on the UI thread. Search and
     * selection are both refused once it reaches 15.
     */
    private int medicationCount;
    /**
     * Starts false and only onKey sets it. It decides whether onCreateOptionsMenu shows the scan
     * item.
     */
    private boolean scanEnabled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_medication;
    }

    /**
     * Returns null, so nothing is tracked, when there is no barcode or the input is empty.
     * Otherwise the trimmed input is checked in order against the DIN, the product code and then
     * the medicine name, and the first match wins. The name check is case-sensitive. Example: with
     * DIN "123", the input " 123 " trims to "123" and gets the DIN label. Input that matches none
     * of them is labelled as a barcode, using the untrimmed input.
     */
    private String buildSearchEventLabel(String input, Barcode barcode,
                                     MasterMedicine master) {
        if (barcode == null || TextUtils.isEmpty(input)) {
            return null;
        }
        if (TextUtils.equals(input.trim(), barcode.getDinNumber())) {
            return String.format(EventLabel.dinNumber.toString(), barcode.getDinNumber());
        }
        if (TextUtils.equals(input.trim(), barcode.getProductCode())) {
            return String.format(EventLabel.productCode.toString(), barcode.getProductCode());
        }
        if (master != null && TextUtils.equals(input.trim(), master.getMedicineName())) {
            return String.format(EventLabel.medicineName.toString(), master.getMedicineName());
        }
        return String.format(EventLabel.barcode.toString(), input);
    }

    /**
     * Fetches the medicine's first barcode off the UI thread, then builds and sends the label on
     * the UI thread. medicine must be non-null because its id is read. This tracking runs
     * alongside navigation and does not delay it.
     */
    private void lookupBarcodeAndTrack(final String input, final MasterMedicine medicine) {
        new AsyncTask<Void, Void, Barcode>() {
            @Override
            protected Barcode doInBackground(Void... params) {
                return BarcodeDao.findFirstByMedicineId(medicine.getMedicineId());
            }

            @Override
            protected void onPostExecute(Barcode barcode) {
                super.onPostExecute(barcode);
                String eventLabel = buildSearchEventLabel(input, barcode, medicine);
                if (eventLabel != null) {
                    EnterMedicationActivity.this.trackEvent(ScreenName.pfizerMedicineLabel,
                            UserAction.tapSearch, eventLabel, "Enter Medication Screen");
                }
            }
        }.execute();
    }

    /**
     * Runs on the LoadUserMedicineTask background thread. The input is compared case-insensitively
     * with the trimmed name of the picked suggestion, so "ASPIRIN" still reuses a picked
     * "Aspirin". Otherwise it falls back to a name lookup, and a null result leads to the
     * unlisted-medicine dialog. rawInput must be non-null.
     */
    private MasterMedicine resolveMedicine(String rawInput) {
        if (selectedMedicine != null && rawInput.equalsIgnoreCase(selectedMedicine.getMedicineName().trim())) {
            return selectedMedicine;
        }
        return MasterMedicineDao.findByName(rawInput);
    }

        @Override
        public void onClick(View view) {
            // Only the help icon is handled here. It opens the help overlay.
            if (view.getId() == R.id.iv_enterBarcode_help) {
                //track click help in Enter Medication screen
                trackEvent(ScreenName.enterMedication, UserAction.tapHelp,
                        EventLabel.helpTapped.toString(), "Enter Medication Screen");
                Intent intent = new Intent(this, EnterMedsOverlayActivity.class);
                startActivity(intent);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setToolbarTitle(getString(R.string.enter_medication_title));

            // SettingsSync is given the feature keys from this resource array and reports the
            // enabled ones back through onKey.
            final String[] featureIds = getResources().getStringArray(R.array.scan_enter_medication);
            SettingsSync.getInstance().notifyEnabled(featureIds, this);

            // The input field is not usable until this task completes.
            new LoadMedicinesTask().execute();
        }

        /**
         * Called on the UI thread from LoadMedicinesTask.onPostExecute, so the adapter always
         * receives the sorted list.
         */
        private void populateMedicineInput(ArrayList<MasterMedicine> masterMedicines){
            ImageView helpImageView = (ImageView) findViewById(R.id.iv_enterBarcode_help);
            if (helpImageView != null) {
                helpImageView.setOnClickListener(this);
            }

            medicineInput = (AutoCompleteTextView) findViewById(R.id.actv_enter_medication);
            final MedicineSuggestAdapter suggestAdapter = new MedicineSuggestAdapter(this, this,
                    masterMedicines);
            medicineInput.setAdapter(suggestAdapter);
            medicineInput.setDropDownBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable
                            .shape_auto_complete_list_bg)
            );
            // Suggestions appear from 3 characters, the same minimum the search action enforces
            // below.
            medicineInput.setThreshold(3);
            medicineInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Other editor actions return false so the default handling still applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Length is checked after trimming. For example, "ab " becomes "ab", has
                        // length 2, and shows the toast.
                        if (medicineInput.getText().toString().trim().length() < 3) {
                            Toast.makeText(EnterMedicationActivity.this, getString(R.string.enter_medicine_value_less_than_min),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }

                        // The limit uses the count from LoadMedicinesTask, so it reflects the
                        // medicines active when the screen loaded.
                        if (medicationCount >= 15) {
                            DialogHelper.showMessageDialog(EnterMedicationActivity.this,
                                    getString(R.string.intro_title_add_medications),
                                    getString(R.string.medication_limit_dialog_message));
                            return false;
                        }

                        // Returning true consumes the action. The trimmed text is what
                        // resolveMedicine compares against.
                        new LoadUserMedicineTask().execute(v.getText().toString().trim());
                        return true;
                    }

                    return false;
                }
            });


        }

        /**
         * Shows a progress dialog for the duration of the load. A null result leaves the input
         * unbound and medicineInput null.
         */
        private class LoadMedicinesTask extends AsyncTask<Void, Void, ArrayList<MasterMedicine>> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.showProgressDialog(EnterMedicationActivity.this);
            }

            @Override
            protected ArrayList<MasterMedicine> doInBackground(Void... voids) {
                medicationCount = MedicineBarcodeLookup.countActiveMedicines();

                //gets the list of master meds from DB
                ArrayList<MasterMedicine> masterMedicines = MasterMedicineDao.getSuggestiveMedicines();
                // Sorts case-insensitively first, then case-sensitively on ties so the order is
                // deterministic. Example: "aspirin" and "Aspirin" compare as 0 ignoring case, then
                // compareTo puts "Aspirin" first because 'A' (65) is less than 'a' (97).
                Collections.sort(masterMedicines, new Comparator<MasterMedicine>() {
                    @Override
                    public int compare(MasterMedicine lhs, MasterMedicine rhs) {
                        final String lval = lhs.getMedicineName();
                        final String rval = rhs.getMedicineName();
                        int result = String.CASE_INSENSITIVE_ORDER.compare(lval, rval);
                        if (result == 0) {
                            result = lval.compareTo(rval);
                        }
                        return result;
                    }
                });

                return masterMedicines;
            }

            @Override
            protected void onPostExecute(ArrayList<MasterMedicine> masterMedicines) {
                super.onPostExecute(masterMedicines);
                DialogHelper.dismissProgressDialog();
                if (masterMedicines == null) {
                    return;
                }

                populateMedicineInput(masterMedicines);
            }
        }

        /**
         * medicineMatch is set in doInBackground and read in onPostExecute. It tells a listed
         * medicine apart from an unlisted one when no user record exists.
         */
        private class LoadUserMedicineTask extends AsyncTask<String, Void, UserMedicine> {

            MasterMedicine medicineMatch;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.showProgressDialog(EnterMedicationActivity.this);
            }

            @Override
            protected UserMedicine doInBackground(String... params) {
                UserMedicine userMedicine = null;
                if (params != null && params.length > 0) {
                    // A null match makes queryUserMedicine search by the typed name. That branch
                    // reads the input field's current text from this background thread.
                    medicineMatch = resolveMedicine(params[0]);
                    userMedicine = EnterMedicationActivity.this.queryUserMedicine(medicineMatch);
                }

                return userMedicine;
            }

            @Override
            protected void onPostExecute(final UserMedicine userMedicine) {
                super.onPostExecute(userMedicine);
                DialogHelper.dismissProgressDialog();
                final Intent intent = new Intent(EnterMedicationActivity.this, AddMedicationActivity.class);

                // The user already has this medicine, so they are offered a refill instead of a
                // new entry.
                if (userMedicine != null) {
                    final DialogHelper dialogHelper = new DialogHelper();

                    View.OnClickListener yesClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Track tap yes refill medication option
                            trackEvent(ScreenName.medicine, UserAction.tapRefillOption,
                                    String.format(getString(R.string.ga_medicine_name), userMedicine.getMedicineName()),
                                    "Enter Medication Screen");

                            // The refill path sends a MasterMedicine that holds only the typed
                            // text, together with the existing user record.
                            MasterMedicine searchedMaster = new MasterMedicine();
                            searchedMaster.setMedicineName(medicineInput.getText().toString());
                            intent.putExtra("master_medicine", searchedMaster);
                            intent.putExtra("userMedicine", userMedicine);
                            EnterMedicationActivity.this.openScreen(intent);
                            dialogHelper.dismissLongButtonsDialog();
                        }
                    };

                    View.OnClickListener noClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Track tap no thanks for refill option
                            trackEvent(ScreenName.medicine, UserAction.tapNoThanksRefill,
                                    String.format(getString(R.string.ga_medicine_name), userMedicine.getMedicineName()),
                                    "Enter Medication Screen");
                            dialogHelper.dismissLongButtonsDialog();
                            // Clearing the text lets the user start a new search.
                            medicineInput.setText("");
                        }
                    };

                    dialogHelper.showLongButtonsDialog(
                            EnterMedicationActivity.this,
                            getString(R.string.enter_medication_refill_dialog_title),
                            getString(R.string.enter_medication_refill_dialog_message),
                            getString(R.string.enter_medication_refill_dialog_no_thanks_text),
                            noClickListener,
                            getString(R.string.enter_medication_refill_dialog_yes_refill_text),
                            yesClickListener);
                } else if (medicineMatch != null) {
                    //Track Search tap for a medicine found in the master list
                    lookupBarcodeAndTrack(medicineInput.getText().toString(), medicineMatch);

                    // A listed medicine with no user record opens as a Pfizer medicine with an
                    // empty UserMedicine.
                    intent.putExtra("master_medicine", medicineMatch);
                    intent.putExtra("is_pfizer_medicine", true);
                    intent.putExtra("userMedicine", new UserMedicine());
                    EnterMedicationActivity.this.openScreen(intent);
                } else {
                    // There is no listed match and no user record. "Save" continues with the typed
                    // name marked as not a Pfizer medicine, while "try again" clears the field and
                    // refocuses it. Here the save listener takes the first button slot, while the
                    // refill dialog puts "no thanks" first.
                    final DialogHelper dialogHelper = new DialogHelper();
                    View.OnClickListener yesClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Track Search clicks for a medicine not in the master list
                            trackEvent(ScreenName.nonPfizerMedicine, UserAction.tapSearch,
                                    String.format(getString(R.string.ga_medicine_name),
                                            medicineInput.getText().toString()), "Enter Medication Screen");

                            MasterMedicine searchedMedicine = new MasterMedicine();
                            searchedMedicine.setMedicineName(medicineInput.getText().toString());
                            intent.putExtra("master_medicine", searchedMedicine);
                            intent.putExtra("userMedicine", new UserMedicine());
                            intent.putExtra("is_pfizer_medicine", false);
                            dialogHelper.dismissLongButtonsDialog();
                            EnterMedicationActivity.this.openScreen(intent);
                        }
                    };

                    View.OnClickListener noClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogHelper.dismissLongButtonsDialog();
                            medicineInput.setText("");
                            medicineInput.requestFocus();
                        }
                    };

                    dialogHelper.showLongButtonsDialog(
                            EnterMedicationActivity.this,
                            getString(R.string.enter_medication_non_pfizer_dialog_title),
                            getString(R.string.enter_medication_non_pfizer_dialog_message),
                            getString(R.string.enter_medication_non_pfizer_dialog_save_text),
                            yesClickListener,
                            getString(R.string.enter_medication_non_pfizer_dialog_try_again_text),
                            noClickListener);
                }
            }
        }


        private void openScreen(Intent intent) {
            startActivity(intent);
        }

        /**
         * With a listed medicine, user records are matched by its id. Without one, only records
         * with masterMedicineId -1 are searched, by their stored lowercase name. That name is
         * compared in encrypted form, so the input is lowercased in the current locale, trimmed,
         * and encrypted with the database key and IV before being used as the argument. Example: "
         * Panadol" becomes "panadol" before encryption.
         */
        private UserMedicine queryUserMedicine(MasterMedicine master) {
            String query;
            String[] args;
            if (master != null) {
                query = "masterMedicineId = ?";
                args = new String[]{master.getMedicineId()};
            } else {
                query = "medicineNameLowerCase = ? AND masterMedicineId = ?";
                final String lower = medicineInput.getText().toString().toLowerCase(Language.getCurrentLocale()).trim();
                args = new String[]{AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), lower), String.valueOf(-1)};
            }
            return UserMedicineDao.findFirst(query, args);
        }

        @Override
        public void onKey(String key) {
            // Only "scanMedication" changes state, and nothing here turns it off again. Any key
            // still rebuilds the menu.
            switch (key) {
                case "scanMedication":
                    scanEnabled = true;
                    break;
            }
            invalidateOptionsMenu();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.menu_scan, menu);
            // The menu is inflated on every rebuild, so visibility always follows the current
            // scanEnabled value.
            if(scanEnabled){
                menu.findItem(R.id.menu_scan).setVisible(true);
            }else {
                menu.findItem(R.id.menu_scan).setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            super.onOptionsItemSelected(item);

            switch(item.getItemId()){
                case R.id.menu_scan:
                    //track tap scan icon from Enter Medication
                    trackEvent(ScreenName.scanMedication,UserAction.tapScanMedicationIcon,
                            EventLabel.scanMedicationIconTapped.toString(),
                            "Enter Medication Screen");
                    Intent scanIntent = new Intent(this, BarcodeCaptureActivity.class);
                    startActivity(scanIntent);
                    return true;
                case android.R.id.home:
                    // The soft keyboard is hidden before going back so it does not stay open over
                    // the previous screen.
                    if(medicineInput.hasFocus()) {
                        final View view = getCurrentFocus();
                        if(view != null) {
                            final InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                    .INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                    }
                    onBackPressed();
                    return true;
                default:
                    return false;
            }
        }


        /**
         * Clears the field whenever the screen returns, for example after AddMedicationActivity.
         * On the first resume the field may still be null while the load task runs.
         */
        @Override
        public void onResume() {
            super.onResume();
            trackScreen("Enter Medication Screen");
            // clear the input on screen enter
            if (medicineInput != null) {
                medicineInput.setText("");
            }
        }

        /**
         * Called by the suggestion adapter. Storing the pick lets resolveMedicine reuse it without
         * a lookup, and the cursor is placed after the name.
         */
        @Override
        public void onMedicineSelected(MasterMedicine master) {
            selectedMedicine = master;
            String medStr = master.getMedicineName();
            medicineInput.setText(medStr);
            //update the cursor position
            medicineInput.setSelection(medStr.length());
            // The same 15-medicine limit as a typed search.
            if (medicationCount >= 15) {
                DialogHelper.showMessageDialog(EnterMedicationActivity.this,
                        getString(R.string.intro_title_add_medications),
                        getString(R.string.medication_limit_dialog_message));
                return;
            }
            new LoadUserMedicineTask().execute(medStr);
        }
    }
