/*
 * Bundles the values for one dashboard dose entry in a single object with getters and setters:
 * dose, reminder and taken times, medicine name and ids, pill counts, frequency, type and end
 * date. It implements Serializable, so Java serialization writes every non-transient field
 * declared here. Unlike the other models it does not implement Parcelable, and its accessors
 * mostly keep the m prefix in their names.
 */
package com.pelletix.pfizermedsredesign.data_model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or retyping a field changes that value, and instances serialized before the change then
 * fail to load.
 */
public class DashBoardDosage extends PfizerMedsDataModelInterface implements Serializable {

    /**
     * Dates and times are long values. The int flags and counts below, such as mIsPartial and
     * mType, are stored exactly as given, with no range check in this class.
     */
    private long mDosageDate;
    private long mReminderTime;
    private long mTakenTime;
    private String mMedicineId;
    /**
     * The field is spelled mDoseQuentity but is reached through getDoseQuantity and
     * setDoseQuantity. A serialized stream records the field name, so renaming the field breaks
     * reading data that was written earlier.
     */
    private int mDoseQuentity;
    private String mMedicationActive;
    private String mMedicineName;
    private int mPillsPerDose;
    private int mDosageId;
    private int mIsPartial;
    private long mEndDate;
    private int mFrequency;
    private int mTotalPills;
    private int mUserMedicineId;
    private int mType;

    @Override
    public PfizerMedsDataModelInterface fromJSON(String json) {
        return null;
    }

    public int getDoseQuantity() {
        return mDoseQuentity;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public long getmDosageDate() {
        return mDosageDate;
    }

    public int getmDosageId() {
        return mDosageId;
    }

    public long getmEndDate() {
        return mEndDate;
    }

    public int getmIsPartial() {
        return mIsPartial;
    }

    public String getmMedicationActive() {
        return mMedicationActive;
    }

    public String getmMedicineId() {
        return mMedicineId;
    }

    public String getmMedicineName() {
        return mMedicineName;
    }

    public int getmPillsPerDose() {
        return mPillsPerDose;
    }

    public long getmReminderTime() {
        return mReminderTime;
    }

    public long getmTakenTime() {
        return mTakenTime;
    }

    public int getmTotalPills() {
        return mTotalPills;
    }

    public int getmType() {
        return mType;
    }

    public int getmUserMedicineId() {
        return mUserMedicineId;
    }

    public void setDoseQuantity(int doseQuentity) {
        this.mDoseQuentity = doseQuentity;
    }

    public void setFrequency(int frequency) {
        this.mFrequency = frequency;
    }

    public void setmDosageDate(long mDosageDate) {
        this.mDosageDate = mDosageDate;
    }

    public void setmDosageId(int mDosageId) {
        this.mDosageId = mDosageId;
    }

    public void setmEndDate(long endDate) {
        this.mEndDate = endDate;
    }

    public void setmIsPartial(int isPartial) {
        this.mIsPartial = isPartial;
    }

    public void setmMedicationActive(String medicationActive) {
        this.mMedicationActive = medicationActive;
    }

    public void setmMedicineId(String medicineId) {
        this.mMedicineId = medicineId;
    }

    public void setmMedicineName(String medicineName) {
        this.mMedicineName = medicineName;
    }

    public void setmPillsPerDose(int pillsPerDose) {
        this.mPillsPerDose = pillsPerDose;
    }

    public void setmReminderTime(long reminderTime) {
        this.mReminderTime = reminderTime;
    }

    public void setmTakenTime(long mTakenTime) {
        this.mTakenTime = mTakenTime;
    }

    public void setmTotalPills(int totalPills) {
        this.mTotalPills = totalPills;
    }

    public void setmType(int type) {
        this.mType = type;
    }

    public void setmUserMedicineId(int userMedicineId) {
        this.mUserMedicineId = userMedicineId;
    }

    @Override
    public String toJSON() {
        return null;
    }
}
