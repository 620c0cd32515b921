/*
 * Reads and writes medicine reminders in the Reminders table, each row holding a userMedicineId, a
 * reminderTime and an isRefill flag that the queries compare as "1" or "0". Static methods filter
 * by medicine, by refill flag and by time against the current clock, returning null instead of an
 * empty list. deleteByUserMedicineId removes rows, while cancelRemindersForMedicine leaves the
 * rows in place and asks ReminderScheduler to cancel the medicine's alarm.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.data_model.Reminder;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderDao extends BaseDao<Reminder> {
    public ReminderDao() {
        super("Reminders");
    }

    /**
     * Returns only refill reminders at or after the current moment, so past refill reminders for
     * the medicine are skipped; null means none.
     */
    public static ArrayList<Reminder> getRefillReminders(int userMedicineId) {
        ReminderDao dao = new ReminderDao();
        String whereClause = "isRefill = ? AND userMedicineId = ? AND reminderTime >= ?";
        long minTime = Calendar.getInstance().getTimeInMillis();
        String[] whereArgs = new String[]{"1", String.valueOf(userMedicineId), String.valueOf(minTime)};
        ArrayList<Reminder> refillReminders = dao.select(null, whereClause, whereArgs, null, null);
        return (refillReminders != null && refillReminders.size() > 0) ? refillReminders : null;
    }

    /**
     * Non-refill reminders have no time filter, so past ones are included.
     */
    public static ArrayList<Reminder> getNonRefillReminders(int userMedicineId) {
        ReminderDao dao = new ReminderDao();
        String whereClause = "isRefill = ? AND userMedicineId = ? ";
        String[] whereArgs = new String[]{"0", String.valueOf(userMedicineId)};
        ArrayList<Reminder> nonRefillReminders = dao.select(null, whereClause, whereArgs, null, null);
        return (nonRefillReminders != null && nonRefillReminders.size() > 0) ? nonRefillReminders : null;
    }

    /**
     * Combines the day range with a lower bound of now, so it returns only today's refill
     * reminders that have not yet passed, across all medicines.
     */
    public static ArrayList<Reminder> getTodayRefillReminders() {
        ReminderDao dao = new ReminderDao();
        long minTime = DateTimeUtils.dayBound(System.currentTimeMillis(), 0);
        long maxTime = DateTimeUtils.dayBound(System.currentTimeMillis(), 1);
        String whereClause = "isRefill = ? AND reminderTime BETWEEN ? AND ? AND reminderTime>= ?";
        String[] whereArgs = new String[]{"1", String.valueOf(minTime), String.valueOf(maxTime), String.valueOf(System.currentTimeMillis())};

        ArrayList<Reminder> refillReminders = dao.select(null, whereClause, whereArgs, null, null);
        return (refillReminders != null && refillReminders.size() > 0) ? refillReminders : null;
    }

    /**
     * Deletes every reminder of the medicine, refill or not, and does not touch scheduled alarms.
     */
    public static void deleteByUserMedicineId(int userMedicineId) {
        ReminderDao dao = new ReminderDao();
        String whereClause = "userMedicineId = ? ";
        String[] whereArgs = new String[]{String.valueOf(userMedicineId)};
        dao.delete(whereClause, whereArgs);
    }

    /**
     * Package-private; reads the medicine's refill reminders only to decide whether to cancel, and
     * leaves the rows in place.
     */
    static void cancelRemindersForMedicine(int userMedicineId) {
        ReminderDao dao = new ReminderDao();
        String whereClause = "userMedicineId = ? AND isRefill = ?";
        String[] whereArgs = new String[]{String.valueOf(userMedicineId), "1"};
        ArrayList<Reminder> reminders = dao.select(null, whereClause, whereArgs, null, null);
        // Returns without cancelling anything when the medicine has no refill reminders.
        if (reminders == null || reminders.size() <= 0)
            return;
        // The medicine's alarm is cancelled once per refill reminder found
        for (int i = 0; i < reminders.size(); i++) {
            ReminderScheduler.getInstance().cancelMedicineAlarm(userMedicineId);
        }
    }

    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface pfizerMedsDataModelInterface) {
        Reminder reminder = (Reminder) pfizerMedsDataModelInterface;
        ContentValues values = new ContentValues();
        values.put("userMedicineId", reminder.getUserMedicineId());
        values.put("reminderTime", reminder.getReminderTime());
        // isRefill is read back with getString, and the queries bind it as the text "1" or "0".
        values.put("isRefill", reminder.getIsRefill());
        return values;
    }

    @Override
    public ArrayList<Reminder> readList(Cursor cursor) {
        ArrayList<Reminder> reminders = new ArrayList<>();
        // Builds one Reminder per row and closes the cursor in finally; an empty cursor gives an
        // empty list.
        try {
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = new Reminder();
                    reminder.setUserMedicineId(cursor.getInt(cursor.getColumnIndex("userMedicineId")));
                    reminder.setReminderTime(cursor.getLong(cursor.getColumnIndex("reminderTime")));
                    reminder.setIsRefill(cursor.getString(cursor.getColumnIndex("isRefill")));
                    reminders.add(reminder);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reminders;
    }


}
