/*
 * Saves an added or edited medication, with its dosages and reminders, off the UI thread.
 * onPreExecute shows a progress dialog, and doInBackground writes to the database and schedules
 * reminders. onPostExecute dismisses the dialog, starts the master medicine download, logs an
 * analytics event and reopens the navigation drawer screen. computeRefillIndex sets selectedIndex
 * from the refill option while the medicine record is prepared. buildRefillReminders later reads
 * it to choose the dosage whose date the single refill reminder uses, so the record must be
 * prepared before dosages and reminders are written.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.ReminderDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.Reminder;
import com.pelletix.pfizermedsredesign.data_model.ReminderListItem;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.network_layer.MedsDownloadFileManager;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.NavigationDrawerActivity;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

import java.util.ArrayList;

public class SaveMedicationTask extends AsyncTask<Void, Void, Void> {

    private final MasterMedicine masterMedicine;
    private final String refillOption;
    private final boolean isEdit;
    private final UserMedicine medicine;
    private final ArrayList<Dosage> dosages;
    private final ArrayList<ReminderListItem> reminderItems;
    private final Activity activity;
    /**
     * A value of -1 means no refill reminder; any other value is a zero-based index into dosages.
     */
    private int selectedIndex = -1;

    public SaveMedicationTask(Activity activity, ArrayList<Dosage> dosages, UserMedicine medicine, ArrayList<ReminderListItem> reminderItems, boolean isEdit, String refillOption, MasterMedicine masterMedicine) {
        this.activity = activity;
        this.dosages = dosages;
        this.medicine = medicine;
        this.reminderItems = reminderItems;
        this.isEdit = isEdit;
        this.refillOption = refillOption;
        this.masterMedicine = masterMedicine;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogHelper.showProgressDialog(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        saveMedicine();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DialogHelper.dismissProgressDialog();
        startMasterMedicineDownload();
        finishAndNavigate();
    }

    /**
     * Editing calls resetDosagesForMedicine and deletes the reminder rows before rewriting them,
     * so the new set replaces the old. A new record's id comes from the row findLatest returns
     * after the insert. Refill scheduling runs on every save; medicine reminders are scheduled
     * only when reminder times were picked.
     */
    private void saveMedicine() {
        UserMedicine savedMedicine;
        if (isEdit) {
            DosageDao.resetDosagesForMedicine(medicine.getUserMedicineId());
            cancelReminders();
            updateMedicine(medicine);
            savedMedicine = medicine;
        } else {
            saveNewMedicine(medicine);
            savedMedicine = new UserMedicineDao().findLatest();
        }
        int id = savedMedicine.getUserMedicineId();
        if (reminderItems.size() > 0) {
            ReminderScheduler.getInstance().scheduleMedicine(id);
        }
        ReminderScheduler.getInstance().scheduleRefill(id);
    }

    /**
     * Rounds up (100 - percentage) percent of the dose count to an index. Example: 40 dosages and
     * percentage 25 give ceil(40 * 75 / 100F) = 30, which is the 31st dosage.
     */
    private int countRefillDoses(String option) {
        int remainingPercentage = 100 - PercentLeftLookup.getInstance().getPercentage(option);
        int totalDoses = dosages.size();
        return (int) Math.ceil((totalDoses * remainingPercentage) / 100F);
    }

    private long computeReminderTime(long baseDate, ReminderListItem item) {
        return DateTimeUtils.withTime(baseDate, item.getHours(), item.getMinutes(), 0, 0);
    }

    private void cancelReminders() {
        ReminderDao.deleteByUserMedicineId(medicine.getUserMedicineId());
    }

    /**
     * The id is stamped on every dosage before saveDosages inserts them. Dose reminders follow,
     * then at most one refill reminder.
     */
    private void persistDosages(int userMedicineId) {
        for (int j = 0; j < dosages.size(); j++) {
            dosages.get(j).setUserMedicineId(userMedicineId);
        }
        saveDosages();
        ArrayList<Reminder> reminders = buildDoseReminders(userMedicineId);
        saveReminders(reminders);
        ArrayList<Reminder> refillReminders = buildRefillReminders(userMedicineId);
        saveReminders(refillReminders);
    }

    /**
     * Mode 1 takes the index from the dose-count percentage, and mode 2 from the days-left option.
     * Any other mode leaves selectedIndex as it was.
     */
    private void computeRefillIndex(int mode, String option) {
        switch (mode) {
            case 1:
                selectedIndex = countRefillDoses(option);
                break;
            case 2:
                selectedIndex = countPillsLeft(option);
                break;
        }
    }

    /**
     * applyRefill runs before the insert so that the refill count is stored, and selectedIndex is
     * set, before persistDosages builds the refill reminder.
     */
    private void saveNewMedicine(UserMedicine record) {
        UserMedicineDao dao = new UserMedicineDao();
        dao.insert(applyRefill(record));
        UserMedicine latest = dao.findLatest();
        int userMedicineId = latest.getUserMedicineId();
        persistDosages(userMedicineId);
    }

    private void saveReminders(ArrayList<Reminder> reminders) {
        ReminderDao reminderDao = new ReminderDao();
        for (int i = 0; i < reminders.size(); i++)
            reminderDao.insert(reminders.get(i));
    }

    private int countPillsLeft(String option) {
        int daysLimit = DaysLeftLookup.getInstance().getDays(option);
        int perDay = medicine.getNumberOfFrequencyPerDay();
        int totalDays = medicine.getTotalPills();
        // getTotalPills is used here as a day count. Example: 30 total, daysLimit 5 and 2 per day
        // give (25 * 2) - 1 = 49, used as a zero-based index into dosages. A total of days within
        // the limit gives the first dosage.
        return Math.max(((totalDays - daysLimit) * perDay) - 1, 0);
    }

    /**
     * Sets the refill code on the record it was given and returns that same record. Dosage-enabled
     * types use mode 1 and others use mode 2. Without a refill option, selectedIndex is not
     * touched.
     */
    private UserMedicine applyRefill(UserMedicine source) {
        if (hasRefill()) {
            int code = RefillCodeMapper.getInstance().getCodeForLabel(refillOption);
            source.setRefillCount(code);
        }

        int mode = 0;
        int type = source.getType();
        boolean dosageBased = MedicationType.getInstance().getById(type).isDosageEnabled();

        if (dosageBased && hasRefill()) {
            mode = 1;
        } else if (hasRefill()) {
            mode = 2;
        } else {
            return source;
        }

        computeRefillIndex(mode, refillOption);
        return source;
    }

    /**
     * Holds at most one reminder, built only when a refill index was computed.
     */
    private ArrayList<Reminder> buildRefillReminders(int userMedicineId) {
        ArrayList<Reminder> list = new ArrayList<>();
        if (selectedIndex != -1) {
            Reminder toAdd = new Reminder();
            toAdd.setIsRefill("1");
            toAdd.setReminderTime(getSelectedReminderTime());
            toAdd.setUserMedicineId(userMedicineId);
            list.add(toAdd);
        }
        return list;
    }

    /**
     * Runs only for a medicine with a master id, which it passes as a one-item list. On Android
     * 8.0 and later it uses startForegroundService.
     */
    private void startMasterMedicineDownload() {
        if (masterMedicine != null && masterMedicine.getMedicineId() != null) {
            Intent downloadIntent = new Intent(activity, MedsDownloadFileManager.class);
            ArrayList<String> medList = new ArrayList<>();
            medList.add(masterMedicine.getMedicineId());
            downloadIntent.putExtra("masterMedicineId", medList);
            downloadIntent.putExtra("fromServiceCall", false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(downloadIntent);
            } else {
                activity.startService(downloadIntent);
            }
        }
    }

    private void updateReminders(ArrayList<Reminder> reminders) {
        ReminderDao reminderDao = new ReminderDao();
        for (int i = 0; i < reminders.size(); i++)
            reminderDao.insert(reminders.get(i));
    }

    /**
     * One reminder per picked time, dated today at that hour and
     * minute, and marked "0" as not a refill.
     */
    private ArrayList<Reminder> buildDoseReminders(int userMedicineId) {
        Reminder reminder;
        ArrayList<Reminder> list = new ArrayList<>();
        for (int i = 0; i < reminderItems.size(); i++) {
            reminder = new Reminder();
            reminder.setIsRefill("0");
            long time = System.currentTimeMillis();
            time = DateTimeUtils.withTime(time, reminderItems.get(i).getHours(), reminderItems.get(i).getMinutes(), 0, 0);
            reminder.setReminderTime(time);
            reminder.setUserMedicineId(userMedicineId);
            list.add(reminder);
        }
        return list;
    }

    /**
     * Analytics takes its screen from whether a master id exists, and its action and label from
     * isEdit. The event is sent only for a non-null medicine.
     */
    private void finishAndNavigate() {
        ScreenName screenName = ScreenName.nonPfizerMedicine;
        if (masterMedicine != null && masterMedicine.getMedicineId() != null) {
            screenName = ScreenName.pfizerMedicineLabel;
        }

        int reminderCount = 0;
        if (reminderItems != null && !reminderItems.isEmpty())
            reminderCount = reminderItems.size();

        UserAction userAction = UserAction.tapAddMedicineButton;
        String eventLabel = "Add Medication Screen";
        if (isEdit) {
            userAction = UserAction.tapSaveMedicationButton;
            eventLabel = "Edit Medication Screen";
        }

        if (medicine != null) {
            AnalyticsTracker.getInstance().sendEvent(screenName, userAction,
                    String.format(activity.getString(R.string.ga_add_medication), medicine.getMedicineName(),
                            MedicationType.getInstance().getById(medicine.getType()).getLabel(),
                            FrequencyHelper.getInstance().getFrequencyLabel(medicine.getFrequency()), String.valueOf(medicine.getNumberOfFrequencyPerDay()),
                            String.valueOf(reminderCount)), eventLabel);
        }

        activity.finish();
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK drops the existing back stack, so the drawer screen
        // becomes the only one.
        Intent intent = new Intent(activity, NavigationDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PfizerMedsApplication.getAppContext().startActivity(intent);
    }

    /**
     * clearLatestCourse runs on the old rows before the record update and before the new dosages
     * are inserted.
     */
    private void updateMedicine(UserMedicine record) {
        UserMedicineDao dao = new UserMedicineDao();
        UserMedicine finalRecord = applyRefill(record);
        int mode = 0;
        int type = finalRecord.getType();
        boolean dosageBased = MedicationType.getInstance().getById(type).isDosageEnabled();

        if (dosageBased && hasRefill()) {
            mode = 1;
        } else if (hasRefill()) {
            mode = 2;
        }
        computeRefillIndex(mode, refillOption);

        DosageDao.clearLatestCourse(medicine.getUserMedicineId());
        dao.updateMedicine(finalRecord);
        updateDosagesAndReminders(medicine.getUserMedicineId());
    }

    private void updateDosagesAndReminders(int userMedicineId) {
        for (int j = 0; j < dosages.size(); j++) {
            dosages.get(j).setUserMedicineId(userMedicineId);
        }
        saveDosages();
        ArrayList<Reminder> reminders = buildDoseReminders(userMedicineId);
        saveReminders(reminders);

        ArrayList<Reminder> refillReminders = buildRefillReminders(userMedicineId);
        updateReminders(refillReminders);
    }

    /**
     * A null or empty option, or the localized not-applicable label in any letter case, means no
     * refill.
     */
    private boolean hasRefill() {
        return !TextUtils.isEmpty(refillOption) && !refillOption.equalsIgnoreCase(activity.getString(R.string.not_applicable_refill));
    }

    /**
     * Reminder times are set on the dosages first, so each inserted row carries its time.
     */
    private void saveDosages() {
        alignReminderTimes();
        for (int i = 0; i < dosages.size(); i++) {
            DosageDao dosageDao = new DosageDao();
            dosageDao.insert(dosages.get(i));
        }
    }

    /**
     * Walks dosages in day-sized groups of getNumberOfFrequencyPerDay and gives the k-th dose of
     * each group the k-th picked time, on that dose's date. Example: 2 per day, times 08:00 and
     * 20:00, and dosages [d1, d1, d2, d2] give d1 08:00, d1 20:00, d2 08:00, d2 20:00. When there
     * are fewer times than doses per day, this method leaves the remaining doses' times unset.
     */
    private void alignReminderTimes() {
        for (int j = 0; j < dosages.size(); j = j + medicine.getNumberOfFrequencyPerDay()) {
            int counter = j;
            for (int k = 0; k < reminderItems.size() && counter < dosages.size(); k++, counter++) {
                dosages.get(counter).setReminderTime(computeReminderTime(dosages.get(counter).getDosageDate(), reminderItems.get(k)));
            }
        }
    }

    /**
     * An index past the end falls back to the last dosage, so dosages must not be empty.
     */
    private long getSelectedReminderTime() {
        long newDate;
        if (selectedIndex >= dosages.size())
            newDate = dosages.get(dosages.size() - 1).getDosageDate();
        else
            newDate = dosages.get(selectedIndex).getDosageDate();
        // Refill reminders fire at 10:00
        return DateTimeUtils.withTime(newDate, 10, 0, 0, 0);
    }


}
