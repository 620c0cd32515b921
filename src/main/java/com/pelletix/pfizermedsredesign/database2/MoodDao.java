/*
 * Stores mood entries in the Moods table, located by day rather than by exact time.
 * toContentValues stores moodDate after passing it through DateTimeUtils.withTime(date, 0, 0, 0,
 * 0). Every read and update finds a day's rows with an inclusive BETWEEN on dayBound(date, 0) and
 * dayBound(date, 1). getMoodForDate and getMood run the same query, one as a static method and one
 * on an instance.
 */
package com.pelletix.pfizermedsredesign.database2;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelletix.pfizermedsredesign.data_model.Mood;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.database.BaseDao;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;

import java.util.ArrayList;

public class MoodDao extends BaseDao<Mood> {
    public MoodDao() {
        super("Moods");
    }

    /**
     * Returns the first row in the day's range, or null; if several rows fall in the range, this
     * query does not fix which one comes first.
     */
    public static Mood getMoodForDate(long date) {
        MoodDao dao = new MoodDao();
        String whereClause = "moodDate BETWEEN ? AND ?";
        String[] whereArgs = new String[]{String.valueOf(DateTimeUtils.dayBound(date, 0)), String.valueOf(DateTimeUtils.dayBound(date, 1))};
        final ArrayList<Mood> moods = dao.select(null, whereClause, whereArgs, null, null);
        return (moods != null && moods.size() > 0) ? moods.get(0) : null;
    }

    /**
     * Uses the inherited update to overwrite every row whose moodDate falls in the mood's own day
     * range with this mood's values.
     */
    public static void saveMood(Mood mood) {
        MoodDao dao = new MoodDao();
        String whereClause = "moodDate BETWEEN ? AND ? ";
        dao.update(mood, whereClause, new String[]{String.valueOf(DateTimeUtils.dayBound(mood.getMoodDate(), 0)), String.valueOf(DateTimeUtils.dayBound(mood.getMoodDate(), 1))});
    }

    @Override
    protected ContentValues toContentValues(PfizerMedsDataModelInterface pfizerMedsDataModelInterface) {
        Mood mood = (Mood) pfizerMedsDataModelInterface;
        ContentValues values = new ContentValues();
        // The stored date is the withTime result rather than the raw timestamp, so lookups match
        // it by range.
        values.put("moodDate", DateTimeUtils.withTime(mood.getMoodDate(), 0, 0, 0, 0));
        values.put("moodType", mood.getMoodType());
        return values;
    }

    @Override
    public ArrayList<Mood> readList(Cursor cursor) {
        ArrayList<Mood> moods = new ArrayList<>();
        try {
            // Builds one Mood per row and closes the cursor in finally; an empty cursor gives an
            // empty list.
            if (cursor.moveToFirst()) {
                do {
                    Mood mood = new Mood();
                    mood.setMoodDate(cursor.getLong(cursor.getColumnIndex("moodDate")));
                    mood.setMoodType(cursor.getString(cursor.getColumnIndex("moodType")));
                    moods.add(mood);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return moods;
    }

    /**
     * Same query as getMoodForDate; it ignores this instance and builds a new dao.
     */
    public Mood getMood(long date) {
        MoodDao dao = new MoodDao();
        String whereClause = "moodDate BETWEEN ? AND ?";
        String[] whereArgs = new String[]{String.valueOf(DateTimeUtils.dayBound(date, 0)), String.valueOf(DateTimeUtils.dayBound(date, 1))};
        final ArrayList<Mood> moods = dao.select(null, whereClause, whereArgs, null, null);
        return (moods != null && moods.size() > 0) ? moods.get(0) : null;
    }

}
