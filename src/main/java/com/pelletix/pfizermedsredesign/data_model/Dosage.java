/*
 * Represents one dose, linking a medicine id and a body-part id to dosage, reminder and taken
 * times plus week, month and year numbers. It moves between Android components as a Parcelable and
 * converts to or from JSON through Gson, with the Java field names as keys. The Parcel constructor
 * and writeToParcel must keep the same field order and types, because a Parcel carries no field
 * names. The public no-argument constructor lets callers build an instance field by field with the
 * setters.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Dosage data model class.
 */
public class Dosage extends PfizerMedsDataModelInterface implements Parcelable {

    /**
     * Android rebuilds parcelled Dosage objects through this creator. Gson leaves it out of the
     * JSON because it is static.
     */
    public static final Creator<Dosage> CREATOR = new Creator<Dosage>() {
        @Override
        public Dosage createFromParcel(Parcel source) {
            return new Dosage(source);
        }

        @Override
        public Dosage[] newArray(int size) {
            return new Dosage[size];
        }
    };
    private String mBodyPartId;
    private int mDosageId;
    private long mDosageDate;
    /**
     * The flag is kept as an int. isActive treats only 1 as active, so 0, 2 or -1 all read as
     * inactive.
     */
    private int mIsActive;
    private long mLastUpdatedDate;
    private String mMedicineId;
    private long mReminderTime;
    private long mTakenTime;
    private int mWeekNumber;
    private int mMonthNumber;
    private int mYearNumber;
    private int mIsPartial;
    private int mUserMedicineId;
    private int mPillPerDose;
    /**
     * The field name misLatestCourse is also its JSON key, so renaming it changes the serialized
     * form even though the accessors say IsLatestCourse.
     */
    private int misLatestCourse;

    public Dosage() {
        // empty constructor
    }

    private Dosage(Parcel parcel) {
        // Each read must match the type and position of a write in writeToParcel. For example,
        // mBodyPartId is declared first but travels sixth, after mMedicineId, so reading it any
        // earlier would put the medicine id into it.
        mDosageId = parcel.readInt();
        mDosageDate = parcel.readLong();
        mIsActive = parcel.readInt();
        mLastUpdatedDate = parcel.readLong();
        mMedicineId = parcel.readString();
        mBodyPartId = parcel.readString();
        mReminderTime = parcel.readLong();
        mTakenTime = parcel.readLong();
        mWeekNumber = parcel.readInt();
        mMonthNumber = parcel.readInt();
        mYearNumber = parcel.readInt();
        mIsPartial = parcel.readInt();
        mUserMedicineId = parcel.readInt();
        mPillPerDose = parcel.readInt();
        misLatestCourse = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PfizerMedsDataModelInterface fromJSON(String json) {
        // Returns a new Dosage built from json instead of changing this one. A key missing from
        // the JSON leaves that field at its default: 0 for numbers and null for strings.
        return new Gson().fromJson(json, getClass());
    }

    /**
     * Returns the raw int flag; isActive gives the boolean form of the same value.
     */
    public int getActive() {
        return mIsActive;
    }

    public String getBodyPartId() {
        return mBodyPartId;
    }

    public long getDosageDate() {
        return mDosageDate;
    }

    public int getDosageId() {
        return mDosageId;
    }

    public int getIsLatestCourse() {
        return misLatestCourse;
    }

    public int getIsPartial() {
        return mIsPartial;
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public String getMedicineId() {
        return mMedicineId;
    }

    public int getMonthNumber() {
        return mMonthNumber;
    }

    public int getPillPerDose() {
        return mPillPerDose;
    }

    public long getReminderTime() {
        return mReminderTime;
    }

    public long getTakenTime() {
        return mTakenTime;
    }

    public int getUserMedicineId() {
        return mUserMedicineId;
    }

    public int getWeekNumber() {
        return mWeekNumber;
    }

    public int getYearNumber() {
        return mYearNumber;
    }

    public int getInjectionSiteTotal() {
        return mDosageId;
    }

    public boolean isActive() {
        return mIsActive == 1;
    }

    public void setBodyPartId(String bodyPartId) {
        this.mBodyPartId = bodyPartId;
    }

    public void setDosageDate(long dosageDate) {
        this.mDosageDate = dosageDate;
    }

    public void setDosageId(int dosageId) {
        this.mDosageId = dosageId;
    }

    public void setIsActive(int active) {
        this.mIsActive = active;
    }

    public void setIsLatestCourse(int isLatestCourse) {
        this.misLatestCourse = isLatestCourse;
    }

    public void setIsPartial(int isPartial) {
        this.mIsPartial = isPartial;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public void setMedicineId(String medicineId) {
        this.mMedicineId = medicineId;
    }

    public void setMonthNumber(int monthNumber) {
        this.mMonthNumber = monthNumber;
    }

    public void setPillPerDose(int pillPerDose) {
        this.mPillPerDose = pillPerDose;
    }

    public void setReminderTime(long reminderTime) {
        this.mReminderTime = reminderTime;
    }

    public void setTakenTime(long mTakenTime) {
        this.mTakenTime = mTakenTime;
    }

    public void setUserMedicineId(int userMedicineId) {
        this.mUserMedicineId = userMedicineId;
    }

    public void setWeekNumber(int weekNumber) {
        this.mWeekNumber = weekNumber;
    }

    public void setYearNumber(int yearNumber) {
        this.mYearNumber = yearNumber;
    }

    @Override
    public String toJSON() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. A new field has to be added in
        // both places at the same position.
        dest.writeInt(mDosageId);
        dest.writeLong(mDosageDate);
        dest.writeInt(mIsActive);
        dest.writeLong(mLastUpdatedDate);
        dest.writeString(mMedicineId);
        dest.writeString(mBodyPartId);
        dest.writeLong(mReminderTime);
        dest.writeLong(mTakenTime);
        dest.writeInt(mWeekNumber);
        dest.writeInt(mMonthNumber);
        dest.writeInt(mYearNumber);
        dest.writeInt(mIsPartial);
        dest.writeInt(mUserMedicineId);
        dest.writeInt(mPillPerDose);
        dest.writeInt(misLatestCourse);
    }
}
