/*
 * Keeps one medicine's totals for a history date and turns them into a four-value CSV row.
 * toCSVArray formats the stored date with a pattern taken from string resources and the current
 * locale, then orders the values according to an app setting.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.content.Context;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.ui.AppSettings;
import com.pelletix.pfizermedsredesign.util.Language;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HistoryMedicine {

    /**
     * Epoch milliseconds passed to SimpleDateFormat. There is no getter, so toCSVArray is the only
     * place that reads this field.
     */
    private long mDate;
    private int mMedicineType;
    private int mTotalTakenCount;
    private String mDosageUnit;
    private String mMedicineName;

    public String getDosageUnit() {
        return mDosageUnit;
    }

    public String getMedicineName() {
        return mMedicineName;
    }

    public int getMedicineType() {
        return mMedicineType;
    }

    public int getTotalTakenCount() {
        return mTotalTakenCount;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setDosageUnit(String dosageUnit) {
        mDosageUnit = dosageUnit;
    }

    public void setMedicineName(String medicineName) {
        mMedicineName = medicineName;
    }

    public void setMedicineType(int medicineType) {
        mMedicineType = medicineType;
    }

    public void setTotalTakenCount(int totalTakenCount) {
        mTotalTakenCount = totalTakenCount;
    }

    public String[] toCSVArray() {
        String[] parts;
        Calendar calendar = Calendar.getInstance(Language.getCurrentLocale());
        calendar.setTimeInMillis(mDate);
        Context context = PfizerMedsApplication.getAppContext();
        String format = context.getString(R.string.export_history_date_format);
        // A new formatter is built on every call. SimpleDateFormat is not thread-safe, so sharing
        // one instance across calls would need locking.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Language.getCurrentLocale());
        String formattedDate = sdf.format(mDate);
        // Both branches hold the same four values in opposite orders. The count becomes text, so 3
        // becomes "3", and a null name or unit stays null in the array.
        if (AppSettings.isDateFirst()) {
            parts = new String[]{
                    mDosageUnit,
                    String.valueOf(mTotalTakenCount),
                    mMedicineName,
                    formattedDate
            };
        } else {
            parts = new String[]{
                    formattedDate,
                    mMedicineName,
                    String.valueOf(mTotalTakenCount),
                    mDosageUnit
            };
        }
        return parts;
    }
}
