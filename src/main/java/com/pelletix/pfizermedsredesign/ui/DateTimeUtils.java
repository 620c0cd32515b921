package com.pelletix.pfizermedsredesign.ui;

import android.text.format.DateUtils;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;
import com.pelletix.pfizermedsredesign.util.Language;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {


    public static long startOfToday() {
        return startOfDay(0);
    }

    public static long startOfDay(long currentTimeStamp) {
        return withTime(currentTimeStamp, 0, 0, 0, 0);
    }

    public static long withTime(long currentTimeStamp, int hour, int minute, int second, int ms) {
        Calendar c = Calendar.getInstance();
        if (currentTimeStamp != 0) c.setTimeInMillis(currentTimeStamp);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTimeInMillis();
    }

    /**
     * Parses a date string in the specified input format (read as GMT) and returns its timestamp.
     *
     * @param stringformat the format of the input date string
     * @param date         the input date string to be parsed
     * @return the timestamp in milliseconds, or 0 if the date could not be parsed
     */
    private static long parseWithFormat(String stringformat, String date) {
        long resultTimeStamp = 0;
        try {
            SimpleDateFormat inputDateFormat = new SimpleDateFormat(stringformat, Locale.getDefault());
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat finalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String formattedDate = finalDateFormat.format(inputDateFormat.parse(date));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            Date dateTime = simpleDateFormat.parse(formattedDate);
            resultTimeStamp = dateTime.getTime();
        } catch (ParseException exception) {
            ExceptionHandler.handleException(exception);
        }
        return resultTimeStamp;
    }



    /**
     * Formats the given time in milliseconds into a string representation based on the provided date format.
     *
     * @param timeInMillis the time in milliseconds to be formatted
     * @param formatCode   an integer value representing the desired date format
     * @return a string representation of the formatted time
     */
    public static String formatDate(long timeInMillis, int formatCode) {
        SimpleDateFormat timeFormat;

        switch (formatCode) {
            case 104:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.twelve_hour_format), Language.getCurrentLocale());
                break;
            case 105:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.time_month_day_format), Language.getCurrentLocale());
                break;
            case 107:
                SimpleDateFormat dateFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.year_month_format), Language.getCurrentLocale());
                dateFormat.setTimeZone(TimeZone.getTimeZone(PfizerMedsApplication.getAppContext().getString(R.string.gmt_format)));
                String datePart = dateFormat.format(timeInMillis);
                SimpleDateFormat timeOfDayFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.minute_time_second_format), Language.getCurrentLocale());
                timeOfDayFormat.setTimeZone(TimeZone.getTimeZone(PfizerMedsApplication.getAppContext().getString(R.string.gmt_format)));
                return datePart + "T" + timeOfDayFormat.format(timeInMillis) + "Z";
            case 103:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.month_format), Language.getCurrentLocale());
                break;
            case 106:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.time_month_date_format), Language.getCurrentLocale());
                break;
            case 108:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.start_on_date_format), Language.getCurrentLocale());
                break;
            case 110:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.minute_time_second_format_video_duration), Language.getCurrentLocale());
                timeFormat.setTimeZone(TimeZone.getTimeZone(PfizerMedsApplication.getAppContext().getString(R.string.gmt_format)));
                break;
            case 101:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.plain_date_format), Language.getCurrentLocale());
                break;
            case 102:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.day_format),Language.getCurrentLocale());
                break;
            case 109:
                timeFormat = new SimpleDateFormat(PfizerMedsApplication.getAppContext().getString(R.string.day_full_format),Language.getCurrentLocale());
                break;
            default:
                return null;
        }
        return timeFormat.format(timeInMillis);
    }

    /**
     * Create a Calendar instance with the specified year, month, and day.
     *
     * @param year  The year for the Calendar
     * @param month The month for the Calendar (0-based, where January is 0)
     * @param day   The day for the Calendar
     * @return A Calendar instance with the specified year, month, and day
     */
    public static Calendar createCalendar(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        return cal;
    }

    /**
     * Checks whether a stored timestamp identified by the provided key is considered expired.
     *
     * @param keyTimeStamp The key used to retrieve the stored timestamp from preferences
     * @return `true` if the stored timestamp is expired, `false` otherwise
     */
    public static boolean isExpired(String keyTimeStamp) {
        //1. Get Stored TimeMilliseconds based on passed key
        long storedTimeStamp = (Long) PreferenceStore.getPreference(keyTimeStamp, 0l);
        //2. Get Current TimeMilliseconds
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(PfizerMedsApplication.getAppContext().getString(R.string.utc_format)));
        long currentTimeStamp = calendar.getTimeInMillis();
        //3. If duration between is more than a day | else false
        return (storedTimeStamp != 0) ? (currentTimeStamp - storedTimeStamp) > DateUtils.DAY_IN_MILLIS : false;
    }

    /**
     * Subtracts one day from a given time in milliseconds.
     *
     * @param time The time in milliseconds from which one day will be subtracted
     * @return The new time in milliseconds with one day subtracted
     */
    public static long subtractDay(long time) {
        return time - DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Sets the time bound for a given date to either the beginning or the end of the day.
     *
     * @param timeInMillis The date in milliseconds for which the time should be adjusted
     * @param bound        0 to set the time to the beginning of the day (00:00:00.000), any other value for the end (23:59:59.999)
     * @return The modified date in milliseconds with the adjusted time
     */
    public static long dayBound(long timeInMillis, int bound) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        if (bound == 0) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
        }
        return cal.getTimeInMillis();
    }

    /**
     * Retrieves a stored timestamp identified by the provided key from preferences and formats it
     * into an ISO-style date and time string.
     *
     * @param keyTimeStamp The key used to retrieve the stored timestamp from preferences
     * @return A formatted date and time string representing the stored timestamp
     */
    static String formatStoredTime(String keyTimeStamp) {
        long storedTimeStamp = (Long) PreferenceStore.getPreference(keyTimeStamp, 0l);
        return formatDate(storedTimeStamp, 107);
    }

    /**
     * Subtracts one day from the specified time.
     *
     * @param time The time in milliseconds from which one day will be subtracted
     * @return The new time in milliseconds with one day subtracted
     */
    public static long minusOneDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.DATE, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Parses a date in IsoTime format and returns its timestamp.
     *
     * @param date The date string in IsoTime format to be parsed
     * @return The timestamp (in milliseconds) of the parsed date
     */
    public static long parseIsoDate(String date) {
        return parseWithFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", date);
    }

    /**
     * Adds one day to the specified time.
     *
     * @param time The time in milliseconds to which one day will be added
     * @return The new time in milliseconds with one day added
     */
    public static long plusOneDay(long time) {
        return time + DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Adds 60 days to the specified time.
     *
     * @param time The time in milliseconds to which 60 days will be added
     * @return The new time in milliseconds with 60 days added
     */
    public static long plusSixtyDays(long time) {
        return time + 5184000000L;
    }
}
