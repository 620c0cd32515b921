/*
 * Reads and writes rows of the dosages table as Dosage objects through BaseDao's select,
 * selectWhere, update and executeSql, with static entry points that each build a fresh DAO.
 * Queries filter by user medicine id, by a day window from DateTimeUtils.dayBound, and by
 * takenTime, where 0 marks a dosage not yet taken. Resetting a medicine cancels its alarms before
 * changing any row, because cancelAlarms reads the same rows to rebuild each alarm's request code.
 * The two aggregate queries open the database directly through DatabaseManager and close it
 * afterwards.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.database.DatabaseManager;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DosageDao extends BaseDao<Dosage> {

	public DosageDao(){
		// Binds the DAO to the dosages table; the raw SQL strings below also name this table
		// literally, so a rename must change both.
		super("dosages");
	}

	/**
	 * Selects by dosageId and returns the first match, or null when no row has that id.
	 */
	public static Dosage getDosageById(int dosageId){
		DosageDao dao = new DosageDao();
		ArrayList<Dosage> dosages = dao.select(null, DosageColumns.DOSAGE_ID + " = ?", new String[] {String.valueOf(dosageId)}, null, null);
		if(dosages != null && dosages.size() > 0) {
			return dosages.get(0);
		}
		return null;
	}

	/**
	 * Keeps only active rows (isActive stored as 1) of one user medicine inside the day window of
	 * date whose reminder time is not yet past; e.g. called at 10:00, a 09:00 reminder is left out
	 * and an 18:00 one is kept. Returns null rather than an empty list.
	 */
	public static ArrayList<Dosage> getActiveDosagesForDate(int userMedicineId, long date) {
		DosageDao dosageDao = new DosageDao();

		ArrayList<Dosage> dosages = dosageDao.select(null,
				DosageColumns.USER_MEDICINE_ID +  " = ? AND " +
						DosageColumns.DOSAGE_DATE + " BETWEEN ? AND ? " +
						"AND " +
						DosageColumns.IS_ACTIVE + " = ? " +
						"AND " +
						DosageColumns.REMINDER_TIME + " >= ?",
				new String[]{String.valueOf(userMedicineId),String.valueOf(DateTimeUtils.dayBound(date, 0)),
						String.valueOf(DateTimeUtils.dayBound(date, 1)),
						String.valueOf(1),
						String.valueOf(Calendar.getInstance().getTimeInMillis())}, null, null);

		if(dosages != null && dosages.size() > 0) {
			return dosages;
		}
		return null;
	}

	/**
	 * Taken dosages (takenTime not 0) of one user medicine at one body part, newest takenTime
	 * first; null when there are none.
	 */
	public static ArrayList<Dosage> getTakenDosagesForBodyPart(int userMedicineId, String bodyPartId) {	

		DosageDao dosageDao = new DosageDao();

		ArrayList<Dosage> dosages = dosageDao.select(null, 
				DosageColumns.USER_MEDICINE_ID +  " = ? AND " +
						DosageColumns.BODY_PART_ID + " = ? " +
						"AND " +
						DosageColumns.TAKEN_TIME + " != ? ", 
						new String[] {String.valueOf(userMedicineId),bodyPartId, "0"}, null, DosageColumns.TAKEN_TIME + " DESC");

		if(dosages != null && dosages.size() > 0) {
			return dosages;
		}
		return null;
	}

	/**
	 * Unlike getActiveDosagesForDate this spans every user medicine, and it also requires
	 * takenTime = 0, so it yields the active dosages of that day still due now or later; null when
	 * none.
	 */
	public static ArrayList<Dosage> getUntakenDosagesForDate(long dosageTime) {

		DosageDao dosageDao = new DosageDao();
		ArrayList<Dosage> dosages = dosageDao.select(null,
				DosageColumns.DOSAGE_DATE + " BETWEEN ? AND ? " +
						"AND " +
						DosageColumns.TAKEN_TIME + " = ? " +
						"AND " +
						DosageColumns.IS_ACTIVE + " = ? " +
						"AND " +
						DosageColumns.REMINDER_TIME + " >= ?",
				new String[]{String.valueOf(DateTimeUtils.dayBound(dosageTime, 0)),
						String.valueOf(DateTimeUtils.dayBound(dosageTime, 1)),
						"0",
						String.valueOf(1),
						String.valueOf(Calendar.getInstance().getTimeInMillis())}, null, null);
		
		if(dosages != null && dosages.size() > 0) {
			return dosages;
		}
		return null;
	}
	

	/**
	 * A null model returns false without touching the database; otherwise the row is matched by
	 * its dosageId and BaseDao.update's result is returned.
	 */
	public static boolean updateDosage(Dosage model) {
		if(model == null)
			return false;

		DosageDao dosageDao = new DosageDao();
		boolean isUpdated = dosageDao.update(model, DosageColumns.DOSAGE_ID + " = ?", new String[] { String.valueOf(model.getDosageId()) });

		return isUpdated;
	}

	/**
	 * Cancels the alarms of a user medicine, deactivates its dosages before today and its taken
	 * dosages of today, deletes its untaken dosages from today on and deactivates the medicine.
	 * @param userMedicineId id of the user medicine
	 */
	public static void resetDosagesForMedicine(int userMedicineId) {
		// Must run first: the DELETE below removes untaken rows whose week, month, year and
		// dosageId are needed to rebuild the alarm request codes.
		cancelAlarms(userMedicineId);
		DosageDao dosageDao = new DosageDao();
		//Set active to false where the dosage date is before today.
		String sql = " UPDATE dosages set " +
					DosageColumns.IS_ACTIVE	+" = ? where " +
					DosageColumns.DOSAGE_DATE + " < ? AND " +
					DosageColumns.USER_MEDICINE_ID + " = ? ";
		Calendar cal = Calendar.getInstance();
		// todaysTime is the start of today, so the comparison "< todaysTime" matches only earlier
		// days.
		long todaysTime = DateTimeUtils.withTime(cal.getTimeInMillis(), 0, 0, 0, 0);
		dosageDao.executeSql(sql, new String[] {String.valueOf(0), String.valueOf(todaysTime), String.valueOf(userMedicineId)});



		//Keep today's taken dosages but set isActive to false.
		sql = " UPDATE dosages set " +
				DosageColumns.IS_ACTIVE + " = ? where " +
				DosageColumns.DOSAGE_DATE + " BETWEEN ? AND ? AND " +
				DosageColumns.USER_MEDICINE_ID + " = ? AND " +
				DosageColumns.TAKEN_TIME + " != ?";
		// The day window comes from the current time, and takenTime != 0 keeps untaken rows out so
		// the DELETE below can remove them.
		dosageDao.executeSql(sql, new String[] {String.valueOf(0), String.valueOf(DateTimeUtils.dayBound(System.currentTimeMillis(), 0)),
				String.valueOf(DateTimeUtils.dayBound(System.currentTimeMillis(), 1)), String.valueOf(userMedicineId), "0"});

		//Delete the untaken dosages from today on.
		sql = " DELETE " +  " from dosages where " +
				DosageColumns.DOSAGE_DATE + " >= ? AND " +
				DosageColumns.USER_MEDICINE_ID + " =? AND " +
				DosageColumns.TAKEN_TIME + " == ?";
		// takenTime == 0 spares taken dosages, so today's taken rows, already deactivated above,
		// remain as history.
		dosageDao.executeSql(sql, new String[] {String.valueOf(todaysTime),
				String.valueOf(userMedicineId), "0"});
		
		
		//Deactivate user medicine here.
		UserMedicineDao.deactivate(userMedicineId);
	}



	/**
	 * Returns the dosages of a user medicine taken today.
	 * @param userMedicineId is an Key for userMedicine table.
	 * @return the taken dosages, or null if there are none
	 */
	public static ArrayList<Dosage> getTakenDosagesForMedicine(int userMedicineId) {
		DosageDao dosageDao = new DosageDao();

		ArrayList<Dosage> dosages = dosageDao.select(null,
				DosageColumns.USER_MEDICINE_ID +  " = ? AND " +
						DosageColumns.TAKEN_TIME + " != ? AND " +
						DosageColumns.DOSAGE_DATE + " BETWEEN ? AND ?",
				new String[] {String.valueOf(userMedicineId), "0",
						String.valueOf(DateTimeUtils.dayBound(System.currentTimeMillis(), 0)),
						String.valueOf(DateTimeUtils.dayBound(System.currentTimeMillis(), 1))},
				null, null);

		if(dosages != null && dosages.size() > 0) {
			return dosages;
		}
		return null;
	}

	/**
	 * For each medicine UserMedicineDao.findEndedActive returns, deactivates its dosages dated
	 * before today; a null list does nothing. Unlike resetDosagesForMedicine it neither cancels
	 * alarms nor deletes rows.
	 */
	public static void deactivateExpiredDosages() {
		ArrayList<UserMedicine> medicineList = UserMedicineDao.findEndedActive();
		if(medicineList != null) {
			for(UserMedicine userMedicine : medicineList) {
				DosageDao dosageDao = new DosageDao();
				//Set active to false where the dosage date is before today.
				String sql = " UPDATE dosages set " +
						DosageColumns.IS_ACTIVE	+" = ? where " +
						DosageColumns.DOSAGE_DATE + " < ? AND " +
						DosageColumns.USER_MEDICINE_ID + " = ?";
				Calendar cal = Calendar.getInstance();
				long todaysTime = DateTimeUtils.withTime(cal.getTimeInMillis(), 0, 0, 0, 0);
				dosageDao.executeSql(sql, new String[] {String.valueOf(0),
						String.valueOf(todaysTime),
						String.valueOf(userMedicine.getUserMedicineId())});
			}
			// Runs once, after all dosage updates, for the whole list.
			UserMedicineDao.deactivateEndedMedicines(medicineList);
		}
	}

	/**
	 * Sums pillsPerDose over taken dosages whose isLatestCourse is 1; e.g. taken doses of 2, 2 and
	 * 1 pills give 5. Dosages cleared by clearLatestCourse drop out of the sum.
	 */
	public static int getTotalPillsTaken(int userMedicineId) {
		int totalPills = 0;
		try {
			SQLiteDatabase db = DatabaseManager
					.getInstance().openDatabase();
			Cursor queryCursor = db.query("dosages",
					new String[]{"sum(" + DosageColumns.COLUMN_PILLS_PER_DOSE + ")"},
					"dosages." + DosageColumns.USER_MEDICINE_ID + " = ? AND " +
							"dosages." + DosageColumns.TAKEN_TIME + " != ? AND " +
							"dosages." + DosageColumns.IS_LATEST_COURSE + " = ?",
					new String[]{String.valueOf(userMedicineId),
							String.valueOf(0), String.valueOf(1)},
					null, null, null);

			// An aggregate without GROUP BY returns one row, so the loop body runs once.
			if (queryCursor.getCount() > 0) {
				queryCursor.moveToFirst();

				do {
					// SUM over no matching rows yields NULL, which is mapped to 0; the column is
					// looked up by the same expression text used in the projection, so both
					// strings must stay identical.
					totalPills = queryCursor.isNull(0) ? 0 : queryCursor.getInt(queryCursor
							.getColumnIndex("sum(" + DosageColumns.COLUMN_PILLS_PER_DOSE + ")"));
				} while (queryCursor.moveToNext());

				queryCursor.close();
			}
		}finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return totalPills;
	}

	/**
	 * This method  returns the latest date on which pills were taken.
	 */
	public static long getLatestDosageDate(int userMedicineId) {
		// There is no isLatestCourse filter here, so earlier courses count too; the result is 0
		// when nothing was taken.
		long latestDate = 0;
		SQLiteDatabase db = DatabaseManager
				.getInstance().openDatabase();

		Cursor queryCursor = db.query("dosages",
				new String[] {"max(" + DosageColumns.DOSAGE_DATE + ")"},
				"dosages." + DosageColumns.USER_MEDICINE_ID + " = ? AND " +
						"dosages." + DosageColumns.TAKEN_TIME + " != ? " ,
				new String[] {String.valueOf(userMedicineId),	String.valueOf(0)},
				null,  null, null);
		if(queryCursor.getCount() > 0) {
			queryCursor.moveToFirst();
			do {
				// MAX over no rows yields NULL, mapped to 0L.
				latestDate = queryCursor.isNull(0) ? 0L : queryCursor.getLong(queryCursor
							.getColumnIndex("max(" + DosageColumns.DOSAGE_DATE + ")"));
			} while (queryCursor.moveToNext());
			queryCursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return latestDate;
	}

	/**
	 * Returns the five most recently taken dosages, or null if there are none.
	 */
	public static ArrayList<Dosage> getRecentTakenDosages(int userMedicineId) {
		DosageDao dao = new DosageDao();
		// The string "5" is passed as the limit; with takenTime DESC these are the five newest
		// taken dosages.
		ArrayList<Dosage> dosages = dao.selectWhere( DosageColumns.USER_MEDICINE_ID + " = ? AND " +
				DosageColumns.TAKEN_TIME + " != ? ", new String[] {String.valueOf(userMedicineId),
				"0"}, DosageColumns.TAKEN_TIME + " DESC ", String.valueOf(5));

		if(dosages != null && dosages.size() > 0) {
			return dosages;
		}
		return null;
	}

	/**
	 * Groups the taken dosages by body part; the dosageId of each group holds its count.
	 */
	public static ArrayList<Dosage> getTakenDosageGroups(int userMedicineId) {
		DosageDao dosageDao = new DosageDao();

		// Aliasing COUNT as dosageId lets readList, which reads columns by name, carry the count
		// in dosageId. With userMedicineId fixed by the WHERE, grouping gives one row per
		// bodyPartId; e.g. four taken doses at two body parts yield two rows. SQLite fills the
		// other columns of each row from one row of its group.
		ArrayList<Dosage> dosages = dosageDao.select(new String[] {"*", "COUNT (" + DosageColumns.DOSAGE_ID + ") AS " + DosageColumns.DOSAGE_ID},
				DosageColumns.USER_MEDICINE_ID + " = ? AND " +
						DosageColumns.TAKEN_TIME + " != ? ",
				new String[] {String.valueOf(userMedicineId),
						"0"},
				DosageColumns.USER_MEDICINE_ID + "," +
						DosageColumns.BODY_PART_ID, null	);

		if(dosages != null && dosages.size() > 0) {
			return dosages;
		}
		return null;
	}

	/**
	 * Sets isLatestCourse to 0 on every dosage of the medicine, removing them all from
	 * getTotalPillsTaken's sum.
	 */
	public static void clearLatestCourse(int userMedicineId) {
		DosageDao dosageDao = new DosageDao();
		//Mark all dosages of this medicine as not belonging to the latest course.
		String sql = " UPDATE dosages set " +
				DosageColumns.IS_LATEST_COURSE + " = ? where " +
				DosageColumns.USER_MEDICINE_ID + " = ? ";
		dosageDao.executeSql(sql, new String[] {String.valueOf(0), String.valueOf(userMedicineId)});
	}
	/////////////// Helper Methods /////////////////
	private static void cancelAlarms(int userMedicineId) {
		DosageDao dao = new DosageDao();
		ArrayList<Dosage> dosages = dao.select(null, DosageColumns.USER_MEDICINE_ID + " = ? ",
				new String[] {String.valueOf(userMedicineId)}, null, null);
		if(dosages != null && dosages.size() > 0) {
			for( int i = 0; i < dosages.size(); i++) {
				int requestCode = ReminderScheduler.combineTimeKey(dosages.get(i).getWeekNumber(),
						dosages.get(i).getMonthNumber(), dosages.get(i).getYearNumber(),
						dosages.get(i).getDosageId());
				ReminderScheduler.getInstance().cancelMedicineAlarm(requestCode);
			}
			ReminderDao.cancelRemindersForMedicine(userMedicineId);
		}
	}


	/**
	 * Column names of the dosages table, shared by the query strings, toContentValues and
	 * readList.
	 */
	public static interface DosageColumns {
		public static final String MEDICINE_ID = "medicineId";
		public static final String DOSAGE_ID = "dosageId";
		public static final String DOSAGE_DATE = "dosageDate";
		public static final String TAKEN_TIME = "takenTime";
		public static final String REMINDER_TIME = "reminderTime";
		public static final String BODY_PART_ID = "bodyPartId";
		public static final String IS_ACTIVE = "isActive";
		public static final String MONTH_NUMBER = "monthNumber";
		public static final String WEEK_NUMBER = "weekNumber";
		public static final String YEAR_NUMBER = "yearNumber";
		public static final String LAST_UPDATED_DATE = "lastUpdatedDate";
		public static final String IS_PARTIAL = "isPartial";
		public static final String USER_MEDICINE_ID = "userMedicineId";
		public static final String COLUMN_PILLS_PER_DOSE = "pillsPerDose";
		public static final String IS_LATEST_COURSE = "isLatestCourse";
	}

	/**
	 * Writes every stored field except dosageId, so an update never rewrites a row's id; a model
	 * that is not a Dosage makes the cast throw ClassCastException.
	 */
	@Override
	protected ContentValues toContentValues(PfizerMedsDataModelInterface model) {
		Dosage dosage = (Dosage) model;
		ContentValues v = new ContentValues();
		v.put(DosageColumns.MEDICINE_ID, dosage.getMedicineId());
		v.put(DosageColumns.DOSAGE_DATE, dosage.getDosageDate());
		v.put(DosageColumns.BODY_PART_ID, dosage.getBodyPartId());
		v.put(DosageColumns.IS_ACTIVE, dosage.getActive());
		v.put(DosageColumns.REMINDER_TIME, dosage.getReminderTime());
		v.put(DosageColumns.TAKEN_TIME, dosage.getTakenTime());
		v.put(DosageColumns.MONTH_NUMBER, dosage.getMonthNumber());
		v.put(DosageColumns.WEEK_NUMBER, dosage.getWeekNumber());
		v.put(DosageColumns.YEAR_NUMBER, dosage.getYearNumber());
		v.put(DosageColumns.LAST_UPDATED_DATE, dosage.getLastUpdatedDate());
		v.put(DosageColumns.IS_PARTIAL, dosage.getIsPartial());
		v.put(DosageColumns.USER_MEDICINE_ID, dosage.getUserMedicineId());
		v.put(DosageColumns.COLUMN_PILLS_PER_DOSE, dosage.getPillPerDose());
		v.put(DosageColumns.IS_LATEST_COURSE, dosage.getIsLatestCourse());
		return v;
	}
	/**
	 * Reads each column by name and closes the cursor in finally, so the cursor cannot be reused
	 * afterwards. An empty cursor gives an empty list, which the static query methods turn into
	 * null.
	 */
	@Override
	public ArrayList<Dosage> readList(Cursor cursor) {		
		ArrayList<Dosage> list = new ArrayList<Dosage>();

		Dosage model;

		try {
			if (cursor.moveToFirst()) {
				do {
					model = new Dosage();
					model.setMedicineId(cursor.getString(cursor
							.getColumnIndex(DosageColumns.MEDICINE_ID)));
					model.setDosageId(cursor.getInt(cursor.getColumnIndex(DosageColumns.DOSAGE_ID)));
					model.setDosageDate(cursor.getLong(cursor.getColumnIndex(DosageColumns.DOSAGE_DATE)));
					model.setMonthNumber(cursor.getInt(cursor.getColumnIndex(DosageColumns.MONTH_NUMBER)));
					model.setWeekNumber(cursor.getInt(cursor.getColumnIndex(DosageColumns.WEEK_NUMBER)));
					model.setYearNumber(cursor.getInt(cursor.getColumnIndex(DosageColumns.YEAR_NUMBER)));
					model.setBodyPartId(cursor.getString(cursor.getColumnIndex(DosageColumns.BODY_PART_ID)));
					model.setIsActive(cursor.getInt(cursor.getColumnIndex(DosageColumns.IS_ACTIVE)));
					model.setTakenTime(cursor.getLong(cursor.getColumnIndex(DosageColumns.TAKEN_TIME)));
					model.setReminderTime(cursor.getLong(cursor.getColumnIndex(DosageColumns.REMINDER_TIME)));
					model.setLastUpdatedDate(cursor.getLong(cursor.getColumnIndex(DosageColumns.LAST_UPDATED_DATE)));
					model.setIsPartial(cursor.getInt(cursor.getColumnIndex(DosageColumns.IS_PARTIAL)));
					model.setUserMedicineId(cursor.getInt(cursor.getColumnIndex(DosageColumns.USER_MEDICINE_ID)));
					model.setPillPerDose(cursor.getInt(cursor.getColumnIndex(DosageColumns.COLUMN_PILLS_PER_DOSE)));
					model.setIsLatestCourse(cursor.getInt(cursor.getColumnIndex(DosageColumns.IS_LATEST_COURSE)));
					list.add(model);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
