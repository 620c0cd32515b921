/*
 * Shared base for medication forms whose doses are scheduled. It binds the form's views, validates
 * the typed values, and turns them into a dosage list through DosageScheduler. It also applies the
 * choices returned from option pickers, keyed by request code. Subclasses call bindViews and then
 * addTextWatchers, and call validateInputs before createDosages; onMedicationTypeChanged is an
 * empty hook for them to override. The custom dose counter, bi-weekly day selection and pause
 * settings live in inherited fields shared with the subclass.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.medication.lookup.DosageScheduler;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself in bindViews as the listener of the bi-weekly radio group; the subclass
 * supplies onCheckedChanged.
 */
public abstract class TrackableMedicationFormBase extends MedicationFormFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Dose per intake and total pill count, both typed as integer text and parsed by
     * validateInputs and by the subclass's save.
     */
    EditText dosageInput;
    EditText totalCountInput;

    /**
     * Resets customDoseCount to 3 each time it runs, which happens on every bindViews call. The
     * plus and minus buttons change the count by one with no bound here, and each change refreshes
     * the shown value through updateCustomDoseText.
     */
    private void setupCounterButtons() {
        customDoseCount = 3;
        updateCustomDoseText();

        rootView.findViewById(R.id.plus_medications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDoseCount++;
                updateCustomDoseText();
            }
        });
        rootView.findViewById(R.id.minus_medications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDoseCount--;
                updateCustomDoseText();
            }
        });
    }

    /**
     * The frequency label decides which DosageScheduler arguments carry meaning: every-day passes
     * everyDayTimesCount, custom passes numberOfDays, and bi-weekly passes the start and next day.
     * Every-other-day, weekly, monthly and every-other-week pass zeros for all three. An
     * unrecognised label returns an empty list.
     */
    ArrayList<Dosage> createDosages(String frequencyType,
                                    int dosageCount,
                                    int totalMedications,
                                    Date startDate,
                                    int everyDayTimesCount,
                                    String medicineId,
                                    int numberOfDays,
                                    int biWeeklyNextDay,
                                    int biWeeklyStartDay,
                                    int takenDosesCount,
                                    int onDuration,
                                    int offDuration) {
        ArrayList<Dosage> dosages = new ArrayList<>();

        DosageScheduler scheduler;
        if (frequencyType.equalsIgnoreCase(getString(R.string.frequency_every_other_day))) {
            scheduler = new DosageScheduler(frequencyType, dosageCount, totalMedications, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);
        } else if (frequencyType.equalsIgnoreCase(getString(R.string.frequency_every_day))) {
            scheduler = new DosageScheduler(frequencyType, dosageCount, totalMedications, startDate, everyDayTimesCount, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);
        } else if (frequencyType.equalsIgnoreCase(getString(R.string.frequency_cutom))) {
            scheduler = new DosageScheduler(frequencyType, dosageCount, totalMedications, startDate, 0, numberOfDays, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);
        } else if (frequencyType.equalsIgnoreCase(getString(R.string.frequency_bi_weekly))) {

            if (biWeeklyNextDay == biWeeklyStartDay) { // weekly recurring day is same as the start day.
                showToast(getString(R.string.error_bi_weekly));
                // Returns the empty list without building a scheduler.
                return dosages;
            }

            // The scheduler takes the start day before the next day, which is the reverse of this
            // method's parameter order.
            scheduler = new DosageScheduler(frequencyType, dosageCount, totalMedications, startDate, 0, 0, biWeeklyStartDay, biWeeklyNextDay, medicineId, takenDosesCount, onDuration, offDuration);
        } else if (frequencyType.equalsIgnoreCase(getString(R.string.frequency_weekly))) {
            scheduler = new DosageScheduler(frequencyType, dosageCount, totalMedications, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);
        } else if (frequencyType.equalsIgnoreCase(getString(R.string.frequency_monthly))) {
            scheduler = new DosageScheduler(frequencyType, dosageCount, totalMedications, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);
        } else if (frequencyType.equalsIgnoreCase(getString(R.string.frequency_every_other_week))) {
            scheduler = new DosageScheduler(frequencyType, dosageCount, totalMedications, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);
        } else {
            return dosages;
        }

        dosages = scheduler.getDosages();
        return dosages;
    }

    @Override
    protected void onOptionSelected(int requestCode, String value) {
        // Codes other than 1, 2, 3, 5 and 6 fall through and change nothing.
        switch (requestCode) {
            case 3: // frequency
                // Picking a frequency different from the current one turns the pause off and
                // clears both durations; picking the same one keeps the switch as it is.
                if (!FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(value)) {
                    pauseSwitch.setChecked(false);
                    offDurationText.setText("");
                    onDurationText.setText("");
                }

                // frequency must be updated before the bi-weekly check below, which reads its
                // label.
                frequency = updateFrequencyVisibility(FrequencyHelper.getInstance().getFrequencyCode(value));
                frequencyText.setText(value);
                // The bi-weekly day picker is shown only once a start date exists; it is not
                // hidden here for other frequencies.
                if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_bi_weekly)) && startDate != null) {
                    rootView.findViewById(R.id.parent_bi_weekly_medications).setVisibility(View.VISIBLE);
                }
                // Reached with the switch still on only when the same frequency was picked again;
                // the pause section is refreshed and both durations are cleared anyway.
                if (pauseSwitch.isChecked()) {
                    updatePauseBreakSection(true);
                    onDurationText.setText("");
                    offDurationText.setText("");
                }
                break;
            case 5: // on duration
                onDurationText.setText(value);
                break;
            case 6: // off duration
                offDurationText.setText(value);
                break;
            case 2: // times per day
                // The picked value must be an integer string, or parseInt throws.
                timesPerDay = Integer.parseInt(value);
                timesPerDayText.setText(value);
                break;
            case 1: // medication type
                onMedicationTypeChanged(value);

                break;
        }
    }

    /**
     * Empty by default; subclasses override it to react to request code 1.
     */
    void onMedicationTypeChanged(String value) {

    }

    /**
     * Needs rootView to be inflated. It ends by setting up the counter buttons, so customDoseCount
     * is reset to 3 here.
     */
    void bindViews() {

        RadioGroup radiGroup = ((RadioGroup) rootView.findViewById(R.id.bi_wweely_parent));
        radiGroup.setOnCheckedChangeListener(this);
        pauseSwitch = ((Switch) rootView.findViewById(R.id.switch_pause_break));
        sundayButton = ((RadioButton) rootView.findViewById(R.id.bi_weekly_sunday));
        mondayButton = ((RadioButton) rootView.findViewById(R.id.bi_weekly_monday));
        tuesdayButton = ((RadioButton) rootView.findViewById(R.id.bi_weekly_tuesday));
        wednesdayButton = ((RadioButton) rootView.findViewById(R.id.bi_weekly_wednesday));
        thursdayButton = ((RadioButton) rootView.findViewById(R.id.bi_weekly_thursday));
        fridayButton = ((RadioButton) rootView.findViewById(R.id.bi_weekly_friday));
        saturdayButton = ((RadioButton) rootView.findViewById(R.id.bi_weekly_saturday));
        dosageInput = (EditText) rootView.findViewById(R.id.medication_dosage);
        totalCountInput = (EditText) rootView.findViewById(R.id.total_medication_count);
        medicationTypeText = (TextView) rootView.findViewById(R.id.select_medication_type);
        frequencyText = (TextView) rootView.findViewById(R.id.select_medication_frequency);
        timesPerDayText = (TextView) rootView.findViewById(R.id.how_many_times_per_day);
        startDateView = (TextView) rootView.findViewById(R.id.select_day_to_start);
        medicationNameInput = (EditText) rootView.findViewById(R.id.medication_name);
        onDurationText = (TextView) rootView.findViewById(R.id.txt_on_duration);
        offDurationText = (TextView) rootView.findViewById(R.id.txt_off_duration);
        saveButton = (Button) rootView.findViewById(R.id.add_medications);
        reminderLayout = (LinearLayout) rootView.findViewById(R.id.parent_set_reminders);
        setupCounterButtons();
    }

    /**
     * Both count fields are cleared whenever they change while no medication type is chosen.
     */
    void addTextWatchers() {
        dosageInput.addTextChangedListener(new ResetOnChangeWatcher(dosageInput));
        totalCountInput.addTextChangedListener(new ResetOnChangeWatcher(totalCountInput));
    }

    private class ResetOnChangeWatcher implements TextWatcher {

        private final EditText editText;

        ResetOnChangeWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removing the watcher before setText("") keeps that change from calling
            // afterTextChanged again and recursing; the watcher is added back afterwards.
            if (isMedicationTypeEmpty()) {
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.addTextChangedListener(this);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast. Each isEmpty
     * test comes before parseInt, so empty text never reaches parseInt.
     */
    boolean validateInputs() {

        // The trimmed name must be at least 3 characters, e.g. " ab " trims to "ab" and fails.
        if (medicationNameInput.getText().toString().trim().isEmpty() || medicationNameInput.getText().toString().trim().length() < 3) {

            showToast(getString(R.string.enter_medicine_value_less_than_min));
            return false;
        } else if (medicationTypeText.getText().toString().isEmpty()) {

            showToast(getString(R.string.error_select_medication_type));
            return false;
        } else if (dosageInput.getText().toString().isEmpty() || Integer.parseInt(dosageInput.getText().toString()) <= 0
                || Integer.parseInt(dosageInput.getText().toString()) > 99) {

            // Reached when the dosage is empty, 0 or less, or above 99; accepted values run from 1
            // to 99.
            showToast(getString(R.string.error_valid_medication_dosages));
            return false;
        } else if (totalCountInput.getText().toString().isEmpty()
                || Integer.parseInt(totalCountInput.getText().toString()) <= 0
                || Integer.parseInt(totalCountInput.getText().toString()) > 500
                || (Integer.parseInt(totalCountInput.getText().toString()) < Integer.parseInt(dosageInput.getText().toString()))) {

            // Reached when the total is empty, outside 1 to 500, or below the dosage; e.g. dosage
            // 2 with total 1 fails, and total 501 fails even with dosage 1.
            showToast(getString(R.string.error_medication_count));
            return false;
        } else if (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.select_frequency_hint))) {

            // Frequency text still showing the hint means no frequency was picked.
            showToast(getString(R.string.error_select_frequency));
            return false;
        } else if (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_every_day)) && timesPerDayText.getText().toString().isEmpty()) {

            showToast(getString(R.string.error_select_every_day_frequency));
            return false;
        } else if (startDate == null) {

            showToast(getString(R.string.error_select_start_end_date));
            return false;
        } else if (!frequencyText.getText().toString().isEmpty()
                && frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_bi_weekly))
                && (selectedWeekDay == -1 || selectedWeekDay == biWeeklyStartDay)) {

            // Bi-weekly needs a second day: -1 means none was picked, and the start day itself is
            // not accepted as the second day.
            showToast(getString(R.string.error_please_select_one_more_day));
            return false;
        } else if (isStartDateInvalid()) {

            showToast(getString(R.string.error_startdate));
            return false;
        } else if (pauseSwitch.isChecked() && onDurationText.getText().toString().isEmpty()) {

            // Both durations are required only while the pause switch is on.
            showToast(getString(R.string.error_on_duration));
            return false;
        } else if (pauseSwitch.isChecked() && offDurationText.getText().toString().isEmpty()) {

            showToast(getString(R.string.error_off_duration));
            return false;
        }

        return true;
    }

}
