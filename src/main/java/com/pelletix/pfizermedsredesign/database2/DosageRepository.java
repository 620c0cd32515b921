/*
 * Reads dosage and medicine rows from the local SQLite database for dashboard views and turns each
 * row into a DashBoardDosage through one shared readList mapper. Every query method opens the
 * database through the DatabaseManager singleton, runs a raw query bound to dates from
 * DateTimeUtils, and calls closeDatabase afterwards, so each open is paired with a close. readList
 * consumes and closes the cursor it is given, and decrypts medicine names with AesCrypto using the
 * key and IV from DatabaseHelper. countActiveMedicines, getActiveMedicines and
 * getEndedMedicineDosages share one date cutoff, so their results stay consistent with each other.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database.DatabaseManager;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;

import java.util.ArrayList;

/**
 * Repository bound to the "dosages" table through BaseDao, whose query methods also join or read
 * UserMedicines with their own SQL.
 */
public class DosageRepository extends BaseDao<DashBoardDosage> {

    public DosageRepository() {
        super("dosages");
    }

    /**
     * Counts UserMedicines rows whose endDate is on or after the withTime(0L, 0, 0, 0, 0) cutoff,
     * the same condition getActiveMedicines uses, so the count matches that list's size; the ORDER
     * BY has no effect on the count.
     */
    public static int countActiveMedicines() {
        Cursor cursor =null;
        try {
            String query="SELECT userMedicineId FROM UserMedicines \n" +
                    "WHERE endDate >= ? ORDER BY lastUpdatedDate DESC;";
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    cursor = db.rawQuery(query,new String[] {String.valueOf(DateTimeUtils.withTime(0L, 0, 0, 0, 0))});
                   // The count comes from cursor.getCount() without reading any row, and the
                   // finally block still runs after this return, releasing the cursor and the
                   // database handle.
                   return cursor.getCount();
        }finally {
            if(cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface model) {
        return null;
    }

    /**
     * Returns the earliest untaken dosage (takenTime '0') of one medicine dated on or after the
     * cutoff, or null when there is none; for example, untaken dosages dated 10, 20 and 30 with a
     * cutoff of 15 yield the row dated 20.
     */
    public DashBoardDosage getNextDosageForMedicine(int userMedicineId) {
        // With GROUP BY userMedicineId there is at most one row, and SQLite fills the bare columns
        // dosageId, reminderTime and takenTime from the row that holds min(dosageDate).
        String query = "SELECT min(dosageDate) AS dosageDate, dosageId, reminderTime, takenTime FROM dosages \n"
                + "WHERE takenTime = '0'"
                + " AND dosageDate >= ? AND userMedicineId = ? "
                + " GROUP BY  userMedicineId";


        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Arguments follow placeholder order: the date cutoff first, then the medicine id.
        ArrayList<DashBoardDosage> dosageArrayList = readList(db.rawQuery(query, new String[]{String.valueOf(DateTimeUtils.withTime(0L, 0, 0, 0, 0)), String.valueOf(userMedicineId)}));
        DatabaseManager.getInstance().closeDatabase();

        // readList returns an empty list rather than null when nothing matches, so the no-match
        // case ends at the null return below.
        if (dosageArrayList != null && dosageArrayList.size() > 0) {
            return dosageArrayList.get(0);
        }
        return null;
    }

    // Untaken doses come first, then taken ones; each group is split by reminder set and partial flag.
    public ArrayList<DashBoardDosage> getDosagesForDay(long dayInMillis) {

        // Eight subqueries are chained with UNION ALL, and each selects the same eighteen columns
        // in the same order, which UNION ALL requires; reminder-set untaken groups sort by
        // reminderTime then name, untaken groups without a reminder sort by name only, and taken
        // groups sort by takenTime then name. A dosage whose isPartial is neither '0' nor '1'
        // falls into no group and is left out.
        String query = "SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime != '0' AND d.takenTime = '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '0'"
                + " ORDER BY d.reminderTime, u.medicineName ) DUMMY_NOTTAKEN_REM1"
                + " UNION ALL"
                + " SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime != '0' AND d.takenTime = '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '1'"
                + " ORDER BY d.reminderTime, u.medicineName ) DUMMY_NOTTAKEN_REM2"
                + " UNION ALL"
                + " SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime = '0' AND d.takenTime = '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '0'"
                + " ORDER BY u.medicineName ) DUMMY_NOTTAKEN_NOREM1"
                + " UNION ALL"
                + " SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime = '0' AND d.takenTime = '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '1'"
                + " ORDER BY u.medicineName ) DUMMY_NOTTAKEN_NOREM2"
                + " UNION ALL"
                + " SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime != '0' AND d.takenTime != '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '0'"
                + " ORDER BY d.takenTime, u.medicineName ) DUMMY_TAKEN_REM1"
                + " UNION ALL"
                + " SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime != '0' AND d.takenTime != '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '1'"
                + " ORDER BY d.takenTime, u.medicineName ) DUMMY_TAKEN_REM2"
                + " UNION ALL"
                + " SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime = '0' AND d.takenTime != '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '0'"
                + " ORDER BY d.takenTime, u.medicineName ) DUMMY_TAKEN_NOREM1"
                + " UNION ALL"
                + " SELECT * FROM "
                + "(SELECT u.userMedicineId, u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.isPartial,d.isLatestCourse, d.dosageDate, d.pillsPerDose, u.medicineName, u.type, u.totalPills, u.numberOfDosage, u.frequencyId, u.lastUpdatedDate, u.isActive, u.endDate, u.doseQuantity"
                + " FROM dosages d JOIN UserMedicines u ON d.userMedicineId = u.userMedicineId"
                + " WHERE d.reminderTime = '0' AND d.takenTime != '0' AND d.dosageDate  BETWEEN ? AND ? "
                + " AND d.isPartial = '1'"
                + " ORDER BY d.takenTime, u.medicineName ) DUMMY_TAKEN_NOREM2; ";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Sixteen arguments fill the eight BETWEEN pairs, each pair being dayBound(day, 0) then
        // dayBound(day, 1); BETWEEN includes both ends, and adding or removing a subquery above
        // needs the same change to this array.
        ArrayList<DashBoardDosage> dosageArrayList = readList(db.rawQuery(query, new String[]{
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 0)),
                String.valueOf(DateTimeUtils.dayBound(dayInMillis, 1))}));
        // The database is closed only after readList has read every row, because the cursor reads
        // from the open database.
        DatabaseManager.getInstance().closeDatabase();
        return dosageArrayList;
    }

