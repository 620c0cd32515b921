/*
 * Runs the add form for a medication whose doses are tracked. It reads a MasterMedicine and a
 * UserMedicine from its arguments, then fills the form from them, locking some fields. On save it
 * turns the form into a dosage list and a filled UserMedicine, which it hands to
 * SaveMedicationTask. The dosage list is cached in dosages and rebuilt only when
 * hasFrequencyChanged reports a new frequency label or a new every-day count; previousFrequency
 * and previousTimesPerDay hold the values it was last built from. When dosages exist but no
 * reminders are set, a dialog first lets the user either save directly or open the reminder
 * screen. Picking a medication type without dosages swaps this form for
 * AddNonTrackableMedicationFragment.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyUnits;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.medication.lookup.RefillCodeMapper;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class AddTrackableMedicationFragment extends TrackableMedicationFormBase {
    /**
     * Last schedule built by saveMedicine, kept across saves so that an unchanged frequency reuses
     * it instead of calling createDosages again.
     */
    private ArrayList<Dosage> dosages = new ArrayList<>();
    /**
     * Frequency label and times-per-day text that the cached dosages were built from;
     * previousFrequency is null until the first save, and again after the user goes to the
     * reminder screen from the prompt.
     */
    private String previousFrequency;
    private String previousTimesPerDay;

    /**
     * Both objects travel in the argument bundle under the keys that onCreateView reads back, so
     * the keys here and there must match.
     */
    public static AddTrackableMedicationFragment newInstance(MasterMedicine masterMedicine, UserMedicine userMedicine) {
        AddTrackableMedicationFragment fragment = new AddTrackableMedicationFragment();

        Bundle args = new Bundle();
        args.putParcelable("master_medicine", masterMedicine);
        args.putParcelable("userMedicine", userMedicine);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the medicine record once, so both dialog buttons act on the same filled object.
     */
    private void showReminderPrompt(final ArrayList<Dosage> dosages) {
        final UserMedicine userMedicine = buildUserMedicine(dosages);
        scheduleReminders(dosages, userMedicine);
    }

    private void scheduleReminders(final ArrayList<Dosage> dosages, final UserMedicine userMedicine) {
        // The negative button saves at once with reminderItems as they stand, which is empty when
        // reached from saveMedicine; the positive button saves nothing here and opens the reminder
        // screen with the same record.
        DialogHelper.showTwoButtonDialog(getActivity(), getString(R.string.reminder_popup_title), getString(R.string.reminder_popup_body),
                getString(R.string.no_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveMedicationTask(getActivity(), dosages, userMedicine, reminderItems, false, RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
                    }
                },
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user comes back to the form, so the next save builds the list again.
                        previousFrequency = null;
                        openReminderScreen(userMedicine, reminderItems, false);
                    }
                });
    }

    /**
     * Fills the object held in the userMedicine field in place, so the field carries the new
     * values afterwards. dosages must hold at least one entry, since the start and end dates come
     * from its first and last items. The dosage and total fields are parsed as integers, which
     * validateInputs has checked before saveMedicine gets here.
     */
    private UserMedicine buildUserMedicine(ArrayList<Dosage> dosages) {
        UserMedicine userMedicine = this.userMedicine;
        userMedicine.setFrequency(frequency);
        // Times per day counts only for the every-day frequency; any other frequency stores 1,
        // e.g. a weekly medicine stores 1 even if the times-per-day field still shows 3.
        userMedicine.setNumberOfFrequencyPerDay(FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_every_day)) ? Integer.parseInt(timesPerDayText.getText().toString()) : 1);
        userMedicine.setType(MedicationType.getInstance().getByName(medicationTypeText.getText().toString()).getTypeCode());
        userMedicine.setCreatedDate(Calendar.getInstance().getTimeInMillis());
        userMedicine.setDoseAfterDays(frequencyToDays(FrequencyHelper.getInstance().getFrequencyLabel(frequency)));
        userMedicine.setDoseQuantity(Integer.parseInt(dosageInput.getText().toString()));
        userMedicine.setStartDate(dosages.get(0).getDosageDate());
        userMedicine.setEndDate(dosages.get(dosages.size() - 1).getDosageDate());
        userMedicine.setIsActive(1);
        userMedicine.setLastUpdatedDate(Calendar.getInstance().getTimeInMillis());
        userMedicine.setTotalPills(Integer.parseInt(totalCountInput.getText().toString()));
        // Stores the raw on and off values the user typed, not the day counts that saveMedicine
        // derives for the schedule; with the switch off, whatever values the object already had
        // stay on it.
        if (pauseSwitch.isChecked()) {
            userMedicine.setmOnDuration(Integer.parseInt(onDurationText.getText().toString()));
            userMedicine.setmOffDuration(Integer.parseInt(offDurationText.getText().toString()));
        }

        // A master medicine without an id is saved under the id "-1".
        userMedicine.setMedicineId(masterMedicine.getMedicineId() == null ? "-1" : masterMedicine.getMedicineId());
        userMedicine.setMedicineName(medicationNameInput.getText().toString().trim());
        userMedicine.setSecondStartDate(0L);
        return userMedicine;
    }

    /**
     * Restores the saved frequency and times per day. Zero in either counts as unset and leaves
     * that field as it was; the result of updateFrequencyVisibility becomes the stored frequency.
     */
    private void populateFromUserMedicine() {

        if (userMedicine.getFrequency() != 0) {
            frequency = updateFrequencyVisibility(userMedicine.getFrequency());
            frequencyText.setText(FrequencyHelper.getInstance().getFrequencyLabel(userMedicine.getFrequency()));
        }
        if (userMedicine.getNumberOfFrequencyPerDay() != 0) {
            timesPerDay = userMedicine.getNumberOfFrequencyPerDay();
            timesPerDayText.setText(String.valueOf(userMedicine.getNumberOfFrequencyPerDay()));
        }
    }

    /**
     * Copies the master medicine's hints, name and type label into the form, moving the cursor to
     * the end of a non-empty name. A null master medicine leaves the form untouched.
     */
    private void populateFromMasterMedicine() {
        if (masterMedicine != null) {
            dosageInput.setHint(masterMedicine.getMedicationType().getDosageHint());
            totalCountInput.setHint(masterMedicine.getMedicationType().getTypeHint());
            medicationNameInput.setText(masterMedicine.getMedicineName());
            if (!TextUtils.isEmpty(masterMedicine.getMedicineName())){
                medicationNameInput.setSelection(masterMedicine.getMedicineName().length());
            }
            medicationTypeText.setText(MedicationType.getInstance().getById(masterMedicine.getMedicineType()).getLabel());
        }
    }

    /**
     * Used for a master medicine without an id. Type 0 keeps the generic icon and leaves the type
     * label alone; any other type shows that type's label and large icon.
     */
    private void setMedicationIcon() {
        int id = R.drawable.non_pfizer_meds_icon;
        if (masterMedicine.getMedicineType() != 0) {
            medicationTypeText.setText(MedicationType.getInstance().getById(masterMedicine.getMedicineType()).getLabel());
            id = MedicationType.getInstance().getById(masterMedicine.getMedicineType()).getLargeIcon();
            rootView.findViewById(R.id.medication_img).setBackgroundResource(id);
        } else {
            rootView.findViewById(R.id.medication_img).setBackgroundResource(id);
        }
    }

    /**
     * Used for a master medicine that has an id: shows its type and icon, then disables the name
     * and type fields so they cannot be edited.
     */
    private void lockMedicationFields() {
        rootView.findViewById(R.id.medication_img).setBackgroundResource(masterMedicine.getMedicationType().getLargeIcon());
        medicationTypeText.setText(MedicationType.getInstance().getById(masterMedicine.getMedicineType()).getLabel());
        medicationTypeText.setEnabled(false);
        medicationNameInput.setEnabled(false);
        medicationNameInput.setBackground(null);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_trackable_medication;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the bi-weekly second day, which saveMedicine and validateInputs compare against
        // biWeeklyStartDay.
        selectedWeekDay = weekdayFromButtonId(checkedId, selectedWeekDay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The arguments are read after the views are bound. The master medicine fills the form
        // before the user medicine, so the saved frequency settings are applied last.
        bindViews();
        masterMedicine = getArguments().getParcelable("master_medicine");
        userMedicine = getArguments().getParcelable("userMedicine");
        // A master medicine with an id gets locked fields; one without an id stays editable and
        // only gets its icon.
        if (masterMedicine != null) {
            if (masterMedicine.getMedicineId() == null) {
                setMedicationIcon();
            } else {
                lockMedicationFields();
            }
        }

        populateFromMasterMedicine();
        populateFromUserMedicine();
        setupListeners();
        addTextWatchers();

        return rootView;
    }

    @Override
    void saveMedicine() {
        if (!validateInputs()) {
            return;
        }

        // Both parses rely on validateInputs having confirmed non-empty values in range.
        int dosageCount = Integer.parseInt(dosageInput.getText().toString());
        int totalMedications = Integer.parseInt(totalCountInput.getText().toString());
        int onDuration = -1;
        int offDuration = -1;
        // Durations become day counts: custom multiplies by customDoseCount, e.g. 2 on with a
        // count of 3 gives 6; other frequencies multiply by their interval. -1 means no pause.
        if (pauseSwitch.isChecked()) {
            if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_cutom))) {
                onDuration = Integer.parseInt(onDurationText.getText().toString()) * customDoseCount;
                offDuration = Integer.parseInt(offDurationText.getText().toString()) * customDoseCount;
            } else {
                onDuration = Integer.parseInt(onDurationText.getText().toString()) * FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString());
                offDuration = Integer.parseInt(offDurationText.getText().toString()) * FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString());
            }
        }

        // Only the frequency label, plus times per day for every-day, decides whether the list is
        // regenerated; otherwise the previous list is reused. Opening the reminder screen from the
        // prompt clears previousFrequency, so a save after it regenerates.
        if (hasFrequencyChanged()) {
            previousFrequency = frequencyText.getText().toString();
            previousTimesPerDay = timesPerDayText.getText().toString();
            // selectedWeekDay goes in as the bi-weekly next day and biWeeklyStartDay as the start day,
            // matching the equality check in createDosages.
            dosages = createDosages(FrequencyHelper.getInstance().getFrequencyLabel(frequency), dosageCount, totalMedications, startDate, timesPerDay, masterMedicine.getMedicineId(), customDoseCount, selectedWeekDay, biWeeklyStartDay, 0, onDuration, offDuration);
        }

        // Only a non-empty schedule with no reminders yet triggers the prompt; otherwise the
        // medicine is saved immediately with the reminders already chosen.
        if (dosages.size() > 0 && reminderItems.isEmpty()) {
            showReminderPrompt(dosages);
        } else {
            new SaveMedicationTask(getActivity(), dosages, buildUserMedicine(dosages), reminderItems, false, RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
        }
    }

    @Override
    protected void onMedicationTypeChanged(String medicationType) {
        // Writes the chosen type code and the current name back into masterMedicine first, so that
        // the non-trackable form receives them as well.
        masterMedicine.setType(MedicationType.getInstance().getByName(medicationType).getTypeCode());
        masterMedicine.setMedicineName(medicationNameInput.getText().toString());
        // A type with dosages enabled stays on this form and refreshes the label, icon and hints.
        // Any other type replaces this fragment in frag_container with the non-trackable form,
        // built from masterMedicine and buildMedicine(userMedicine).
        if (MedicationType.getInstance().getByName(medicationType).isDosageEnabled()) {

            medicationTypeText.setText(medicationType);
            rootView.findViewById(R.id.medication_img).setBackgroundResource(MedicationType.getInstance().getByName(medicationType).getLargeIcon());
            populateFromMasterMedicine();


        } else {
            AddNonTrackableMedicationFragment fragment = AddNonTrackableMedicationFragment.newInstance(masterMedicine, buildMedicine(userMedicine));
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frag_container, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    void setupListeners() {
        super.setupListeners();
        // Opening reminders from the form checks validateInput, a different method from
        // validateInputs. It passes a record from buildMedicine rather than buildUserMedicine, so
        // no dosage list is needed here.
        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    UserMedicine userMedicine = AddTrackableMedicationFragment.this.buildMedicine(AddTrackableMedicationFragment.this.userMedicine);
                    openReminderScreen(userMedicine, reminderItems, false);
                }
            }
        });
    }

    @Override
    boolean hasFrequencyChanged() {
        // A null previousFrequency never equals the label, so the first save always regenerates.
        // Example: built as every-day with "2", then saved with "3", this gives true; saved again
        // with an unchanged non-every-day label, it gives false.
        return (!frequencyText.getText().toString().equalsIgnoreCase(previousFrequency)) ||
                (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_every_day)) &&
                        !timesPerDayText.getText().toString().equalsIgnoreCase(String.valueOf(previousTimesPerDay)));
    }
}
