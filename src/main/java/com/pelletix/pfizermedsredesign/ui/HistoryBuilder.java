/*
 * Builds the daily, weekly and monthly medication-history lists and today/week/month dosage totals
 * by querying the dosages table, joined to UserMedicines, through the shared DatabaseManager. Each
 * history method starts at a given timestamp and walks backwards to a lower bound read from the
 * stored "terms_agreed_date" preference. For each period it formats a title, decrypts each stored
 * medicine name with the database cipher key and IV, picks a display count and unit, and sorts the
 * entries with the shared name comparator. The daily, weekly and monthly loops open the database
 * and close it again within each iteration, so every period pairs one open with one close.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.database.Cursor;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.HistoryData;
import com.pelletix.pfizermedsredesign.data_model.HistoryMedicine;
import com.pelletix.pfizermedsredesign.data_model.Mood;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database.DatabaseManager;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.MoodDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.util.Language;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/*** <code>HistoryBuilder</code> processes and constructs the data that is used for
 *   displaying medications information.
 * @see HistoryData
 * @see HistoryMedicine
 */
public class HistoryBuilder
{
    /**
     * Case-insensitive comparator for ordering
     * {@link com.pelletix.pfizermedsredesign.data_model.HistoryMedicine HistoryMedicine} by
     * name. Where names are the same ignoring case, names are then compared
     * case-sensitively.
     */
    private final static Comparator<HistoryMedicine> medicineNameComparator =
            new Comparator<HistoryMedicine>() {
        // Medicine names must be non-null, because the case-insensitive comparison dereferences
        // both.
        @Override
        public int compare(HistoryMedicine one, HistoryMedicine two)
        {
            String nameOne = one.getMedicineName();
            String nameTwo = two.getMedicineName();
            // Example: "aspirin" and "Aspirin" tie here, so the case-sensitive compareTo decides,
            // and "Aspirin" sorts first because 'A' (65) is below 'a' (97).
            int result = String.CASE_INSENSITIVE_ORDER.compare(nameOne, nameTwo);
            if(result == 0)
            {
                result = nameOne.compareTo(nameTwo);
            }
            return result;
        }
    };

    /**
     * Formats the week title from the later of the given dates
     * @param startTime
     * @param endTime
     * @return formatted week title
     */
    private static String formatWeekTitle(long startTime, long endTime) {

        // The title is built from whichever instant is later. getWeeklyHistory passes the week
        // start and the agreement instant, so a week that starts before the agreement instant is
        // titled from the agreement date.
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startTime);

