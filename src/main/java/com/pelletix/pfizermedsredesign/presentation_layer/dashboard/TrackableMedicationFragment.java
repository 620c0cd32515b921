/*
 * Edits a saved trackable medication. onCreateView reads the user and master medicine from
 * arguments, fills the form from the stored medicine and wires listeners on top of the base form
 * class. On save, inputs are validated, pause durations are scaled, and a background check counts
 * the doses already taken. That count feeds createDosages, and the resulting list is saved either
 * directly with SaveMedicationTask or through a dialog that offers the reminder screen. Form state
 * such as frequency, timesPerDay and customDoseCount lives in fields shared with the base class.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyUnits;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.medication.lookup.RefillCodeMapper;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;

import java.util.ArrayList;
import java.util.Calendar;

public class TrackableMedicationFragment extends TrackableMedicationFormBase implements RadioGroup.OnCheckedChangeListener {

    /**
     * These bundle keys are the ones onCreateView reads back. readFormValues calls into
     * userMedicine without a null check, so a null medicine fails when the view is created.
     */
    public static TrackableMedicationFragment newInstance(MasterMedicine masterMedicine, UserMedicine userMedicine) {
        TrackableMedicationFragment fragment = new TrackableMedicationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("master_medicine", masterMedicine);
        bundle.putParcelable("userMedicine", userMedicine);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_trackable_medication;
    }

    /**
     * Nothing happens when validateInputs fails. Fields are parsed on the main thread before the
     * task starts, and the final locals are captured by the task's onPostExecute.
     */
    @Override
    void saveMedicine() {
        if (validateInputs()) {
            final int dosageAmount = Integer.parseInt(dosageInput.getText().toString());
            final int totalCount = Integer.parseInt(totalCountInput.getText().toString());
            final int onDuration;
            final int offDuration;
            // Pause durations are scaled before dosages are built. With a custom frequency they
            // are multiplied by customDoseCount (the dose-after-days value), so 2 on and 1 off
            // with customDoseCount 3 give 6 and 3.
            if (pauseSwitch.isChecked()) {
                if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_cutom))) {
                    onDuration = (Integer.parseInt(onDurationText.getText().toString()) * customDoseCount);
                    offDuration = Integer.parseInt(offDurationText.getText().toString()) * customDoseCount;
                } else {
                    // For a non-custom frequency the multiplier is FrequencyUnits' interval for
                    // the displayed frequency label. An interval of 7 with 2 on and 1 off gives 14
                    // and 7.
                    onDuration = (Integer.parseInt(onDurationText.getText().toString()) * FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString()));
                    offDuration = Integer.parseInt(offDurationText.getText().toString()) * FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString());
                }
            } else {
                // Without a pause, -1 is passed to createDosages for both durations.
                onDuration = -1;
                offDuration = -1;
            }
            new AsyncTask<Void, Void, Integer>() {

                // Runs off the main thread. It returns -1 when the start date is today and at
                // least timesPerDay doses are already taken; otherwise it returns the taken count,
                // or 0 when the DAO returns null. Example: with timesPerDay 2 and 2 taken, a start
                // of today gives -1 and a start of tomorrow gives 2.
                @Override
                protected Integer doInBackground(Void... params) {
                    ArrayList<Dosage> takenDosages = DosageDao.getTakenDosagesForMedicine(userMedicine.getUserMedicineId());
                    if (DateUtils.isToday(startDate.getTime()) && takenDosages != null && takenDosages.size() >= timesPerDay) {
                        return -1;
                    }
                    return takenDosages == null ? 0 : takenDosages.size();
                }

                @Override
                protected void onPostExecute(Integer takenDosagesCount) {
                    super.onPostExecute(takenDosagesCount);
                    // -1 blocks saving and shows the start-date error. Any other value goes to
                    // createDosages as the number of doses already taken.
                    if (takenDosagesCount != -1) {
                        ArrayList<Dosage> dosages = createDosages(FrequencyHelper.getInstance().getFrequencyLabel(frequency), dosageAmount, totalCount, startDate,
                                timesPerDay, userMedicine.getMedicineId(), customDoseCount,
                                selectedWeekDay, biWeeklyStartDay, takenDosagesCount, onDuration, offDuration);

                        // The save-options path runs when no reminders exist yet or the frequency
                        // changed. Otherwise the existing reminders are saved directly. A null or
                        // empty list saves nothing.
                        if (dosages != null && dosages.size() > 0 && (reminderItems.isEmpty() || hasFrequencyChanged())) {
                            saveDosages(dosages);
                        } else if(dosages != null && dosages.size() > 0){
                            // Saves directly with the current reminder items. The list is
                            // non-empty here, so buildUserMedicine can read its first and last
                            // entries.
                            new SaveMedicationTask(getActivity(), dosages, buildUserMedicine(dosages), reminderItems, true, RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
                        }
                    } else {
                        showToast(getString(R.string.error_select_start_date));
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds the medicine once so that both dialog buttons share the same instance.
     */
    private void saveDosages(final ArrayList<Dosage> dosages) {
        final UserMedicine newMedicine = buildUserMedicine(dosages);
        showSaveOptions(dosages, newMedicine);
    }

    /**
     * When the frequency changed, a dialog asks first. The no-thanks button saves with the current
     * reminder items, while the ok button opens the reminder screen with the new medicine instead
     * of saving here. saveDosages reaches the else branch only when no reminders exist, and that
     * branch saves at once.
     */
    private void showSaveOptions(final ArrayList<Dosage> dosages, final UserMedicine newMedicine) {
        if (hasFrequencyChanged()) {
            DialogHelper.showTwoButtonDialog(getActivity(), getString(R.string.reminder_popup_title),
                    getString(R.string.reminder_popup_body), getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new SaveMedicationTask(getActivity(), dosages, newMedicine, reminderItems, true, RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
                        }
                    }, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openReminderScreen(newMedicine, reminderItems, true);
                        }
                    });
        } else {
            new SaveMedicationTask(getActivity(), dosages, newMedicine, reminderItems, true, RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
        }
    }

    /**
     * The start and end dates are the first and last dosage dates, so the list needs at least one
     * entry. Ids, type, created date, second start date and refill count come from the stored
     * userMedicine; the rest come from the form.
     */
    private UserMedicine buildUserMedicine(ArrayList<Dosage> dosages) {
        UserMedicine newMedicine = new UserMedicine();
        newMedicine.setFrequency(frequency);
        // Times per day is read from the field only for the every-day frequency; other frequencies
        // store 1.
        newMedicine.setNumberOfFrequencyPerDay(FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_every_day))
                ? Integer.parseInt(timesPerDayText.getText().toString()) : 1);
        newMedicine.setType(userMedicine.getType());
        newMedicine.setDoseAfterDays(frequencyToDays(FrequencyHelper.getInstance().getFrequencyLabel(frequency)));
        newMedicine.setDoseQuantity(Integer.parseInt(dosageInput.getText().toString()));
        newMedicine.setStartDate(dosages.get(0).getDosageDate());
        newMedicine.setEndDate(dosages.get(dosages.size() - 1).getDosageDate());
        newMedicine.setIsActive(1);
        newMedicine.setLastUpdatedDate(Calendar.getInstance().getTimeInMillis());
        newMedicine.setTotalPills(Integer.parseInt(totalCountInput.getText().toString()));
        newMedicine.setMedicineName(medicationNameInput.getText().toString());
        newMedicine.setSecondStartDate(userMedicine.getSecondStartDate());
        newMedicine.setMedicineId(userMedicine.getMedicineId());
        newMedicine.setUserMedicineId(userMedicine.getUserMedicineId());
        newMedicine.setCreatedDate(userMedicine.getCreatedDate());
        newMedicine.setRefillCount(userMedicine.getRefillCount());
        // Pause durations are stored as entered, unlike the scaled values passed to createDosages.
        // Without a pause they are left unset.
        if (pauseSwitch.isChecked()) {
            newMedicine.setmOnDuration(Integer.parseInt(onDurationText.getText().toString()));
            newMedicine.setmOffDuration(Integer.parseInt(offDurationText.getText().toString()));
        }
        return newMedicine;
    }

    /**
     * Adds a reminder-layout click on top of the base listeners. It opens the reminder screen only
     * when validateInput passes, using a medicine from the base class's buildMedicine rather than
     * buildUserMedicine.
     */
    @Override
    void setupListeners() {
        super.setupListeners();
        reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    UserMedicine newMedicine = buildMedicine(userMedicine);
                    openReminderScreen(newMedicine, reminderItems, true);
                }
            }
        });
    }

    @Override
    void bindViews() {
        super.bindViews();
        ((Button) rootView.findViewById(R.id.add_medications)).setText(getString(R.string.save_medication));
    }

    /**
     * The medicine arguments must be read before the populate methods use them.
     * populateMedicineDetails ends with readFormValues, so timesPerDay and customDoseCount are set
     * before the listeners and reminders are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        userMedicine = getArguments().getParcelable("userMedicine");
        masterMedicine = getArguments().getParcelable("master_medicine");
        bindViews();
        populateHints();
        populateMedicineDetails();
        setupListeners();
        loadReminders();
        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the weekday for the checked button, passing the current value as the fallback.
        selectedWeekDay = weekdayFromButtonId(checkedId, selectedWeekDay);
    }

    /**
     * Fills the form only for a stored medicine with a non-zero frequency; readFormValues runs
     * either way.
     */
    private void populateMedicineDetails() {
        if (userMedicine != null && userMedicine.getFrequency() != 0) {
            rootView.findViewById(R.id.medication_img).setBackgroundResource(MedicationType.getInstance().getById(userMedicine.getType()).getLargeIcon());
            frequency = updateFrequencyVisibility(userMedicine.getFrequency());
            frequencyText.setText(FrequencyHelper.getInstance().getFrequencyLabel(userMedicine.getFrequency()));
            medicationTypeText.setText(MedicationType.getInstance().getById(userMedicine.getType()).getLabel());
            dosageInput.setText(String.valueOf(userMedicine.getDoseQuantity()));
            // The remaining count is total pills minus the pills recorded as taken for this
            // medicine. Example: 30 total with 8 taken shows 22.
            totalCountInput.setText(String.valueOf(userMedicine.getTotalPills() - DosageDao.getTotalPillsTaken(userMedicine.getUserMedicineId())));
            if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_every_day))) {
                timesPerDayText.setText(String.valueOf(userMedicine.getNumberOfFrequencyPerDay()));
            }
            medicationNameInput.setText(userMedicine.getMedicineName());
            // Name and type cannot be edited, and the null key listener also blocks typing into
            // the name.
            medicationNameInput.setEnabled(false);
            medicationTypeText.setEnabled(false);
            medicationNameInput.setKeyListener(null);
            TextView textDoseEvery = (TextView) rootView.findViewById(R.id.take_dose_every_text);
            // The displayed dose interval never drops below 3: a stored 1 or 2 shows 3, and 5
            // shows 5. This local name shadows the frequency field only inside this block.
            String frequency = getString(R.string.custom_medications_font, userMedicine.getDoseAfterDays() < 3 ? 3 : userMedicine.getDoseAfterDays());
            // The Html.fromHtml overload with a mode flag exists only from API 24, so older
            // versions use the single-argument form.
            textDoseEvery.setText(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    ? Html.fromHtml(String.format("%s%s%s", getString(R.string.text_dose_ever_text), frequency, getString(R.string.days)), Html.FROM_HTML_MODE_LEGACY) :
                    Html.fromHtml(String.format("%s%s%s", getString(R.string.text_dose_ever_text), frequency, getString(R.string.days))));
            // A non-zero stored on duration means a pause was set. The switch and both fields are
            // then restored from the stored, unscaled values.
            if (userMedicine.getmOnDuration() != 0) {
                pauseSwitch.setChecked(true);
                onDurationText.setText(String.valueOf(userMedicine.getmOnDuration()));
                offDurationText.setText(String.valueOf(userMedicine.getmOffDuration()));
                updatePauseBreakSection(true);
            }
        }
        readFormValues();
    }

    /**
     * Hints and labels come from the medication type looked up by the stored type id. The name is
     * set here and again in populateMedicineDetails.
     */
    private void populateHints() {
        if (userMedicine != null) {
            dosageInput.setHint(MedicationType.getInstance().getById(userMedicine.getType()).getDosageHint());
            totalCountInput.setHint(MedicationType.getInstance().getById(userMedicine.getType()).getTypeHint());
            medicationNameInput.setText(userMedicine.getMedicineName());
            medicationNameInput.setBackground(null);
            medicationTypeText.setText(MedicationType.getInstance().getById(userMedicine.getType()).getLabel());
        }
    }

    /**
     * timesPerDay keeps its previous value when the field is empty. customDoseCount becomes the
     * multiplier for custom pause durations.
     */
    private void readFormValues() {
        if (!timesPerDayText.getText().toString().isEmpty()) {
            timesPerDay = Integer.parseInt(timesPerDayText.getText().toString());
        }
        customDoseCount = userMedicine.getDoseAfterDays();
    }
}
