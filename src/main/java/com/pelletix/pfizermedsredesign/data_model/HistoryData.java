/*
 * Groups one history entry: a title date and a mood type, both stored as strings, together with
 * the list of HistoryMedicine rows for that entry.
 */
package com.pelletix.pfizermedsredesign.data_model;

import java.util.ArrayList;

public class HistoryData {

    private String mTitleDate;

    private String mMoodType;

    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * up here. The field stays null until it is set.
     */
    private ArrayList<HistoryMedicine> mMedicines;

    public ArrayList<HistoryMedicine> getMedicines() {
        return mMedicines;
    }

    public String getMoodType() {
        return mMoodType;
    }

    public String getTitleDate() {
        return mTitleDate;
    }

    public void setMedicines(ArrayList<HistoryMedicine> medicines) {
        mMedicines = medicines;
    }

    public void setMoodType(String moodType) {
        mMoodType = moodType;
    }

    public void setTitleDate(String titleDate) {
        mTitleDate = titleDate;
    }

}