        // The date pattern comes from a string resource and the locale from the app's current
        // language, so titles follow the selected language.
        SimpleDateFormat weekRangeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.history_week_title_date_format), Language.getCurrentLocale());
        String dateText = "";
        if (endTime > startDate.getTimeInMillis()) {
            // DateFormat.format(Object) accepts the long as a Number and treats it as epoch
            // milliseconds.
            dateText = weekRangeFormat.format(endTime);
        } else {
            dateText = weekRangeFormat.format(startDate.getTime());
        }

        // The title template gets exactly one argument: the formatted date.
        return String.format(PfizerMedsApplication.getAppContext().getString(R.string.history_week_month_title), dateText);
    }

    /**
     * Formats the month title from the given dates
     * @param month
     * @param year
     * @return formatted month title
     */
    private static String formatMonthTitle(int month, int year) {

        // The day is set to the 1st first, so that a shorter month does not roll over into the
        // next one. month is 0-based (0 = January).
        Calendar monthDate = Calendar.getInstance();
        monthDate.set(Calendar.DAY_OF_MONTH, 1);
        monthDate.set(Calendar.YEAR, year);
        monthDate.set(Calendar.MONTH, month);

        String monthFormatString = PfizerMedsApplication.getAppContext().getString(R.string.history_month_title_date_format);
        SimpleDateFormat monthFormat = new SimpleDateFormat(monthFormatString, Language.getCurrentLocale());   // month & year title

        // Only the day, year and month were set, so the time of day is that of the current moment.
        return monthFormat.format(monthDate.getTime());
    }

    /**
     * Formats the day title from the given timestamp
     * @param timestamp
     * @return formatted day title
     */
    private static String formatDayTitle(long timestamp) {

        String dayFormatString = PfizerMedsApplication.getAppContext().getString(R.string.history_day_title_date_format);
        SimpleDateFormat dayFormat = new SimpleDateFormat(dayFormatString, Language.getCurrentLocale());   // day title

        // The timestamp is formatted as epoch milliseconds, the same way as in formatWeekTitle.
        return dayFormat.format(timestamp);
    }


    /**
     * <p>Gets a daily history of patient's taken medicines starting from the specified
     * datetime. The resulting List is returned and is ordered from most recent (given
     * datetime) to least recent according to the date part of the specified datetime. The
     * dates is determined by consulting this application's terms and conditions agreement
     * date preference. <i>No information outside the date range determined by this
     * user preference will be collected</i></p>
     *
     * @param timestamp Datetime to consider.
     *
     * @return List of HistoryData objects
     * @see #getWeeklyHistory(long)
     * @see #getMonthlyHistory(long)
     */
    public static ArrayList<HistoryData> getDailyHistory (long timestamp)
    {
        ArrayList<HistoryData> history = new ArrayList<>();


        // The cast relies on getPreference returning a Long when it is given a Long default. A
        // missing preference yields the default 0L.
        long dateFirstRunAgree = (long) com.pelletix.pfizermedsredesign.ui.PreferenceStore.getPreference("terms_agreed_date", 0L);

        // Loop by day
        for (; timestamp >= DateTimeUtils.dayBound(dateFirstRunAgree, 0); timestamp = DateTimeUtils.minusOneDay(timestamp))
        {
            // The loop makes one pass per calendar day, moving timestamp back a day at a time
            // while it is at or after the start of the agreement day. The list therefore runs
            // newest first and has an entry for every day, even days with no doses.
            HistoryData historyData = new HistoryData();
            historyData.setTitleDate(formatDayTitle(timestamp));

            // A day with no mood record keeps HistoryData's default mood type.
            Mood mood = new MoodDao().getMood(timestamp);
            if (mood != null) {
                historyData.setMoodType(mood.getMoodType());
            }

            // The subquery sums pillsPerDose per medicine over the day's doses whose takenTime is
            // neither of the two excluded values, and the join then adds name, type and
            // doseQuantity. Example: two taken doses of 2 pills each give one row with
            // pillsPerDose 4.
            String sql = "SELECT medicineName,type,doseQuantity,pillsPerDose "
                    + "FROM "
                    + "(SELECT userMedicineId, SUM(pillsPerDose) AS pillsPerDose,dosageDate "
                        + "FROM dosages "
                        + "WHERE takenTime != ?  "
                        + "AND takenTime != ?  "
                        + "AND dosageDate BETWEEN ? AND ?  " // Start and end of the day
                        + "GROUP BY userMedicineId) AS dosages "
                    + "INNER JOIN UserMedicines "
                    + "ON UserMedicines.userMedicineId = dosages.userMedicineId";

            // Dosages without a taken time excluded
            String[] whereArgs = new String[]{"", "0", String.valueOf(DateTimeUtils.dayBound(timestamp, 0)),
                    String.valueOf(DateTimeUtils.dayBound(timestamp, 1))};

            // This open is balanced by the closeDatabase call at the end of the iteration, which
            // runs even when the cursor is null.
            Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, whereArgs);
            if (cursor != null)
            {
                // A day with no matching rows leaves the medicines list unset on its HistoryData.
                if (cursor.moveToFirst())
                {
                    ArrayList<HistoryMedicine> medicines = new ArrayList<>();
                    do
                    {
                        HistoryMedicine medicine = new HistoryMedicine();

                        // Retrieve and decrypt Medicine Name
                        String medicineName = cursor.getString(cursor.getColumnIndex("medicineName"));
                        // Names are stored encrypted and are decrypted with the same key and IV
                        // that the database helper supplies elsewhere.
                        String decryptedMedicineName = AesCrypto.decrypt(DatabaseHelper.getCipherKey(),
                                DatabaseHelper.getCipherIv(), medicineName);
                        medicine.setMedicineName(decryptedMedicineName);

                        medicine.setMedicineType(cursor.getInt(cursor.getColumnIndex("type")));

                        // Default dosage unit
                        int pillsPerDose = cursor.getInt(cursor.getColumnIndex("pillsPerDose"));
                        // Unit precedence: a non-empty unit from the medication type wins.
                        // Otherwise the plural "times" string is used above 1 and the singular
                        // string at exactly 1, and a count of 0 leaves the unit unset.
                        MedicationType medicationType = MedicationType.getInstance().getById(cursor.getInt(cursor.getColumnIndex("type")));
                        if (medicationType.getUnits() != null && !medicationType.getUnits().isEmpty()) {
                            medicine.setDosageUnit(medicationType.getUnits());
                        } else if (pillsPerDose > 1) {
                            medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_times));
                        } else if (pillsPerDose == 1) {
                            medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_time_single));
                        }

                        // Show number of doses for measured injectables
                        if (medicine.getMedicineType() == MedicationType.getInstance().getByName(PfizerMedsApplication.getAppContext().getResources().getString(R.string.medication_type_injectable_measured)).getTypeCode()) {
                            // For the measured-injectable type, the summed amount divided by
                            // doseQuantity gives the number of doses. Example: 60 with
                            // doseQuantity 20 gives 3, and 50 gives 2 because integer division
                            // truncates.
                            int totalTakenCount = pillsPerDose / cursor.getInt(cursor.getColumnIndex("doseQuantity"));
                            medicine.setTotalTakenCount(totalTakenCount);

                            // This replaces any unit chosen above, including a type unit. A count
                            // of 0 keeps the earlier unit.
                            if (totalTakenCount > 1) {
                                medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_times));
                            } else if (totalTakenCount == 1) {
                                medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_time_single));
                            }
                        } else {
                            // Every other type displays the summed pillsPerDose directly.
                            medicine.setTotalTakenCount(pillsPerDose);
                        }

                        medicines.add(medicine);
                    } while (cursor.moveToNext());
                    // Sorting by name makes display order independent of the row order the query
                    // returns.
                    Collections.sort(medicines, medicineNameComparator);
                    historyData.setMedicines(medicines);
                }

                cursor.close();
            }

            DatabaseManager.getInstance().closeDatabase();
            // The day is added even when it has no medicines, so the list has no gaps between
            // days.
            history.add(historyData);
        }

        return history;
    }

    /**
     * @param timestampStart
     * @param timestampEnd
     * @return ArrayList<HistoryMedicine> pair of dosageDate and medicine names in the defined period
     */
    public static ArrayList<HistoryMedicine> getMedicinesInRange(long timestampStart, long timestampEnd) {
        // Rows are grouped by medicine and by dosageDate, so one entry is produced per medicine
        // per distinct dosageDate, newest first as ordered in the SQL. Medicine type is not set
        // here.
        final ArrayList<HistoryMedicine> medicines = new ArrayList<>();
        final String sql = "SELECT medicineName,dosageDate,doseQuantity,type,pillsPerDose "
                + "FROM (SELECT userMedicineId, SUM(pillsPerDose) AS pillsPerDose,dosageDate "
                + "FROM dosages WHERE takenTime != ?  AND takenTime != ?  "
                + "AND CAST(dosageDate AS INTEGER) >= ?  "
                + "AND CAST(dosageDate AS INTEGER) <= ?  "
                + "GROUP BY userMedicineId , dosageDate) AS dosages "
                + "INNER JOIN UserMedicines ON UserMedicines.userMedicineId = dosages.userMedicineId "
                + "ORDER BY CAST(dosageDate AS INTEGER) DESC ";
        // Dosages without a taken time excluded
        final String[] whereArgs = new String[]{"", "0", String.valueOf(DateTimeUtils.dayBound(timestampStart, 0)), String.valueOf(DateTimeUtils.dayBound(timestampEnd, 1))};
        // The range runs from the start of the first day to the end bound of the last day,
        // compared after casting dosageDate to an integer.
        final Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, whereArgs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final HistoryMedicine medicine = new HistoryMedicine();
                    // Retrieve and decrypt Medicine Name
                    String medicineName = cursor.getString(cursor.getColumnIndex("medicineName"));

                    String decryptedMedicineName = AesCrypto.decrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), medicineName);
                    medicine.setMedicineName(decryptedMedicineName);
                    // The count is the raw summed pillsPerDose, with none of the
                    // measured-injectable division the history methods apply.
                    medicine.setTotalTakenCount(cursor.getInt(cursor.getColumnIndex("pillsPerDose")));


                    // Default
                    int pillsPerDose = cursor.getInt(cursor.getColumnIndex("pillsPerDose"));
                    MedicationType medicationType = MedicationType.getInstance().getById(cursor.getInt(cursor.getColumnIndex("type")));
                    if (medicationType.getUnits() != null && !medicationType.getUnits().isEmpty()) {
                        medicine.setDosageUnit(medicationType.getUnits());
                    } else if (pillsPerDose > 1) {
                        medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_times));
                    } else if (pillsPerDose == 1) {
                        medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_time_single));
                    }
                    // Keeping the grouped dosageDate lets callers bucket the entries by day.
                    medicine.setDate(cursor.getLong(cursor.getColumnIndex("dosageDate")));
                    medicines.add(medicine);
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return medicines;
    }


    /**
     * <p>Gets a weekly history of patient's taken medicines starting from the specified
     * datetime. The resulting List is returned and is ordered from most recent (given
     * datetime) to least recent according to the date part of the specified datetime. The
     * dates is determined by consulting this application's terms and conditions agreement
     * date preference. <i>No information outside the date range determined by this
     * user preference will be collected</i></p>
     *
     * @param timestamp Datetime to consider.
     *
     * @return List of HistoryData objects
     * @see #getDailyHistory(long)
     * @see #getMonthlyHistory(long)
     */
    public static ArrayList<HistoryData> getWeeklyHistory (long timestamp)
    {
        ArrayList<HistoryData> history = new ArrayList<>();


        long dateFirstRunAgree = (long) com.pelletix.pfizermedsredesign.ui.PreferenceStore.getPreference("terms_agreed_date", 0L);

        // Week bounds: date first moves forward to the Sunday, as judged by Language.isSunday,
        // that ends the week containing timestamp, and that day becomes endDate.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        while (!Language.isSunday(date)) { // Last day of week
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        long endDate = date.getTimeInMillis();

        // It then walks back to Monday but stops at the agreement day, so the oldest week can
        // start mid-week. Example: agreement on a Wednesday gives a first week running Wednesday
        // to Sunday.
        while (Language.isNotMonday(date) && DateTimeUtils.dayBound(date.getTimeInMillis(), 0) > DateTimeUtils.dayBound(dateFirstRunAgree, 0)) { // First day of week
            date.add(Calendar.DAY_OF_MONTH, -1);
        }
        long startDate = date.getTimeInMillis();

        // Loop by week
        while (endDate >= DateTimeUtils.dayBound(dateFirstRunAgree, 0))
        {
            // Each pass produces one week, newest first, while the week's end is on or after the
            // start of the agreement day.
            HistoryData data = new HistoryData();
            data.setTitleDate(formatWeekTitle(startDate, dateFirstRunAgree));

            // Unlike the daily and monthly queries, this one buckets doses by takenTime falling
            // inside the week's day bounds, not by dosageDate.
            String sql = "SELECT medicineName,type,doseQuantity,pillsPerDose,weekNumber,yearNumber "
                    + "FROM  "
                    + "(SELECT userMedicineId, SUM(pillsPerDose) AS pillsPerDose,weekNumber,yearNumber "
                    + "FROM dosages WHERE takenTime >= ?  "
                    + "AND takenTime <= ?  "
                    + "GROUP BY userMedicineId) AS dosages "
                    + "INNER JOIN UserMedicines "
                    + "ON UserMedicines.userMedicineId = dosages.userMedicineId";

            // Taken between start and end of the week
            String[] whereArgs = new String[]{String.valueOf(DateTimeUtils.dayBound(startDate, 0)), String.valueOf(DateTimeUtils.dayBound(endDate, 1))};

            // Opened once per week and closed at the end of the pass, even when the cursor is
            // null.
            Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, whereArgs);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    ArrayList<HistoryMedicine> medicines = new ArrayList<>();
                    do
                    {
                        // Retrieve and decrypt Medicine Name
                        String medicineName = cursor.getString(cursor.getColumnIndex("medicineName"));
                        String decryptedMedicineName = AesCrypto.decrypt(DatabaseHelper.getCipherKey(),
                                DatabaseHelper.getCipherIv(), medicineName);
                        // Rows whose name decrypts to null or an empty string are dropped.
                        // getDailyHistory does not apply this check.
                        if (decryptedMedicineName != null && !decryptedMedicineName.isEmpty()) {
                            HistoryMedicine medicine = new HistoryMedicine();
                            medicine.setMedicineName(decryptedMedicineName);

                            medicine.setMedicineType(cursor.getInt(cursor.getColumnIndex("type")));

                            // Default dosage unit
                            int pillsPerDose = cursor.getInt(cursor.getColumnIndex("pillsPerDose"));
                            MedicationType medicationType = MedicationType.getInstance().getById(cursor.getInt(cursor.getColumnIndex("type")));
                            if (medicationType.getUnits() != null && !medicationType.getUnits().isEmpty()) {
                                medicine.setDosageUnit(medicationType.getUnits());
                            } else if (pillsPerDose > 1) {
                                medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_times));
                            } else if (pillsPerDose == 1) {
                                medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_time_single));
                            }

                            // Show number of doses for measured injectables
                            if (medicine.getMedicineType() == MedicationType.getInstance().getByName(PfizerMedsApplication.getAppContext().getResources().getString(R.string.medication_type_injectable_measured)).getTypeCode()) {
                                // This uses the same dose-count conversion as getDailyHistory.
                                // Example: 40 with doseQuantity 20 gives 2 and the unit "times".
                                int totalTakenCount = pillsPerDose / cursor.getInt(cursor.getColumnIndex("doseQuantity"));
                                medicine.setTotalTakenCount(totalTakenCount);
                                if (totalTakenCount > 1) {
                                    medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_times));
                                } else if (totalTakenCount == 1) {
                                    medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_time_single));
                                }
                            } else {
                                medicine.setTotalTakenCount(pillsPerDose);
                            }

                            medicines.add(medicine);
                        }
                    } while (cursor.moveToNext());
                    // Sorted by name so weekly order matches the daily and monthly views.
                    Collections.sort(medicines, medicineNameComparator);
                    data.setMedicines(medicines);
                }

                cursor.close();
            }

            DatabaseManager.getInstance().closeDatabase();
            history.add(data);

            // One day before the week's first day is the previous week's last day, which becomes
            // the next endDate. After the clamped oldest week, this lands on the day before the
            // agreement day, so the loop ends.
            date.add(Calendar.DAY_OF_MONTH, -1); // Last day of previous week
            endDate = date.getTimeInMillis();

            // Walks back to Monday again, clamped at the agreement day as for the first week.
            while (Language.isNotMonday(date) && DateTimeUtils.dayBound(date.getTimeInMillis(), 0) > DateTimeUtils.dayBound(dateFirstRunAgree, 0)) { // First day of week
                date.add(Calendar.DAY_OF_MONTH, -1);
            }
            startDate = date.getTimeInMillis();
        }

        return history;
    }



    /**
     * <p>Gets a monthly history of patient's taken medicines starting from the specified
     * datetime. The resulting List is returned and is ordered from most recent (given
     * datetime) to least recent according to the date part of the specified datetime. The
     * dates is determined by consulting this application's terms and conditions agreement
     * date preference. <i>No information outside the date range determined by this
     * user preference will be collected</i></p>
     *
     * @param timestamp Datetime to consider.
     *
     * @return List of HistoryData objects
     * @see #getDailyHistory(long)
     * @see #getWeeklyHistory(long)
     */
    public static ArrayList<HistoryData> getMonthlyHistory (long timestamp)
    {
        ArrayList<HistoryData> history = new ArrayList<>();

        long dateFirstRunAgree = (long) com.pelletix.pfizermedsredesign.ui.PreferenceStore.getPreference("terms_agreed_date", 0L);

        // Start date for history data
        Calendar calStartDate = Calendar.getInstance();
        // The month and year of the agreement instant form the inclusive lower bound. Months are
        // 0-based Calendar values.
        calStartDate.setTimeInMillis(dateFirstRunAgree);

        final int startMonth = calStartDate.get(Calendar.MONTH);
        final int startYear = calStartDate.get(Calendar.YEAR);

        // End date for history data
        Calendar dateEnd = Calendar.getInstance();
        dateEnd.setTimeInMillis(timestamp);

        // The month and year of the given timestamp form the first, newest entry.
        int month = dateEnd.get(Calendar.MONTH);
        int year = dateEnd.get(Calendar.YEAR);


        // Example: a timestamp in March 2021 and agreement in November 2020 give March, February,
        // January, December and November, five entries.
        while (year > startYear || (year == startYear && month >= startMonth))
        {
            HistoryData data = new HistoryData();
            data.setTitleDate(formatMonthTitle(month, year));

            // monthNumber is compared with the 0-based Calendar month, the same convention
            // getDosageTotals relies on. The two excluded takenTime values mark doses not taken.
            String sql = "SELECT medicineName,type,doseQuantity,pillsPerDose,monthNumber,yearNumber "
                    + "FROM  "
                    + "(SELECT userMedicineId, SUM(pillsPerDose) AS pillsPerDose,monthNumber,yearNumber "
                    + "FROM dosages WHERE takenTime != ?  "
                    + "AND takenTime != ?  "
                    + "AND yearNumber = ?  "
                    + "AND monthNumber = ?  "
                    + "GROUP BY userMedicineId) AS dosages "
                    + "INNER JOIN UserMedicines "
                    + "ON UserMedicines.userMedicineId = dosages.userMedicineId";

            // Dosages without a taken time excluded
            String[] whereArgs = new String[]{"", "0", String.valueOf(year), String.valueOf(month)};

            Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(sql, whereArgs);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    ArrayList<HistoryMedicine> medicines = new ArrayList<>();
                    do
                    {
                        // Retrieve and decrypt Medicine Name
                        String medicineName = cursor.getString(cursor.getColumnIndex("medicineName"));
                        String decryptedMedicineName = AesCrypto.decrypt(DatabaseHelper.getCipherKey(),
                                DatabaseHelper.getCipherIv(), medicineName);
                        // Names that decrypt to null or empty are skipped, as in the weekly view.
                        if (decryptedMedicineName != null && !decryptedMedicineName.isEmpty()) {
                            HistoryMedicine medicine = new HistoryMedicine();
                            medicine.setMedicineName(decryptedMedicineName);

                            medicine.setMedicineType(cursor.getInt(cursor.getColumnIndex("type")));

                            // Default dosage unit
                            int pillsPerDose = cursor.getInt(cursor.getColumnIndex("pillsPerDose"));
                            MedicationType medicationType = MedicationType.getInstance().getById(cursor.getInt(cursor.getColumnIndex("type")));
                            if (medicationType.getUnits() != null && !medicationType.getUnits().isEmpty()) {
                                medicine.setDosageUnit(medicationType.getUnits());
                            } else if (pillsPerDose > 1) {
                                medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_times));
                            } else if (pillsPerDose == 1) {
                                medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_time_single));
                            }

                            // Show number of doses for measured injectables
                            if (medicine.getMedicineType() == MedicationType.getInstance().getByName(PfizerMedsApplication.getAppContext().getResources().getString(R.string.medication_type_injectable_measured)).getTypeCode()) {
                                // Same dose-count conversion for measured injectables: summed
                                // amount divided by doseQuantity, truncated.
                                int totalTakenCount = pillsPerDose / cursor.getInt(cursor.getColumnIndex("doseQuantity"));
                                medicine.setTotalTakenCount(totalTakenCount);
                                if (totalTakenCount > 1) {
                                    medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_times));
                                } else if (totalTakenCount == 1) {
                                    medicine.setDosageUnit(PfizerMedsApplication.getAppContext().getString(R.string.history_time_single));
                                }
                            } else {
                                medicine.setTotalTakenCount(pillsPerDose);
                            }

                            medicines.add(medicine);
                        }
                    } while (cursor.moveToNext());
                    Collections.sort(medicines, medicineNameComparator);
                    data.setMedicines(medicines);
                }

                cursor.close();
            }

            // Closed once per month, pairing the open above.
            DatabaseManager.getInstance().closeDatabase();
            history.add(data);

            // Calendar.add rolls the year back, so January 2021 becomes December 2020.
            dateEnd.add(Calendar.MONTH, -1);
            month = dateEnd.get(Calendar.MONTH);
            year = dateEnd.get(Calendar.YEAR);
        }

        return history;
    }


    /**
     * Returns six counts in this order: today total, today taken, week total, week taken, month
     * total, month taken. Each is summed from pillPerDose over one query of dosages.
     */
    public static int[] getDosageTotals(){

        // Start of today; the week and month bounds are derived from it.
        long today = DateTimeUtils.startOfToday();
        int statToday = 0;
        int statTodayTaken = 0;
        int statWeek = 0;
        int statWeekTaken = 0;
        int statMonth = 0;
        int statMonthTaken = 0;

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(today);
        // The month number is 0-based and is compared directly with each dosage's monthNumber.
        int currentMonthNumber = c.get(Calendar.MONTH);

        // Walks back to Monday; if today is Monday, the week starts today.
        while(Language.isNotMonday(c)){
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        long startWeek = c.getTimeInMillis();

        c.setTimeInMillis(today);
        // The 1st of the current month, at today's start time.
        c.set(Calendar.DAY_OF_MONTH, 1);
        long startMonth = c.getTimeInMillis();

        // One query covers both periods by starting at whichever began first. Example: if today is
        // Tuesday the 1st, the week began the previous Monday, in the prior month, so that Monday
        // is the lower bound.
        long startDate = DateTimeUtils.dayBound(Math.min(startMonth, startWeek), 0);
        long endDate   = DateTimeUtils.dayBound(today, 1);

        DosageDao dosageDao = new DosageDao();
        // The cast makes dosageDate compare numerically with the string bounds.
        String whereClause = " CAST(dosageDate AS INTEGER) >= ? AND CAST(dosageDate AS INTEGER) <= ?";
        String[] whereArgs = {String.valueOf(startDate), String.valueOf(endDate)};

        ArrayList<Dosage> dosages = dosageDao.select(null, whereClause, whereArgs, null, null);
        // With no dosages, all six totals stay 0.
        if(dosages!=null && dosages.size()>0){
            for(Dosage dosage : dosages){

                String[] where  = {String.valueOf(dosage.getUserMedicineId())};
                UserMedicineDao userMedicineDao = new UserMedicineDao();
                // Each dosage triggers its own lookup of its user medicine, and get(0) requires
                // that row to exist.
                ArrayList<UserMedicine> userMedicines = userMedicineDao.select(null, "userMedicineId = ? ", where, null, null);

                UserMedicine userMedicine = userMedicines.get(0);

                // Type 0 and measured injectables count as 1 per dosage whatever their stored
                // amount, so an injectable dosage of 40 adds 1. The change is not written back
                // here.
                if(userMedicine.getType()== 0 ||
                        userMedicine.getType() == MedicationType.getInstance().getByName(PfizerMedsApplication.getAppContext().getString(R.string.medication_type_injectable_measured)).getTypeCode()){
                    dosage.setPillPerDose(1);
                }


                // The month is matched by monthNumber alone, so previous-month dosages that the
                // week start pulls into the range drop out here.
                if(dosage.getMonthNumber()==currentMonthNumber){
                    // Month
                    statMonth += dosage.getPillPerDose();
                    // A takenTime of 0 means not taken; any other value counts as taken.
                    if(dosage.getTakenTime() != 0)
                        statMonthTaken += dosage.getPillPerDose();
                }

                // Counts a dosage when its day overlaps the span from week start to today.
                if( startWeek <= DateTimeUtils.dayBound(dosage.getDosageDate(), 1) &&
                    DateTimeUtils.dayBound(dosage.getDosageDate(), 0) <= today)
                {
                    // Week
                    statWeek += dosage.getPillPerDose();
                    if(dosage.getTakenTime() != 0)
                        statWeekTaken += dosage.getPillPerDose();
                }

                // Both instants are truncated to midnight, so any dosage time within today
                // matches.
                if(( DateTimeUtils.withTime(dosage.getDosageDate(), 0, 0, 0, 0) == DateTimeUtils.withTime(today, 0, 0, 0, 0) )){
                    // Today
                    statToday += dosage.getPillPerDose();
                    if(dosage.getTakenTime() != 0)
                        statTodayTaken += dosage.getPillPerDose();
                }
            }
        }
        // The order here is the contract callers index into.
        return new int[]{statToday, statTodayTaken, statWeek, statWeekTaken, statMonth, statMonthTaken};
    }



}
