/*
 * Builds reminder alarms from stored data: dosages and refill reminders come from the DAOs, and
 * each with a nonzero reminder time goes to AlarmScheduler as a one-shot alarm, keyed by
 * combineTimeKey for dosages and by user medicine id for refills. One lazily created instance
 * offers public entry points per medicine, for refills and for the daily repeating alarm, plus
 * package-level refresh methods that AlarmReceiver calls after clearDosageSchedule.
 */
package com.pelletix.pfizermedsredesign.alarmUtils;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.ReminderDao;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.Reminder;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;

import java.util.ArrayList;

public class ReminderScheduler {

    /**
     * Created by getInstance on first call; there is no locking around that check.
     */
    private static ReminderScheduler instance;

    private ReminderScheduler(){

    }

    /**
     * Adds the sum of the three date parts to dosageId times 10000. For example, 7 * 10000 +
     * (10 + 3 + 2) = 70015. The sum stays below 10000, so each dosage, unique by its id, gets its
     * own key and no alarm replaces another's.
     */
    public static int combineTimeKey(int year, int month, int week, int dosageId){
        return dosageId * 10000 + (year + month + week);
    }

    public static ReminderScheduler getInstance(){
        if(instance == null){
            instance = new ReminderScheduler();
        }
        return instance;
    }

    private void scheduleAlarm(long triggerTime, int id, String message, boolean isRefill, int userMedicineId){
        AlarmScheduler scheduler = new AlarmScheduler(PfizerMedsApplication.getAppContext());
        scheduler.scheduleNotification(triggerTime, message, id, isRefill, userMedicineId);
    }

    private void scheduleDosages(ArrayList<Dosage> dosages){
        if(dosages != null && dosages.size() > 0){
            for(Dosage dosage:dosages){
                long time = dosage.getReminderTime();
                // A reminder time of 0 is skipped, so such dosages get no alarm.
                if(time != 0){
                    // For dosageId 12 with week 5, month 6 and year 24 the key is 12 * 10000 + 35
                    // = 120035.
                    int id = combineTimeKey(dosage.getWeekNumber(), dosage.getMonthNumber(), dosage.getYearNumber() , dosage.getDosageId());
                    scheduleAlarm(time,
                            id,
                            PfizerMedsApplication.getAppContext().getString(R.string.notification_message),
                            false, dosage.getUserMedicineId());
                }

            }
        }

    }

    private void scheduleReminders(ArrayList<Reminder> reminders, String message){
        if(reminders != null && reminders.size() > 0){
            for(Reminder reminder:reminders){
                long time = reminder.getReminderTime();
                if(time != 0){
                    // The user medicine id doubles as the request code, so a later refill reminder
                    // for the same medicine replaces the earlier one when scheduled.
                    scheduleAlarm(time,
                            reminder.getUserMedicineId(),
                            message,
                            true, reminder.getUserMedicineId());
                }

            }
        }
    }

    private void scheduleDosageNotifications(ArrayList<Dosage> dosages) {
        if (dosages != null && dosages.size() > 0) {
            for (Dosage dosage:dosages) {
                long time = dosage.getReminderTime();
                if (time != 0) {
                    // Same keying as scheduleDosages; this copy serves the daily refresh through
                    // scheduleAllDosages, the other serves scheduleMedicine.
                    int id = combineTimeKey(dosage.getWeekNumber(), dosage.getMonthNumber(), dosage.getYearNumber(), dosage.getDosageId());
                    scheduleAlarm(time, id,
                            PfizerMedsApplication.getAppContext().getString(R.string.notification_message),
                            false, dosage.getUserMedicineId());
                }
            }
        }
    }
    private void scheduleMedicineDosages(int medicineId) {
        // Only dosages the DAO returns as active are scheduled; alarms for dosages it leaves out
        // are not cancelled here.
        ArrayList<Dosage> dosages = DosageDao.getActiveDosagesForDate(medicineId, DateTimeUtils.withTime(0L, 0, 0, 0, 0));
        scheduleDosages(dosages);
    }

    private void scheduleRefillFor(int medicineId) {
        // Takes every refill reminder stored for the medicine, unlike scheduleRefills, which takes
        // only today's.
        ArrayList<Reminder> refills = ReminderDao.getRefillReminders(medicineId);
        scheduleReminders(refills,
                PfizerMedsApplication.getAppContext().getString(R.string.refill_notification_message));
    }

    private void scheduleRefills() {
        ArrayList<Reminder> refills = ReminderDao.getTodayRefillReminders();
        scheduleReminders(refills, PfizerMedsApplication.getAppContext().getString(R.string.refill_notification_message));
    }

    private void scheduleRepeatingAlarm(){
        AlarmScheduler scheduler = new AlarmScheduler(PfizerMedsApplication.getAppContext());
        scheduler.scheduleRepeating();
    }

    private void scheduleAllDosages() {
        // find dosages
        ArrayList<Dosage> dosages = DosageDao.getUntakenDosagesForDate(DateTimeUtils.withTime(0L, 0, 0, 0, 0));
        scheduleDosageNotifications(dosages);
    }

    public void scheduleMedicine(int medicineId){
        scheduleMedicineDosages(medicineId);
    }

    void refreshRefills() {
        scheduleRefills();
    }

    public void scheduleRefill(int medicineId) {
        scheduleRefillFor(medicineId);
    }

    public void scheduleRepeating(){
        scheduleRepeatingAlarm();
    }

    public void cancelMedicineAlarm(int remId) {
        AlarmScheduler scheduler = new AlarmScheduler(PfizerMedsApplication.getAppContext());
        // remId must be the request code used when scheduling: a combineTimeKey value for dosages
        // or a user medicine id for refills.
        scheduler.cancelNotification(remId);
    }

    void refreshDosages(){
        scheduleAllDosages();
    }

    public void clearDosageSchedule() {
        // Only updates dosage state in the database; alarms already set for those dosages stay
        // set.
        DosageDao.deactivateExpiredDosages();
    }
}
