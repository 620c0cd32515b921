/*
 * Collects the schedule for a medication that is not dose-tracked, builds its dose list and a
 * UserMedicine from the form fields inherited from NonTrackableMedicationFormBase, and passes them
 * to SaveMedicationTask. onCreateView reads the master and user medicine from the arguments that
 * newInstance stored, binds the views, then fills the form one of two ways: as an unlisted
 * medicine when the master id is null, otherwise as a listed one. It then restores the frequency.
 * saveMedicine rebuilds the dose list only when the frequency text or the daily count differs from
 * the values cached at the last build, so lastFrequency, lastTimesPerDay and dosages carry state
 * between saves. When there are doses but no reminders yet, a dialog offers the reminder screen
 * before saving.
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
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.DurationLookup;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyUnits;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.medication.lookup.RefillCodeMapper;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Form for a medication that is not dose-tracked. Choosing a type with dosage enabled swaps it for
 * AddTrackableMedicationFragment, carrying over the typed name and the chosen type.
 */
public class AddNonTrackableMedicationFragment extends
        NonTrackableMedicationFormBase implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Frequency text and times-per-day text as they were at the last dose build. Both start null,
     * so the first hasFrequencyChanged call returns true because equalsIgnoreCase(null) is false.
     */
    private String lastFrequency;
    private String lastTimesPerDay;
    /**
     * Dose list from the last build, reused by saveMedicine while hasFrequencyChanged stays false;
     * it starts empty.
     */
    private ArrayList<Dosage> dosages = new ArrayList<>();

    /**
     * The argument keys "master_medicine" and "userMedicine" must match the ones onCreateView
     * reads back.
     */
    public static AddNonTrackableMedicationFragment newInstance(MasterMedicine masterMedicine, UserMedicine userMedicine) {

        AddNonTrackableMedicationFragment fragment = new AddNonTrackableMedicationFragment();
        Bundle args = new Bundle();
        args.putParcelable("master_medicine", masterMedicine);
        args.putParcelable("userMedicine", userMedicine);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The UserMedicine is built before the dialog opens, so whichever button is pressed acts on
     * the same object.
     */
    private void confirmAndSave(final ArrayList<Dosage> dosages) {
        final UserMedicine userMedicine = buildUserMedicine(dosages);
        showSaveDialog(dosages, userMedicine);
    }

    private void showSaveDialog(final ArrayList<Dosage> dosages, final UserMedicine userMedicine) {

        // "No thanks" saves at once with whatever reminders are already set, and does not open the
        // reminder screen.
        DialogInterface.OnClickListener negativeDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                new SaveMedicationTask(getActivity(), dosages,
                        userMedicine, reminderItems, false, RefillCodeMapper.getInstance().getLabelForCode(refillCount),
                        masterMedicine).execute();
            }
        };
        // "OK" only opens the reminder screen; no save happens from this listener.
        DialogInterface.OnClickListener positiveDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                openReminderScreen(userMedicine, reminderItems, false);
            }
        };
        DialogHelper.showTwoButtonDialog(getActivity(),
                getString(R.string.reminder_popup_title), getString(R.string.reminder_popup_body),
                getString(R.string.no_thanks), negativeDialogListener,
                getString(R.string.ok), positiveDialogListener);
    }

    /**
     * Writes onto the fragment's own userMedicine object, not a copy. At least one dose is
     * required, because the start date comes from the first entry and the end date from the last
     * one.
     */
    private UserMedicine buildUserMedicine(ArrayList<Dosage> dosages) {

        final String duration = treatmentDurationText.getText().toString();

        final UserMedicine userMedicine = this.userMedicine;
        userMedicine.setFrequency(frequency);
        // The daily count is read from the text field only when the frequency label equals the
        // every-day string; any other frequency stores 1. For example, "Every day" with "3" stores
        // 3, while a weekly frequency stores 1. In the every-day case the field must hold an
        // integer.
        userMedicine.setNumberOfFrequencyPerDay(FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_every_day)) ? Integer.parseInt(timesPerDayText.getText().toString()) : 1);
        userMedicine.setType(MedicationType.getInstance().getByName(medicationTypeText.getText().toString()).getTypeCode());
        userMedicine.setCreatedDate(Calendar.getInstance().getTimeInMillis());
        userMedicine.setDoseAfterDays(frequencyToDays(FrequencyHelper.getInstance().getFrequencyLabel(frequency)));
        userMedicine.setDoseQuantity(1);
        userMedicine.setStartDate(dosages.get(0).getDosageDate());
        userMedicine.setEndDate(dosages.get(dosages.size() - 1).getDosageDate());
        userMedicine.setIsActive(1);
        userMedicine.setLastUpdatedDate(Calendar.getInstance().getTimeInMillis());
        // A master medicine with no id, which is the unlisted case, is stored with id "-1".
        userMedicine.setMedicineId(masterMedicine.getMedicineId() == null ? "-1" : masterMedicine.getMedicineId());

        // The on/off durations are stored as typed (not multiplied as in saveMedicine), and only
        // while the pause switch is on; otherwise the values already on the object stay.
        if (pauseSwitch.isChecked()) {
            userMedicine.setmOnDuration(Integer.parseInt(onDurationText.getText().toString()));
            userMedicine.setmOffDuration(Integer.parseInt(offDurationText.getText().toString()));
        }
        userMedicine.setTotalPills(DurationLookup.getInstance().getDurationDays(duration));

        userMedicine.setMedicineName(medicationNameInput.getText().toString().trim());
        userMedicine.setSecondStartDate(0L);
        return userMedicine;
    }

    private void bindUnlistedMedicine() {
        View view;
        int resource;
        if (masterMedicine.getMedicineType() != 0) {
            medicationTypeText.setText(MedicationType.getInstance().getById(masterMedicine.getMedicineType()).getLabel());
            view = rootView.findViewById(R.id.medication_img);
            resource = MedicationType.getInstance().getById(masterMedicine.getMedicineType()).getLargeIcon();
        } else {
            view = rootView.findViewById(R.id.medication_img);
            resource = R.drawable.non_pfizer_meds_icon;
        }
        view.setBackgroundResource(resource);

        if (masterMedicine != null) {
            medicationNameInput.setText(masterMedicine.getMedicineName());
        }

    }

    /**
     * Used for a listed medicine: it shows the name with the cursor at its end and the type label,
     * then disables both fields so they cannot be edited.
     */
    private void bindSavedMedicine() {

        rootView.findViewById(R.id.medication_img).setBackgroundResource(masterMedicine.getMedicationType().getLargeIcon());
        if (masterMedicine != null) {
            medicationNameInput.setText(masterMedicine.getMedicineName());
            if (!TextUtils.isEmpty(masterMedicine.getMedicineName())) {
                medicationNameInput.setSelection(masterMedicine.getMedicineName().length());
            }
        }
        medicationTypeText.setText(MedicationType.getInstance().getById(masterMedicine.getMedicineType()).getLabel());

        medicationTypeText.setEnabled(false);
        medicationNameInput.setEnabled(false);
        medicationNameInput.setBackground(null);
    }

    /**
     * A zero frequency or zero daily count counts as unset and leaves the form defaults. The
     * frequency field takes the value returned by updateFrequencyVisibility.
     */
    private void restoreFrequency() {
        if (userMedicine.getFrequency() != 0) {
            frequency = updateFrequencyVisibility(userMedicine.getFrequency());
            frequencyText.setText(FrequencyHelper.getInstance().getFrequencyLabel(userMedicine.getFrequency()));
        }
        if (userMedicine.getNumberOfFrequencyPerDay() != 0) {
            timesPerDay = userMedicine.getNumberOfFrequencyPerDay();
            timesPerDayText.setText(String.valueOf(userMedicine.getNumberOfFrequencyPerDay()));
        }
    }


    @Override
    int getLayoutId() {
        return R.layout.fragment_non_trackable_medication;

    }

    @Override
    void saveMedicine() {

        // Nothing is built or saved unless validateForm passes.
        if (validateForm()) {

            final String duration = treatmentDurationText.getText().toString();

            // Both periods stay -1 when the pause switch is off. When it is on, each typed
            // duration is multiplied by customDoseCount for a custom frequency, or by the
            // FrequencyUnits interval of the frequency text. For example, on 3 and off 2 with
            // customDoseCount 7 give 21 and 14.
            int onPeriod = -1;
            int offPeriod = -1;
            if (pauseSwitch.isChecked()) {
                if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_cutom))) {
                    onPeriod = Integer.parseInt(onDurationText.getText().toString()) * customDoseCount;
                    offPeriod = Integer.parseInt(offDurationText.getText().toString()) * customDoseCount;
                } else {
                    onPeriod = Integer.parseInt(onDurationText.getText().toString()) * FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString());
                    offPeriod = Integer.parseInt(offDurationText.getText().toString()) * FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString());
                }
            }

            // The cached texts are updated just before rebuilding, so an unchanged frequency on
            // the next save reuses this list.
            if (hasFrequencyChanged()) {
                lastFrequency = frequencyText.getText().toString();
                lastTimesPerDay = timesPerDayText.getText().toString();
                dosages = buildDosages(FrequencyHelper.getInstance().getFrequencyLabel(frequency), selectedWeekDay, biWeeklyStartDay, duration, masterMedicine.getMedicineId(), startDate, timesPerDay, customDoseCount, 0, onPeriod, offPeriod);
            }

            // The reminder prompt appears only when there are doses and no reminders yet.
            // Otherwise the save runs straight away with the current reminders.
            if (dosages.size() > 0 && reminderItems.isEmpty()) {
                confirmAndSave(dosages);
            } else {

                final UserMedicine userMedicine = buildUserMedicine(dosages);

                new SaveMedicationTask(getActivity(), dosages,
                        userMedicine, reminderItems, false, RefillCodeMapper.getInstance().getLabelForCode(refillCount),
                        masterMedicine).execute();
            }

        }

    }

    /**
     * For a type with dosage enabled, this copies the typed name and the type code onto
     * masterMedicine and replaces this fragment in frag_container with the trackable form. Any
     * other type only updates the type label and icon in place.
     */
    @Override
    protected void onMedicationTypeChanged(String itemName) {

        if (MedicationType.getInstance().getByName(itemName).isDosageEnabled()) {

            masterMedicine.setMedicineName(medicationNameInput.getText().toString());
            masterMedicine.setType(MedicationType.getInstance().getByName(itemName).getTypeCode());

            AddTrackableMedicationFragment fragment = AddTrackableMedicationFragment
                    .newInstance(masterMedicine, buildMedicine(userMedicine));
            if (fragment != null) {

                FragmentTransaction ft = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                ft.replace(R.id.frag_container, fragment);
                ft.commit();
            }

        } else {
            medicationTypeText.setText(itemName);
            rootView.findViewById(R.id.medication_img).setBackgroundResource(MedicationType.getInstance().getByName(itemName).getLargeIcon());
        }
    }

    @Override
    void setupListeners() {
        super.setupListeners();
        // The reminders row leads to the reminder screen after validateInput; the save button
        // calls saveMedicine.
        reminderLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (validateInput()) {
                        openReminderScreen(buildMedicine(userMedicine), reminderItems, false);
                    }
                    }
                }
        );
    }

    /**
     * True when the frequency text differs from the cached one, ignoring case. Also true when the
     * frequency is every day and the times-per-day text changed: cached "Every day"/"2" against
     * current "Every day"/"3" gives true.
     */
    @Override
    boolean hasFrequencyChanged() {
        return !frequencyText.getText().toString().equalsIgnoreCase(lastFrequency) ||
                (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_every_day)) &&
                        !timesPerDayText.getText().toString().equalsIgnoreCase(String.valueOf(lastTimesPerDay)));
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Keeps selectedWeekDay in step with the checked radio button; buildDosages reads it on
        // the next rebuild.
        selectedWeekDay = weekdayFromButtonId(checkedId, selectedWeekDay);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The super call comes first; bindViews and both bind methods work on the rootView it
        // provides.
        super.onCreateView(inflater, container, savedInstanceState);

        masterMedicine = getArguments().getParcelable("master_medicine");
        userMedicine = getArguments().getParcelable("userMedicine");
        bindViews();
        setupListeners();
        if (masterMedicine != null) {

            if (masterMedicine.getMedicineId() == null) {
                bindUnlistedMedicine();
            } else {
                bindSavedMedicine();
            }
        }
        // Runs on every path, so userMedicine must be present in the arguments even when
        // masterMedicine is not.
        restoreFrequency();
        return rootView;
    }
}