    /**
     * Each column is looked up by name and applied only when the cursor has it, so one mapper
     * serves every query here; for example, getNextDosageForMedicine selects only dosageDate,
     * dosageId, reminderTime and takenTime, and every other setter is skipped for its rows.
     */
    @Override
    protected ArrayList<DashBoardDosage> readList(Cursor cursor) {
        ArrayList<DashBoardDosage> dashBoardDosages = new ArrayList<>();
        try {
            // An empty cursor fails moveToFirst, so the method returns an empty list rather than
            // null.
            if (cursor.moveToFirst()) {
                do {
                    DashBoardDosage dosage = new DashBoardDosage();

                    if (cursor.getColumnIndex("masterMedicineId") != -1)
                        dosage.setmMedicineId(cursor.getString(cursor.getColumnIndex("masterMedicineId")));

                    if (cursor.getColumnIndex("dosageId") != -1)
                        dosage.setmDosageId(cursor.getInt(cursor.getColumnIndex("dosageId")));

                    if (cursor.getColumnIndex("dosageDate") != -1)
                        dosage.setmDosageDate(cursor.getLong(cursor.getColumnIndex("dosageDate")));

                    if (cursor.getColumnIndex("reminderTime") != -1)
                        dosage.setmReminderTime(cursor.getLong(cursor.getColumnIndex("reminderTime")));

                    if (cursor.getColumnIndex("takenTime") != -1)
                        dosage.setmTakenTime(cursor.getLong(cursor.getColumnIndex("takenTime")));

                    if (cursor.getColumnIndex("type") != -1)
                        dosage.setmType(cursor.getInt(cursor.getColumnIndex("type")));

                    // Medicine names are stored encrypted, and each one is decrypted with the key
                    // and IV from DatabaseHelper as its row is read.
                    if (cursor.getColumnIndex("medicineName") != -1)
                        dosage.setmMedicineName(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("medicineName"))));

                    if (cursor.getColumnIndex("isPartial") != -1)
                        dosage.setmIsPartial(cursor.getInt(cursor.getColumnIndex("isPartial")));

                    if (cursor.getColumnIndex("totalPills") != -1)
                        dosage.setmTotalPills(cursor.getInt(cursor.getColumnIndex("totalPills")));

                    if (cursor.getColumnIndex("pillsPerDose") != -1)
                        dosage.setmPillsPerDose(cursor.getInt(cursor.getColumnIndex("pillsPerDose")));

                    if (cursor.getColumnIndex("frequencyId") != -1)
                        dosage.setFrequency(cursor.getInt(cursor.getColumnIndex("frequencyId")));

                    // isActive is read as a string, while isPartial and the other flags are read
                    // as ints.
                    if (cursor.getColumnIndex("isActive") != -1)
                        dosage.setmMedicationActive(cursor.getString(cursor.getColumnIndex("isActive")));

                    if (cursor.getColumnIndex("userMedicineId") != -1)
                        dosage.setmUserMedicineId(cursor.getInt(cursor.getColumnIndex("userMedicineId")));

                    if (cursor.getColumnIndex("endDate") != -1)
                        dosage.setmEndDate(cursor.getLong(cursor.getColumnIndex("endDate")));

                    if (cursor.getColumnIndex("doseQuantity") != -1)
                        dosage.setDoseQuantity(cursor.getInt(cursor.getColumnIndex("doseQuantity")));


                    dashBoardDosages.add(dosage);

                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when a setter or the decryption throws
            // partway through the rows.
            if(cursor != null)
                cursor.close();
        }
        return dashBoardDosages;
    }
    /**
     * Lists medicines whose endDate is before the cutoff, newest lastUpdatedDate first, with one
     * row per medicine because of GROUP BY userMedicineId.
     */
    public ArrayList<DashBoardDosage> getEndedMedicineDosages() {
        // The LEFT JOIN keeps medicines that have no dosages, and their dosage columns come back
        // null, which getInt and getLong read as 0. With no aggregate, the query does not fix
        // which dosage row supplies the d columns.
        String query = "SELECT u.masterMedicineId, d.dosageId, d.reminderTime, d.takenTime, d.dosageDate, u.userMedicineId, d.isPartial, d.pillsPerDose, u.medicineName, u.totalPills, u.type, u.numberOfDosage, u.isActive, u.lastUpdatedDate, u.frequencyId, u.endDate, u.doseQuantity FROM UserMedicines u\n" +
                "LEFT JOIN dosages  d \n" +
                "ON d.userMedicineId = u.userMedicineId \n" +
                "WHERE u.endDate < ? GROUP BY u.userMedicineId ORDER BY u.lastUpdatedDate DESC;";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The cutoff is the same withTime value that getActiveMedicines compares with >=, so any
        // medicine with a non-null endDate appears in exactly one of the two lists.
        ArrayList<DashBoardDosage> dashBoardDosages = readList(db.rawQuery(query, new String[]{String.valueOf(DateTimeUtils.withTime(0L, 0, 0, 0, 0))}));
        DatabaseManager.getInstance().closeDatabase();
        return dashBoardDosages;

    }
    /**
     * Returns the medicines whose endDate is on or after the cutoff, newest lastUpdatedDate first,
     * and its size equals countActiveMedicines.
     */
    public ArrayList<DashBoardDosage> getActiveMedicines() {
        // SELECT * reads only UserMedicines, so readList fills only the fields whose column names
        // that table has.
        String query = "SELECT * FROM UserMedicines \n" +
                "WHERE endDate >= ? ORDER BY lastUpdatedDate DESC;";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<DashBoardDosage> dashBoardDosages = readList(db.rawQuery(query,new String[] {String.valueOf(DateTimeUtils.withTime(0L, 0, 0, 0, 0))}));
        DatabaseManager.getInstance().closeDatabase();
        return dashBoardDosages;
    }
}
