/*
 * Holds one reminder: a time as a long, a refill flag kept as a string, and an int user-medicine
 * id. Gson serializes these under their Java field names. Parsing returns a new Reminder and
 * leaves the receiver untouched.
 */
package com.pelletix.pfizermedsredesign.data_model;

import com.google.gson.Gson;

public class Reminder extends PfizerMedsDataModelInterface {

    /**
     * Kept as text; nothing in this class converts it to a boolean.
     */
    private String mIsRefill;
    private long mReminderTime;
    private int mUserMedicineId;

    public long getReminderTime() {
        return mReminderTime;
    }

    public void setReminderTime(long mReminderTime) {
        this.mReminderTime = mReminderTime;
    }

    public String getIsRefill() {
        return mIsRefill;
    }

    public void setIsRefill(String mIsRefill) {
        this.mIsRefill = mIsRefill;
    }

    public int getUserMedicineId() {
        return mUserMedicineId;
    }

    public void setUserMedicineId(int mUserMedicineId) {
        this.mUserMedicineId = mUserMedicineId;
    }

    @Override
    public PfizerMedsDataModelInterface fromJSON(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, this.getClass());
    }

    @Override
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
