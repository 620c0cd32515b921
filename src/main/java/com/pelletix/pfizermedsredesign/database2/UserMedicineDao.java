/*
 * Maps UserMedicine objects to and from rows of the UserMedicines table through BaseDao, which is
 * given the table name. toContentValues builds the column values from an object, and readList
 * turns a query cursor back into objects. The medicine-name columns are encrypted on the way in
 * and decrypted on the way out, using the key and IV from DatabaseHelper. The static finders each
 * build a fresh DAO, run a select and return the first row or null. The deactivation methods
 * compare against a cutoff that DateTimeUtils.withTime computes from the current time.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.util.Language;

import java.util.ArrayList;
import java.util.Calendar;

public class UserMedicineDao extends BaseDao<UserMedicine> {

    public UserMedicineDao() {
        super("UserMedicines");
    }

    /**
     * Returns only the first match, or null when there is none; if several rows share the master
     * id, the row returned depends on the order select produces.
     */
    public static UserMedicine findByMasterMedicineId(final String masterMedicineId) {
        ArrayList<UserMedicine> userMedicines = new UserMedicineDao().select(null, "masterMedicineId = ?", new String[]{String.valueOf(masterMedicineId)}, null, null);

        if (userMedicines != null && userMedicines.size() > 0) {
            return userMedicines.get(0);
        }
        return null;

    }


    /**
     * Writes both endDate, set to today's cutoff, and isActive 0 for a single row; an unknown id
     * updates nothing.
     */
    public static void deactivate(final int userMedicineId) {
        long deactivationTime = DateTimeUtils.withTime(Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0);
        new UserMedicineDao().executeSql(" UPDATE UserMedicines set endDate = ? , isActive = ? where userMedicineId= ?", new String[]{String.valueOf(deactivationTime), String.valueOf(0), String.valueOf(userMedicineId)});
    }


    /**
     * Issues one UPDATE per medicine, and a row changes only if its endDate is still below the
     * cutoff when the update runs, so a listed medicine whose end date has since moved later stays
     * active. An empty list issues no SQL, and a null list throws NullPointerException in the
     * for-each.
     */
    public static void deactivateEndedMedicines(final ArrayList<UserMedicine> endedMedicines) {
        long deactivationTime = DateTimeUtils.withTime(Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0);

        for (UserMedicine endedMedicine : endedMedicines) {
            new UserMedicineDao().executeSql(" UPDATE UserMedicines set isActive = ? where endDate< ? AND userMedicineId = ?", new String[]{String.valueOf(0), String.valueOf(deactivationTime), String.valueOf(endedMedicine.getUserMedicineId())});
        }

    }

    public static UserMedicine findById(final int userMedicineId) {
        ArrayList<UserMedicine> userMedicines = new UserMedicineDao().select(null, "userMedicineId = ?", new String[]{String.valueOf(userMedicineId)}, null, null);
        if (userMedicines != null && userMedicines.size() > 0) {
            return userMedicines.get(0);
        }
        return null;
    }


    /**
     * The caller's selection and arguments are passed through unchanged; the result is the first
     * row or null.
     */
    public static UserMedicine findFirst(final String selection, final String[] selectionArgs) {
        ArrayList<UserMedicine> userMedicines = new UserMedicineDao().select(null, selection, selectionArgs, null, null);
        if (userMedicines != null && userMedicines.size() > 0) {
            return userMedicines.get(0);
        }
        return null;
    }


    /**
     * Active means isActive = 1 here; returns null rather than an empty list when nothing matches,
     * so callers must check for null before iterating.
     */
    public static ArrayList<UserMedicine> findEndedActive() {
        long endingTime = DateTimeUtils.withTime(Calendar.getInstance().getTimeInMillis(), 0, 0, 0, 0);

        ArrayList<UserMedicine> userMedicines = new UserMedicineDao().select(null, "endDate < ? AND isActive = ?", new String[]{String.valueOf(endingTime), String.valueOf(1)}, null, null);
        if (userMedicines != null && userMedicines.size() > 0) {
            return userMedicines;
        }
        return null;
    }


    @Override
    protected ContentValues toContentValues(final PfizerMedsDataModelInterface dataModel) {
        // Any other model type fails this cast with ClassCastException.
        UserMedicine userMedicine = (UserMedicine) dataModel;
        ContentValues contentValues = new ContentValues();
        // userMedicineId is never put, so an update keeps the row's id; every column name here
        // must match readList, including the capitalised StartDate.
        contentValues.put("createdDate", userMedicine.getCreatedDate());
        contentValues.put("doseAfterDays", userMedicine.getDoseAfterDays());
        contentValues.put("doseQuantity", userMedicine.getDoseQuantity());
        contentValues.put("endDate", userMedicine.getEndDate());
        contentValues.put("frequencyId", userMedicine.getFrequency());
        contentValues.put("isActive", userMedicine.getActive());
        contentValues.put("lastUpdatedDate", userMedicine.getLastUpdatedDate());
        contentValues.put("masterMedicineId", userMedicine.getMedicineId());

        // Only the encrypted name is stored; this column and the lower-case one use the same key
        // and IV.
        contentValues.put("medicineName", AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), userMedicine.getMedicineName()));

        // A null or empty name leaves medicineNameLowerCase out of the values; lower-casing uses
        // the app's current locale, so the same name can give different text under different
        // languages.
        if (!TextUtils.isEmpty(userMedicine.getMedicineName())) {
            contentValues.put("medicineNameLowerCase", AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), userMedicine.getMedicineName().toLowerCase(Language.getCurrentLocale())));
        }
        contentValues.put("numberOfDosage", userMedicine.getNumberOfFrequencyPerDay());
        contentValues.put("secondStartDate", userMedicine.getSecondStartDate());
        contentValues.put("StartDate", userMedicine.getStartDate());
        contentValues.put("totalPills", userMedicine.getTotalPills());
        contentValues.put("type", userMedicine.getType());
        contentValues.put("refillCount", userMedicine.getRefillCount());
        contentValues.put("onDuration", userMedicine.getmOnDuration());
        contentValues.put("offDuration", userMedicine.getmOffDuration());

        return contentValues;
    }

    @Override
    public ArrayList<UserMedicine> readList(final Cursor cursor) {
        ArrayList<UserMedicine> userMedicines = new ArrayList<>();
        try {
            // An empty cursor skips the loop, and the method returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    UserMedicine userMedicine = new UserMedicine();


                    // Every column read here must be present in the cursor, because getColumnIndex
                    // returns -1 for a column it lacks.
                    userMedicine.setUserMedicineId(cursor.getInt(cursor.getColumnIndex("userMedicineId")));
                    userMedicine.setDoseAfterDays(cursor.getInt(cursor.getColumnIndex("doseAfterDays")));
                    userMedicine.setDoseQuantity(cursor.getInt(cursor.getColumnIndex("doseQuantity")));
                    userMedicine.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createdDate")));
                    userMedicine.setEndDate(cursor.getLong(cursor.getColumnIndex("endDate")));
                    userMedicine.setFrequency(cursor.getInt(cursor.getColumnIndex("frequencyId")));
                    // isActive is read back as an int, the same 1 or 0 that the deactivate methods
                    // and findEndedActive compare against.
                    userMedicine.setIsActive(cursor.getInt(cursor.getColumnIndex("isActive")));
                    userMedicine.setLastUpdatedDate(cursor.getLong(cursor.getColumnIndex("lastUpdatedDate")));
                    userMedicine.setMedicineId(cursor.getString(cursor.getColumnIndex("masterMedicineId")));

                    userMedicine.setMedicineName(AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("medicineName"))));

                    // Decrypted separately from the name; rows saved with an empty name never had
                    // this column written.
                    String medicineNameLowerCase = AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), cursor.getString(cursor.getColumnIndex("medicineNameLowerCase")));
                    userMedicine.setMedicineNameLowerCase(medicineNameLowerCase);

                    userMedicine.setNumberOfFrequencyPerDay(cursor.getInt(cursor.getColumnIndex("numberOfDosage")));
                    userMedicine.setSecondStartDate(cursor.getLong(cursor.getColumnIndex("secondStartDate")));
                    userMedicine.setStartDate(cursor.getLong(cursor.getColumnIndex("StartDate")));
                    userMedicine.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    userMedicine.setTotalPills(cursor.getInt(cursor.getColumnIndex("totalPills")));
                    userMedicine.setRefillCount(cursor.getInt(cursor.getColumnIndex("refillCount")));
                    userMedicine.setmOnDuration(cursor.getInt(cursor.getColumnIndex("onDuration")));
                    userMedicine.setmOffDuration(cursor.getInt(cursor.getColumnIndex("offDuration")));

                    userMedicines.add(userMedicine);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed here even when a read throws, so callers must not use it after
            // readList returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return userMedicines;
    }


    public void updateMedicine(UserMedicine userMedicine) {
        // Matches on userMedicineId, so the object must carry the id it was read with.
        new UserMedicineDao().update(userMedicine, "userMedicineId = ? ", new String[]{String.valueOf(userMedicine.getUserMedicineId())});
    }

    public UserMedicine findLatest() {
        // The last argument carries SQL that sorts by userMedicineId descending and keeps one row,
        // giving the row with the highest id; an empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return new UserMedicineDao().select(null, null, null, null, "userMedicineId DESC LIMIT 1").get(0);
    }
}
