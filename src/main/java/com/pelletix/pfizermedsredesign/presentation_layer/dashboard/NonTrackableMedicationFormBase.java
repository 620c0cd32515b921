/*
 * Abstract medication form for medicines scheduled as dosage lists. It binds the form's views,
 * routes choices from the option dialogs into fields and labels, validates input in a fixed order,
 * and turns the chosen frequency into dosages through DosageScheduler. Subclasses supply
 * saveMedicine and may override onMedicationTypeChanged. The fields written here (rootView,
 * userMedicine, frequency, startDate and the views) come from MedicationFormFragment. bindViews
 * must run before setupListeners, since the listeners use the views it assigns. userMedicine must
 * be set before bindViews, because its final step reads userMedicine.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.medication.lookup.DosageScheduler;
import com.pelletix.pfizermedsredesign.medication.lookup.DurationLookup;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;

import java.util.ArrayList;
import java.util.Date;

public abstract class NonTrackableMedicationFormBase extends MedicationFormFragment implements RadioGroup.OnCheckedChangeListener {




    /**
     * Seeds customDoseCount from the medicine's stored doseAfterDays; each plus or minus tap
     * changes it by one and refreshes its label.
     */
    private void setupDoseStepper() {
        customDoseCount = userMedicine.getDoseAfterDays();
        updateCustomDoseText();

        View plusDose = rootView.findViewById(R.id.plus_medications);
        plusDose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDoseCount++;
                updateCustomDoseText();
            }
        });

        View minusDose = rootView.findViewById(R.id.minus_medications);
        minusDose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDoseCount--;
                updateCustomDoseText();
            }
        });
    }

    /**
     * Builds dosages for one frequency. Each frequency passes only its own inputs to
     * DosageScheduler and zeros for the rest. dosesPerDay is passed only for every day,
     * doseAfterDays only for custom, and biWeeklyStartDay with biWeeklyNextDay only for bi-weekly.
     * Frequencies are matched to string resources ignoring case.
     */
    ArrayList<Dosage> buildDosages(String frequencyType, int biWeeklyNextDay, int biWeeklyStartDay, String duration, String medicineId, Date startDate, int dosesPerDay,  int doseAfterDays, int takenDosesCount, int onDuration, int offDuration)
    {
        DosageScheduler scheduler;

        if(frequencyType.equalsIgnoreCase(getString(R.string.frequency_every_other_day)))
        {
            // Every branch passes 0 as the third argument and converts the duration label to days
            // through DurationLookup before scheduling.
            scheduler = new DosageScheduler(frequencyType, DurationLookup.getInstance().getDurationDays(duration), 0, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);

        }
        else if(frequencyType.equalsIgnoreCase(getString(R.string.frequency_every_day))) {//everyday case
            scheduler = new DosageScheduler(frequencyType, DurationLookup.getInstance().getDurationDays(duration), 0, startDate, dosesPerDay, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);


        }
        else if(frequencyType.equalsIgnoreCase(getString(R.string.frequency_cutom))) {
            scheduler = new DosageScheduler(frequencyType, DurationLookup.getInstance().getDurationDays(duration), 0, startDate, 0, doseAfterDays, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);


        }
        else if(frequencyType.equalsIgnoreCase(getString(R.string.frequency_bi_weekly))) //two times a week
        {
            // Picking the same day twice, for example start day 3 and next day 3, shows an error
            // and returns an empty list rather than null.
            if(biWeeklyNextDay==biWeeklyStartDay){
                Toast.makeText(getActivity(), getString(R.string.error_bi_weekly), Toast.LENGTH_SHORT).show();
                return new ArrayList<Dosage>();
            }
            scheduler = new DosageScheduler(frequencyType, DurationLookup.getInstance().getDurationDays(duration), 0, startDate, 0, 0, biWeeklyStartDay, biWeeklyNextDay, medicineId, takenDosesCount, onDuration, offDuration);
        }
        else if(frequencyType.equalsIgnoreCase(getString(R.string.frequency_weekly)))
        {

            scheduler = new DosageScheduler(frequencyType, DurationLookup.getInstance().getDurationDays(duration), 0, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);

        }
        else if(frequencyType.equalsIgnoreCase(getString(R.string.frequency_monthly)))//monthlu case
        {

             scheduler = new DosageScheduler(frequencyType, DurationLookup.getInstance().getDurationDays(duration), 0, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);


        }
        else if(frequencyType.equalsIgnoreCase(getString(R.string.frequency_every_other_week)))
        {
            scheduler = new DosageScheduler(frequencyType, DurationLookup.getInstance().getDurationDays(duration), 0, startDate, 0, 0, 0, 0, medicineId, takenDosesCount, onDuration, offDuration);
        }
        else {
            // An unmatched frequency also yields an empty list, but with no error shown.
            return new ArrayList<Dosage>();
        }
        return scheduler.buildDosages();
    }

    /**
     * Request codes: 1 type, 2 times per day, 3 frequency, 4 treatment duration, 5 on duration, 6
     * off duration. Codes 1 and 3 return early; unknown codes are ignored.
     */
    @Override
    protected void onOptionSelected(int requestCode, String value) {

        TextView activeChoice = null;
        switch (requestCode) {
                case 1: // medication type
                    onMedicationTypeChanged(value);
                    return;
                case 3: // frequency
                    // Choosing a different frequency from the current one turns the pause switch
                    // off and clears both cycle lengths, so on and off durations set for the old
                    // frequency do not carry over.
                    if(!FrequencyHelper.getInstance().getFrequencyLabel(this.frequency).equalsIgnoreCase(value)) {
                        pauseSwitch.setChecked(false);
                        onDurationText.setText("");
                        offDurationText.setText("");
                    }
                    // frequency holds the code, not the display text.
                    frequency = updateFrequencyVisibility(FrequencyHelper.getInstance().getFrequencyCode(value));
                    frequencyText.setText(value);

                    // The bi-weekly day picker is revealed only once a start date exists.
                    if (FrequencyHelper.getInstance().getFrequencyLabel(this.frequency).equalsIgnoreCase(getString(R.string.frequency_bi_weekly)) && startDate!=null) {
                        View parentBiWeeklyMedications = rootView.findViewById(R.id.parent_bi_weekly_medications);
                        parentBiWeeklyMedications.setVisibility(View.VISIBLE);
                    }

                    // This only stays true when the same frequency was picked again; the pause
                    // section is then refreshed and both durations still cleared.
                    if (pauseSwitch.isChecked()) {
                        updatePauseBreakSection(true);
                        onDurationText.setText("");
                        offDurationText.setText("");
                    }
                    return;
                case 2: // times per day
                    // The value is parsed as a whole number, for example "2" gives timesPerDay 2,
                    // before the label is set.
                    timesPerDay = Integer.parseInt(value);
                    activeChoice = timesPerDayText;
                    break;
                case 4: // treatment duration
                    activeChoice = treatmentDurationText;
                    break;
                case 5: // on duration
                    activeChoice = onDurationText;
                    break;
                case 6: // off duration
                    activeChoice = offDurationText;
                    break;
                default:
                    return;
            }
            // Only codes 2, 4, 5 and 6 reach here, and each has assigned activeChoice, so it is
            // never null at this point.
            activeChoice.setText(value);
        }

    @Override
    abstract void saveMedicine();

    /**
     * Empty default hook for subclasses that react to a new medication type.
     */
    void onMedicationTypeChanged(String value){

    }

    @Override
    void setupListeners() {
        super.setupListeners();
        // Runs after the inherited listeners so it adds the duration picker alongside them.
        treatmentDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 4 routes the chosen value to treatmentDurationText in onOptionSelected.
                showOptionsDialog(4, R.array.duration_of_treatment);
            }
        });
    }

    /**
     * The bi-weekly RadioGroup reports checks to this fragment. setupDoseStepper is called last
     * because it needs rootView and userMedicine in place.
     */
    void bindViews() {
        RadioGroup biWeeklyCopy = (RadioGroup)rootView.findViewById(R.id.bi_wweely_parent);
        biWeeklyCopy.setOnCheckedChangeListener(this);
        pauseSwitch = (Switch) rootView.findViewById(R.id.switch_pause_break);
        sundayButton= (RadioButton) rootView.findViewById(R.id.bi_weekly_sunday);
        mondayButton = (RadioButton)rootView.findViewById(R.id.bi_weekly_monday);
        tuesdayButton = (RadioButton)rootView.findViewById(R.id.bi_weekly_tuesday);
        wednesdayButton = (RadioButton)rootView.findViewById(R.id.bi_weekly_wednesday);
        thursdayButton = (RadioButton)rootView.findViewById(R.id.bi_weekly_thursday);
        fridayButton = (RadioButton)rootView.findViewById(R.id.bi_weekly_friday);
        saturdayButton= (RadioButton) rootView.findViewById(R.id.bi_weekly_saturday);

        medicationTypeText = (TextView) rootView.findViewById(R.id.select_medication_type);
        treatmentDurationText = (TextView) rootView.findViewById(R.id.medication_dosage_list);
        frequencyText = (TextView) rootView.findViewById(R.id.select_medication_frequency);
        timesPerDayText = (TextView) rootView.findViewById(R.id.how_many_times_per_day);
        startDateView = (TextView) rootView.findViewById(R.id.select_day_to_start);
        medicationNameInput = (EditText) rootView.findViewById(R.id.medication_name);
        saveButton = (Button) rootView.findViewById(R.id.add_medications);

        onDurationText = (TextView) rootView.findViewById(R.id.txt_on_duration);
        offDurationText = (TextView) rootView.findViewById(R.id.txt_off_duration);
        reminderLayout = (LinearLayout) rootView.findViewById(R.id.parent_set_reminders);
        setupDoseStepper();
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown as a toast. A trimmed name
     * of "ab" fails before any other field is checked. Frequency checks compare the displayed
     * label text, not the code. For bi-weekly, a selectedWeekDay of -1 (nothing picked) or the
     * start day itself is rejected, the same rule buildDosages enforces. On and off durations are
     * required only while the pause switch is on.
     */
    boolean validateForm()
    {
        String failReason = null;

        if (medicationNameInput.getText().toString().trim().isEmpty()||
                medicationNameInput.getText().toString().trim().length()< 3)
            failReason = getString(R.string.enter_medicine_value_less_than_min);
        else if (medicationTypeText.getText().toString().isEmpty())
            failReason = getString(R.string.error_select_medication_type);
        else if(treatmentDurationText.getText().toString().isEmpty())
            failReason = getString(R.string.error_valid_medication_duration);
        else if(frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.select_frequency_hint)))
            failReason = getString(R.string.error_select_frequency);
        else if(frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_every_day))&&
                timesPerDayText.getText().toString().isEmpty())
            failReason = getString(R.string.error_select_every_day_frequency);
        else if(startDate==null)
            failReason = getString(R.string.error_select_start_end_date);
        else if(!frequencyText.getText().toString().isEmpty()&&frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_bi_weekly))
                && (selectedWeekDay==-1||selectedWeekDay==biWeeklyStartDay))
            failReason = getString(R.string.error_please_select_one_more_day);
        else if(isStartDateInvalid())
            failReason = getString(R.string.error_startdate);
        else if(pauseSwitch.isChecked()&&onDurationText.getText().toString().isEmpty())
            failReason = getString(R.string.error_on_duration);
        else if(pauseSwitch.isChecked()&&offDurationText.getText().toString().isEmpty())
            failReason = getString(R.string.error_off_duration);

        if (failReason != null) {
            showToast(failReason);
            return false;
        }
        return true;
    }
}
