package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.Reminder;
import com.pelletix.pfizermedsredesign.data_model.ReminderListItem;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.ReminderDao;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyUnits;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.medication.lookup.RefillCodeMapper;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ReminderActivity;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains code for adding and editing medicine details.
 */
public abstract class MedicationFormFragment extends android.support.v4.app.Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Base form for adding and editing a medicine. Subclasses supply the layout and the save step.
     * Every view field here must be bound before setupListeners runs, because the listeners use
     * them without null checks.
     */
    UserMedicine userMedicine;
    MasterMedicine masterMedicine;
    TextView startDateView;
    TextView treatmentDurationText;
    TextView frequencyText;
    TextView medicationTypeText;
    EditText medicationNameInput;
    Button saveButton;
    /**
     * Doses per day. It only matters for the every-day frequency: buildMedicine resets it to 0 for
     * any other frequency.
     */
    int timesPerDay = 0;
    /**
     * Null until a date is picked. isStartDateInvalid treats null as invalid.
     */
    Date startDate = null;


    /**
     * A frequency code. Behaviour is always decided by comparing FrequencyHelper's label for this
     * code against string resources, never the code itself.
     */
    int frequency = 0;
    int selectedWeekDay = -1;
    LinearLayout reminderLayout;
    Switch pauseSwitch;
    TextView timesPerDayText;
    TextView offDurationText;
    TextView onDurationText;
    RadioButton mondayButton;
    RadioButton tuesdayButton;
    RadioButton wednesdayButton;
    RadioButton thursdayButton;
    RadioButton fridayButton;
    RadioButton saturdayButton;
    RadioButton sundayButton;
    /* Monday is selected by default */
    int biWeeklyStartDay = Calendar.MONDAY;
    /**
     * Refill code from RefillCodeMapper. loadReminders sets it from the stored medicine and
     * onActivityResult overwrites it with the reminder screen's choice.
     */
    int refillCount = 0;
    /**
     * loadReminders appends to this on a background thread. onActivityResult replaces the whole
     * list.
     */
    ArrayList<ReminderListItem> reminderItems = new ArrayList<>();
    /* 3 days is selected by default */
    int customDoseCount = 3;
    // Weekday of the selected start date
    private int startDateWeekday = 0;
    /**
     * Set in onCreateView. Every findViewById in this class goes through it, so none of them work
     * before the layout is inflated.
     */
    View rootView;

    /**
     * Date set listener for changing date in date picker.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Runs after the user picks a start date. updateFrequencyVisibility leaves the bi-weekly
        // row untouched, so this is where that row is shown for the bi-weekly frequency. The new
        // date's weekday then becomes the locked bi-weekly day.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_bi_weekly))) {
                rootView.findViewById(R.id.parent_bi_weekly_medications).setVisibility(View.VISIBLE);
            }
            // Also writes the formatted date into startDateView.
            Calendar calendar = updateStartDate(view, startDateView);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            startDate = calendar.getTime();
            // Order matters: startDateWeekday still holds the previous date's weekday here.
            // applyWeekdaySelection needs it to unlock the old button before the new one is
            // locked.
            WeekdaySelection selection = applyWeekdaySelection(weekday, startDateWeekday, biWeeklyStartDay, sundayButton, mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton);
            biWeeklyStartDay = selection.selectedDay;
            startDateWeekday = selection.weekday;
        }
    };

    /**
     * Gets layout id.
     *
     * @return layout id.
     */
    abstract int getLayoutId();

    /**
     * Updates the visibility of calender req field on basis of what frequency user is selecting.
     *
     * @param selection Freuency selected by user.
     * @return the given selection.
     */
    int updateFrequencyVisibility(int selection) {
        // Labels from FrequencyHelper must match these resources, ignoring case. A label that
        // matches no branch leaves all three rows as they were.
        if (FrequencyHelper.getInstance().getFrequencyLabel(selection).equalsIgnoreCase(getString(R.string.frequency_every_other_day))) {
            rootView.findViewById(R.id.parent_how_many_times_per_day).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_bi_weekly_medications).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_custom_mdeication).setVisibility(View.GONE);
        } else if (FrequencyHelper.getInstance().getFrequencyLabel(selection).equalsIgnoreCase(getString(R.string.frequency_every_day))) {
            rootView.findViewById(R.id.parent_how_many_times_per_day).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.parent_bi_weekly_medications).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_custom_mdeication).setVisibility(View.GONE);
        } else if (FrequencyHelper.getInstance().getFrequencyLabel(selection).equalsIgnoreCase(getString(R.string.frequency_cutom))) {
            rootView.findViewById(R.id.parent_how_many_times_per_day).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_bi_weekly_medications).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_custom_mdeication).setVisibility(View.VISIBLE);
        } else if (FrequencyHelper.getInstance().getFrequencyLabel(selection).equalsIgnoreCase(getString(R.string.frequency_bi_weekly))) {
            // The bi-weekly branch does not touch the bi-weekly row. It keeps whatever visibility
            // it had until onDateSet shows it.
            rootView.findViewById(R.id.parent_how_many_times_per_day).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_custom_mdeication).setVisibility(View.GONE);
        } else if (FrequencyHelper.getInstance().getFrequencyLabel(selection).equalsIgnoreCase(getString(R.string.frequency_weekly)) ||
                FrequencyHelper.getInstance().getFrequencyLabel(selection).equalsIgnoreCase(getString(R.string.frequency_monthly)) ||
                FrequencyHelper.getInstance().getFrequencyLabel(selection).equalsIgnoreCase(getString(R.string.frequency_every_other_week))) {
            rootView.findViewById(R.id.parent_how_many_times_per_day).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_bi_weekly_medications).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_custom_mdeication).setVisibility(View.GONE);
        }

        return selection;
    }

    /**
     * Updates start date of the particular medication.
     *
     * @param datePicker  Date picker.
     * @param startDateView Start date text view.
     */
    private Calendar updateStartDate(DatePicker datePicker, TextView startDateView) {
        // DatePicker months are zero-based, as in Calendar.MONTH (January is 0), and are passed on
        // unchanged.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        // Use temporary Date
        Calendar tcal = DateTimeUtils.createCalendar(year, month, day);
        startDateView.setText(DateTimeUtils.formatDate(tcal.getTimeInMillis(), 108));
        return tcal;
    }

    /**
     * Result of applyWeekdaySelection. weekday is the start date's Calendar.DAY_OF_WEEK and
     * selectedDay is the bi-weekly day to keep. The caller copies both back into startDateWeekday
     * and biWeeklyStartDay.
     */
    private static class WeekdaySelection {
        final int weekday;
        final int selectedDay;

        WeekdaySelection(int weekday, int selectedDay) {
            this.weekday = weekday;
            this.selectedDay = selectedDay;
        }
    }

    /**
     * Unlocks the previous weekday's button, then highlights and disables the button for the new
     * weekday, so the start date's own day cannot be tapped. weekday runs from 1 (Sunday) to 7
     * (Saturday). Any other value still resets the old button, but it locks nothing and returns
     * selectedDay unchanged.
     */
    private WeekdaySelection applyWeekdaySelection(int weekday, int previousSelectedWeekday, int selectedDay, RadioButton sundayButton, RadioButton mondayButton, RadioButton tuesdayButton, RadioButton wednesdayButton, RadioButton thursdayButton, RadioButton fridayButton, RadioButton saturdayButton) {
        // The reset must come first. If the new weekday equals the previous one, the same button
        // is unlocked and then locked again, not left enabled.
        resetWeekdayButtons(previousSelectedWeekday, sundayButton, mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton);

        int updatedSelectedDay = selectedDay;
        switch (weekday) {
            case Calendar.SUNDAY:
                updatedSelectedDay = Calendar.SUNDAY;
                sundayButton.setBackgroundResource(R.drawable.bi_weekly_green_btn);
                sundayButton.setEnabled(false);
                break;
            case Calendar.MONDAY:
                updatedSelectedDay = Calendar.MONDAY;
                mondayButton.setBackgroundResource(R.drawable.bi_weekly_green_btn);
                mondayButton.setEnabled(false);
                break;
            case Calendar.TUESDAY:
                updatedSelectedDay = Calendar.TUESDAY;
                tuesdayButton.setBackgroundResource(R.drawable.bi_weekly_green_btn);
                tuesdayButton.setEnabled(false);
                break;
            case Calendar.WEDNESDAY:
                updatedSelectedDay = Calendar.WEDNESDAY;
                wednesdayButton.setBackgroundResource(R.drawable.bi_weekly_green_btn);
                wednesdayButton.setEnabled(false);
                break;
            case Calendar.THURSDAY:
                updatedSelectedDay = Calendar.THURSDAY;
                thursdayButton.setBackgroundResource(R.drawable.bi_weekly_green_btn);
                thursdayButton.setEnabled(false);
                break;
            case Calendar.FRIDAY:
                updatedSelectedDay = Calendar.FRIDAY;
                fridayButton.setBackgroundResource(R.drawable.bi_weekly_green_btn);
                fridayButton.setEnabled(false);
                break;
            case Calendar.SATURDAY:
                updatedSelectedDay = Calendar.SATURDAY;
                saturdayButton.setBackgroundResource(R.drawable.bi_weekly_green_btn);
                saturdayButton.setEnabled(false);
                break;
        }

        return new WeekdaySelection(weekday, updatedSelectedDay);
    }

    /**
     * Resets the UI of the previously selected day of the week.
     *
     * @param weekDay          Week Day.
     * @param sundayButton     Sunday button.
     * @param mondayButton     Monday button.
     * @param tuesdayButton    Tuesday button.
     * @param wednesdayButton  Wednesday button.
     * @param thursdayButton   Thursday button.
     * @param fridayButton     Friday button.
     * @param satuardayButton  Saturday button.
     */
    private void resetWeekdayButtons(int weekDay, RadioButton sundayButton, RadioButton mondayButton, RadioButton tuesdayButton, RadioButton wednesdayButton, RadioButton thursdayButton, RadioButton fridayButton, RadioButton satuardayButton) {
        // A weekDay of 0, the initial startDateWeekday, matches no case, so nothing is reset on the
        // first date pick.
        switch (weekDay) {
            case Calendar.SUNDAY:
                sundayButton.setEnabled(true);
                sundayButton.setBackgroundResource(R.drawable.selector_radio);
                break;
            case Calendar.MONDAY:
                mondayButton.setEnabled(true);
                mondayButton.setBackgroundResource(R.drawable.selector_radio);
                break;
            case Calendar.TUESDAY:
                tuesdayButton.setEnabled(true);
                tuesdayButton.setBackgroundResource(R.drawable.selector_radio);
                break;
            case Calendar.WEDNESDAY:
                wednesdayButton.setEnabled(true);
                wednesdayButton.setBackgroundResource(R.drawable.selector_radio);
                break;
            case Calendar.THURSDAY:
                thursdayButton.setEnabled(true);
                thursdayButton.setBackgroundResource(R.drawable.selector_radio);
                break;
            case Calendar.FRIDAY:
                fridayButton.setEnabled(true);
                fridayButton.setBackgroundResource(R.drawable.selector_radio);
                break;
            case Calendar.SATURDAY:
                satuardayButton.setEnabled(true);
                satuardayButton.setBackgroundResource(R.drawable.selector_radio);
                break;
        }
    }

    /**
     * Checks which unit days are selected e.g. Day or Week or Month and returns its respective array id.
     * If value is not "Day", "Week" or "Month" then it will by default return Day array.
     *
     * @param units on/off duration unit e.g. Day or Week or Month etc.
     * @return array id on the basis of units selected
     */
    private int getDurationArrayId(String units) {
        // units must be non-null. It is compared with the on-unit strings, ignoring case, and any
        // other value falls back to the days array.
        int arrayId = R.array.on_off_medication_durations_days;
        if (units.equalsIgnoreCase(getString(R.string.unit_days_on))) {
            arrayId = R.array.on_off_medication_durations_days;
        } else if (units.equalsIgnoreCase(getString(R.string.unit_month_on))) {
            arrayId = R.array.on_off_medication_durations_month;
        } else if (units.equalsIgnoreCase(getString(R.string.unit_week_on))) {
            arrayId = R.array.on_off_medication_durations_week;
        }
        return arrayId;
    }


    /**
     * Updates pause and break section in create form.
     *
     * @param isVisible whether the section is shown.
     */
    void updatePauseBreakSection(boolean isVisible) {
        LinearLayout viewLayout =
                (LinearLayout) rootView.findViewById(R.id.parent_pause_break_set_days);
        TextView onDurationUnitsView =
                (TextView) rootView.findViewById(R.id.txt_on_duration_unit);
        TextView offDurationUnitsView =
                (TextView) rootView.findViewById(R.id.txt_off_duration_unit);
        // Both units are looked up from the frequency view's current text, not from the frequency field.
        String onDurationUnits = FrequencyUnits.getInstance().
                findOnUnit(frequencyText.getText().toString());
        String offDurationUnits = FrequencyUnits.getInstance().
                findOffUnit(frequencyText.getText().toString());

        // The labels are refreshed even when the section is being hidden, so they are current when
        // it is shown again.
        onDurationUnitsView.setText(onDurationUnits);
        offDurationUnitsView.setText(offDurationUnits);

        if (isVisible) {
            viewLayout.setVisibility(View.VISIBLE);
        } else {
            viewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the unit day.
     *
     * @param unitDays days set units e.g. days
     * @return return string units.
     */
    String getDayCountLabel(int unitDays) {
        // Only 10, 20, 30, 40, 50 and 60 have labels. Any other count returns null, so callers
        // must handle null.
        switch (unitDays) {
            case 10:
                return getString(R.string.ten_days);
            case 20:
                return getString(R.string.twenty_days);
            case 30:
                return getString(R.string.thirty_days);
            case 40:
                return getString(R.string.fourty_days);
            case 50:
                return getString(R.string.fifty_days);
            case 60:
                return getString(R.string.sixty_days);
        }
        return null;
    }


    /**
     * Returns the  week day.
     *
     * @param id     week button id
     * @param weekDay previous week's  day
     * @return return selected week day.
     */
    int weekdayFromButtonId(int id, int weekDay) {
        // Maps a bi-weekly radio button id to its Calendar.DAY_OF_WEEK value. An unknown id
        // returns the weekDay passed in, so the current selection is kept.
        switch (id) {
            case R.id.bi_weekly_sunday:
                weekDay = Calendar.SUNDAY;
                break;
            case R.id.bi_weekly_monday:
                weekDay = Calendar.MONDAY;
                break;
            case R.id.bi_weekly_tuesday:
                weekDay = Calendar.TUESDAY;
                break;
            case R.id.bi_weekly_wednesday:
                weekDay = Calendar.WEDNESDAY;
                break;
            case R.id.bi_weekly_thursday:
                weekDay = Calendar.THURSDAY;
                break;
            case R.id.bi_weekly_friday:
                weekDay = Calendar.FRIDAY;
                break;
            case R.id.bi_weekly_saturday:
                weekDay = Calendar.SATURDAY;
                break;
        }
        return weekDay;
    }

    /**
     * Returns the  frequency in days.
     *
     * @param frequency string frequency transforms into days
     * @return return frequency in days.
     */
    int frequencyToDays(String frequency) {
        // Days between doses for a frequency label: weekly is 7, every other week is 14, and
        // monthly counts as a flat 30. Custom uses customDoseCount, which updateCustomDoseText
        // clamps to 3..99. Unmatched labels give 1, the same as every day.
        int frequencyDays = 1;
        if (frequency.equalsIgnoreCase(getString(R.string.frequency_every_day))) {
            frequencyDays = 1;
        } else if (frequency.equalsIgnoreCase(getString(R.string.frequency_every_other_day))) {
            frequencyDays = 2;
        } else if (frequency.equalsIgnoreCase(getString(R.string.frequency_monthly))) {
            frequencyDays = 30;
        } else if (frequency.equalsIgnoreCase(getString(R.string.frequency_weekly))) {
            frequencyDays = 7;
        } else if (frequency.equalsIgnoreCase(getString(R.string.frequency_every_other_week))) {
            frequencyDays = 14;
        } else if (frequency.equalsIgnoreCase(getString(R.string.frequency_cutom))) {
            frequencyDays = customDoseCount;
        }
        return frequencyDays;
    }

    /**
     * Creates a new UserMedicine object for update.
     *
     * @return return UserMedicine.
     */
    UserMedicine buildMedicine(UserMedicine userMedicine) {

        // The setters below go to this new object built from the argument, not to the argument
        // itself.
        UserMedicine copyObject = new UserMedicine(userMedicine);

        // Set medication type
        MedicationType medicationTypeLookup = MedicationType.getInstance();
        // The lookup result is used without a null check, so the type view must hold a name that
        // MedicationType resolves. validateInput only checks that the text is non-empty.
        copyObject.setType(medicationTypeLookup.getByName(medicationTypeText.getText().toString()).getTypeCode());
        // Side effect: this clears the field timesPerDay itself, not just the copy, for any
        // frequency other than every day.
        if (!FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_every_day))) {
            timesPerDay = 0;
        }
        copyObject.setNumberOfFrequencyPerDay(timesPerDay);
        copyObject.setFrequency(frequency);
        return copyObject;
    }

    /**
     * Updates dosage unit e.g. days/weeks/months
     *
     * @param requestCode value id e.g; on_duration id /off_duration id
     * @param value       value of days (e.g; days->week, weeks->month, months->days)
     */
    void onOptionSelected(int requestCode, String value) {

    }



    /**
     * Opens the reminder screen.
     */
    void openReminderScreen(UserMedicine userMedicine, ArrayList<ReminderListItem> reminderList, boolean isEdit) {
        String reminderScreenName;
        if (isEdit) {
            reminderScreenName = "Edit Medication Screen";
        } else {
            reminderScreenName = "Add Medication Screen";
        }

        AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.tapReminder, String.format(getString(R.string.ga_medicine_name), medicationNameInput.getText().toString()), reminderScreenName);
        Intent reminder = new Intent(getActivity(), ReminderActivity.class);
        reminder.putExtra("userMedicine", userMedicine);
        reminder.putExtra("medicineName", medicationNameInput.getText().toString());
        reminder.putExtra("isEdit", isEdit);
        reminder.putParcelableArrayListExtra("reminderData", reminderList);
        // 101 must stay equal to the request code checked in onActivityResult, which reads the
        // refill and reminder extras back from the result.
        startActivityForResult(reminder, 101);
    }

    /**
     * Shows options dialog box.
     *
     * @param requestCode value id e.g; on_duration id /off_duration id
     * @param arrayId     array id ('days' or 'weeks' or 'months')
     */
    void showOptionsDialog(final int requestCode, final int arrayId) {
        // The picked item goes to onOptionSelected with requestCode unchanged. Codes used here
        // are 1 type, 2 every-day count, 3 frequency, 5 on duration and 6 off duration. Nothing is
        // shown when no activity is attached.
        ListDialogFragment dialogFragment =
                ListDialogFragment.newInstance(arrayId);
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(dialogFragment, "");
            ft.commit();
            dialogFragment.setListener(new ListDialogFragment.ItemSelectListener() {
                @Override
                public void onItemSelected(String item) {
                    onOptionSelected(requestCode, item);
                }
            });
        }
    }

    /**
     * Shows toast.
     *
     * @param message message which are displayed on toast.
     */
    void showToast(final String message) {
        // Posting to the main looper lets background threads call this. getActivity() is read when
        // the post runs, not when it is queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks whether the start date is missing or earlier than allowed.
     */
    boolean isStartDateInvalid() {
        // Invalid when no date is set, when it is earlier than DateTimeUtils.withTime(0L, 0, 0, 0,
        // 0), or when it is earlier than terms_agreed_date. That preference must be stored as a
        // Long or the cast throws. When it is absent it defaults to 0, so that check never fails.
        return this.startDate == null || this.startDate.getTime() < DateTimeUtils.withTime(0L, 0, 0, 0, 0)
                || this.startDate.getTime() < (Long) PreferenceStore.getPreference("terms_agreed_date", 0L);
    }

    /**
     * Checks if medication type is empty and shows an error if it is.
     */
    boolean isMedicationTypeEmpty() {
        // Not a pure check: when the type is empty it also shows the error toast.
        boolean isMedicationTypeEmpty = false;
        if (medicationTypeText.getText().toString().isEmpty()) {
            isMedicationTypeEmpty = true;
            showToast(getString(R.string.error_select_medication_type));
        }

        return isMedicationTypeEmpty;
    }


    void loadReminders() {
        // Each run appends to reminderItems, so a second call adds the same reminders again. A
        // progress dialog covers the load. refillCount keeps its current value when the stored
        // count is 0.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.showProgressDialog(getActivity());
            }

            @Override
            protected Void doInBackground(Void... params) {
                // userMedicine must be set before this runs, because it is read on the background
                // thread.
                ArrayList<Reminder> reminderList = ReminderDao.getNonRefillReminders(MedicationFormFragment.this.userMedicine.getUserMedicineId());
                if (reminderList != null) {
                    for (int i = 0; i < reminderList.size(); i++) {
                        String timeFormat;
                        Calendar reminderCal = Calendar.getInstance();
                        reminderCal.setTimeInMillis(reminderList.get(i).getReminderTime());
                        // The 24-hour value is stored, and only the label depends on it being
                        // below 12. For example, 14:30 is stored as hour 14, minute 30 with the PM
                        // label, and 09:05 as hour 9, minute 5 with AM.
                        int hour = reminderCal.get(Calendar.HOUR_OF_DAY);
                        reminderCal.setTimeInMillis(reminderList.get(i).getReminderTime());
                        if (hour < 12) {
                            timeFormat = MedicationFormFragment.this.getString(R.string.reminder_time_defalut_AM);
                        } else {
                            timeFormat = MedicationFormFragment.this.getString(R.string.reminder_time_defalut_PM);
                        }
                        reminderItems.add(new ReminderListItem(hour, reminderCal.get(Calendar.MINUTE), timeFormat));
                    }
                }
                if (MedicationFormFragment.this.userMedicine != null && MedicationFormFragment.this.userMedicine.getRefillCount() != 0) {
                    refillCount = MedicationFormFragment.this.userMedicine.getRefillCount();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                DialogHelper.dismissProgressDialog();
            }
        }.execute();
    }

    /**
     * Set on click listener for different views.
     */
    void setupListeners() {

        // Request codes 5 and 6 tell onOptionSelected whether the on or off duration was picked.
        // The list of days, weeks or months follows the current frequency's unit.
        onDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String units = FrequencyUnits.getInstance().findOnUnit(frequencyText.getText().toString());
                showOptionsDialog(5, getDurationArrayId(units));
            }
        });

        offDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String units = FrequencyUnits.getInstance().findOnUnit(frequencyText.getText().toString());
                showOptionsDialog(6, getDurationArrayId(units));
            }
        });

        frequencyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog(3, R.array.medication_frequency_array);
            }
        });

        medicationTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog(1, R.array.medication_type_array);
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current start date, or on today when none is set.
                Calendar pickerDate = Calendar.getInstance();
                if (startDate != null) {
                    pickerDate.setTime(startDate);
                }
                if (getActivity() != null) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), (pickerDate.get(Calendar.DAY_OF_MONTH)));
                    // Selectable range runs from getMinimumStartDate to the date
                    // DateTimeUtils.plusSixtyDays gives for it.
                    datePickerDialog.getDatePicker().setMinDate(getMinimumStartDate());
                    datePickerDialog.getDatePicker().setMaxDate(DateTimeUtils.plusSixtyDays(getMinimumStartDate()));
                    datePickerDialog.show();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMedicine();
            }
        });

        timesPerDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog(2, R.array.every_day_frequency_array);
            }
        });

        // This fragment's onCheckedChanged forces the switch back off until a frequency is chosen.
        pauseSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Get minimum allowed start date.
     */
    private long getMinimumStartDate() {
        // If terms_agreed_date is later than now, it is the minimum: terms agreed at now + 5 min
        // give now + 5 min. Otherwise the minimum is now minus 1000 ms. The preference must be
        // stored as a Long for the cast.
        long termsAgreedDate = (Long) PreferenceStore.getPreference("terms_agreed_date", 0L);
        long today = System.currentTimeMillis();
        if (today < termsAgreedDate) {
            return (Long) PreferenceStore.getPreference("terms_agreed_date", 0L);
        }
        return System.currentTimeMillis() - 1000;
    }
    /**
     * Save medicine.
     */
    abstract void saveMedicine();

    /**
     * Keeps the custom dose interval between 3 and 99 days and shows it.
     */
    void updateCustomDoseText() {
        // Clamps in place, so frequencyToDays also sees the clamped value. For example, 120
        // becomes 99 and 1 becomes 3.
        if (customDoseCount < 3) {
            customDoseCount = 3;
        } else if (customDoseCount > 99) {
            customDoseCount = 99;
        }

        //Show days  selected of every  custom frequency.
        TextView takeDoseEveryText = (TextView) rootView.findViewById(R.id.take_dose_every_text);
        // The count is formatted into custom_medications_font, and the joined string is parsed as
        // HTML.
        String customCount = getString(R.string.custom_medications_font, customDoseCount);
        String htmlString;
        // Html.fromHtml(String) is deprecated from API 24, hence the version split. Both branches
        // build the same string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            htmlString = String.format("%s%s%s", getString(R.string.text_dose_ever_text), customCount, getString(R.string.days));
            takeDoseEveryText.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            htmlString = String.format("%s%s%s", getString(R.string.text_dose_ever_text), customCount, getString(R.string.days));
            takeDoseEveryText.setText(Html.fromHtml(htmlString));
        }
    }

    /**
     * Returns true if frequency has changed.
     */
    boolean hasFrequencyChanged() {
        // Changed when the shown label differs from the saved frequency's label. For every day, it
        // is also changed when the shown per-day count differs from the saved count compared as
        // text, such as "3" against 2. userMedicine must be non-null.
        return !frequencyText.getText().toString().equalsIgnoreCase(FrequencyHelper.getInstance().getFrequencyLabel(this.userMedicine.getFrequency()))
                || (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_every_day)) && !timesPerDayText.getText().toString().equalsIgnoreCase(String.valueOf(userMedicine.getNumberOfFrequencyPerDay())))
                ;
    }

    /**
     * Validates input e.g; frequency cannot be empty
     *
     * @return true if validation success else false.
     */
    boolean validateInput() {
        // Checks run in order: type chosen, frequency no longer the hint, and for every day a
        // non-empty per-day count. Any other frequency passes without further checks.
        String toastMessage = "";
        if (isMedicationTypeEmpty()) {
            // isMedicationTypeEmpty has already shown this error.
            return false;
        } else if (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.select_frequency_hint))) {
            toastMessage = getString(R.string.error_select_frequency);
        } else if (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.frequency_every_day))) {
            // Check if frequency is set
            if (timesPerDayText.getText().toString().isEmpty()) {
                toastMessage = getString(R.string.error_select_every_day_frequency);
            } else {
                return true;
            }
        } else {
            return true;
        }
        showToast(toastMessage);
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reminder screen's result (101) is handled. A null intent changes nothing.
        if (requestCode == 101) {
            if (data != null) {
                // set refill count
                String refillLabel = data.getStringExtra("refillData");
                RefillCodeMapper refillCode = RefillCodeMapper.getInstance();
                // The refill label from the reminder screen is turned back into a code.
                refillCount = refillCode.getCodeForLabel(refillLabel);
                // set reminders
                ArrayList<ReminderListItem> tempReminderItems = null;
                tempReminderItems = data.getParcelableArrayListExtra("reminderData");
                // Existing reminders are kept when the result carries no list.
                if (tempReminderItems != null) {
                    reminderItems = data.getParcelableArrayListExtra("reminderData");
                }
                // These writes go to userMedicine itself, so it must be non-null here. The
                // frequency is taken from the shown label, not from the frequency field.
                userMedicine.setRefillCount(refillCount);
                userMedicine.setFrequency(FrequencyHelper.getInstance().getFrequencyCode(frequencyText.getText().toString()));
                userMedicine.setNumberOfFrequencyPerDay(timesPerDay);
            }
        }
    }

    /**
     * Called when the pause and break switch changes its state.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While the frequency still shows its hint, the pause section stays closed, because its
        // units come from the frequency.
        if (frequencyText.getText().toString().equalsIgnoreCase(getString(R.string.select_frequency_hint))) {
            showToast(getString(R.string.error_select_frequency));
            buttonView.setChecked(false);
        } else {
            updatePauseBreakSection(isChecked);
        }
    }

    /**
     * Inflates the fragment's layout.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and stores rootView. No view fields are bound and no listeners
        // are set here.
        rootView =
                inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }
}
