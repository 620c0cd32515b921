/*
 * Describes a medicine the user has added, with its dosing schedule: dates as longs, counts and
 * durations as ints, and an int active flag. Gson stores it as JSON under the Java field names. As
 * a Parcelable it carries all nineteen of its own fields in a fixed order, but not the base-class
 * fields. The copy constructor clones another instance through the setters and always marks the
 * copy active. Its int mIsActive is a separate field from the inherited boolean isActive, and each
 * has its own getter and setter.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class UserMedicine extends PfizerMedsDataModelInterface implements Parcelable {

    private int mUserMedicineId;
    private long mCreatedDate;
    private int mDoseAfterDays;
    private int mDoseQuantity;
    private long mEndDate;
    private int mFrequency;
    /**
     * isActive() treats only the value 1 as active. This field is kept apart from the inherited
     * boolean: Gson writes it as "mIsActive", while the base field uses "isActive".
     */
    private int mIsActive;
    private long mLastUpdatedDate;
    private String mMedicineId;
    private String mMedicineName;
    private int mNumberOfFrequencyPerDay;
    private long mSecondStartDate;
    private long mStartDate;
    private int mTotalPills;
    private int mType;
    private int mRefillCount;
    private int mOnDuration;
    private int mOffDuration;
    /**
     * Filled only by setMedicineNameLowerCase, the copy constructor or a parcel; this class has no
     * getter for it.
     */
    private String mMedicineNameLowerCase;

    public UserMedicine() {
    }

    /**
     * Copies every field of its own except mMedicineNameLowerCase, which it recomputes from the
     * name. The base createTime and lastModifiedTime are not copied.
     */
    public UserMedicine(UserMedicine userMedicine) {
        setCreatedDate(userMedicine.getCreatedDate());
        setDoseAfterDays(userMedicine.getDoseAfterDays());
        setDoseQuantity(userMedicine.getDoseQuantity());
        setEndDate(userMedicine.getEndDate());
        setFrequency(userMedicine.getFrequency());
        // isActive() returns a boolean, so this call resolves to the inherited
        // setIsActive(boolean) and sets the base flag, not mIsActive.
        setIsActive(userMedicine.isActive());
        setLastUpdatedDate(userMedicine.getLastUpdatedDate());
        setMedicineId(userMedicine.getMedicineId());
        setMedicineName(userMedicine.getMedicineName());
        // Derives the lower-case name with toLowerCase in the default locale; if the name is null,
        // the lower-case name stays null.
        if (null != userMedicine.getMedicineName()) {
            setMedicineNameLowerCase(userMedicine.getMedicineName().toLowerCase());
        }
        setmOffDuration(userMedicine.getmOffDuration());
        setNumberOfFrequencyPerDay(userMedicine.getNumberOfFrequencyPerDay());
        setRefillCount(userMedicine.getRefillCount());
        setmOnDuration(userMedicine.getmOnDuration());
        setSecondStartDate(userMedicine.getSecondStartDate());
        setStartDate(userMedicine.getStartDate());
        setUserMedicineId(userMedicine.getUserMedicineId());
        setTotalPills(userMedicine.getTotalPills());
        setType(userMedicine.getType());
        // Overrides the copied value, so the copy's mIsActive is always 1. For example, a source
        // holding 0 gives a copy whose isActive() is true.
        setIsActive(1);
    }

    public void setmOffDuration(int mOffDuration) {
        this.mOffDuration = mOffDuration;
    }

    public int getmOffDuration() {
        return mOffDuration;
    }

    public void setmOnDuration(int mOnDuration) {
        this.mOnDuration = mOnDuration;
    }

    public int getmOnDuration() {
        return mOnDuration;
    }

    /**
     * Returns the raw int behind isActive(); any value other than 1 counts as inactive there.
     */
    public int getActive() {
        return mIsActive;
    }

    public int getUserMedicineId() {
        return mUserMedicineId;
    }

    public void setUserMedicineId(int mUserMedicineId) {
        this.mUserMedicineId = mUserMedicineId;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(long createdDate) {
        this.mCreatedDate = createdDate;
    }

    public int getDoseAfterDays() {
        return mDoseAfterDays;
    }

    public void setDoseAfterDays(int doseAfterDays) {
        this.mDoseAfterDays = doseAfterDays;
    }

    public int getDoseQuantity() {
        return mDoseQuantity;
    }

    public void setDoseQuantity(int doseQuantity) {
        this.mDoseQuantity = doseQuantity;
    }

    public long getEndDate() {
        return mEndDate;
    }

    public void setEndDate(long endDate) {
        this.mEndDate = endDate;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        this.mFrequency = frequency;
    }

    /**
     * Only exactly 1 gives true; 0, 2 and -1 all give false.
     */
    public boolean isActive() {
        return mIsActive == 1;
    }

    public void setIsActive(int isActive) {
        this.mIsActive = isActive;
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public String getMedicineId() {
        return mMedicineId;
    }

    public void setMedicineId(String medicineId) {
        this.mMedicineId = medicineId;
    }

    public String getMedicineName() {
        return mMedicineName;
    }

    public void setMedicineName(String medicineName) {
        this.mMedicineName = medicineName;
    }

    public void setMedicineNameLowerCase(String medicineNameLowerCase) {
        this.mMedicineNameLowerCase = medicineNameLowerCase;
    }

    public int getNumberOfFrequencyPerDay() {
        return mNumberOfFrequencyPerDay;
    }

    public void setNumberOfFrequencyPerDay(int numberOfFrequencyPerDay) {
        this.mNumberOfFrequencyPerDay = numberOfFrequencyPerDay;
    }

    public int getRefillCount() {
        return mRefillCount;
    }

    public void setRefillCount(int refillCount) {
        this.mRefillCount = refillCount;
    }

    public long getSecondStartDate() {
        return mSecondStartDate;
    }

    public void setSecondStartDate(long secondStartDate) {
        this.mSecondStartDate = secondStartDate;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }

    public int getTotalPills() {
        return mTotalPills;
    }

    public void setTotalPills(int totalPills) {
        this.mTotalPills = totalPills;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the private Parcel constructor slot for slot. Int and long slots are not
     * interchangeable, so a mismatch shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mUserMedicineId);
        dest.writeLong(this.mCreatedDate);
        dest.writeInt(this.mDoseAfterDays);
        dest.writeInt(this.mDoseQuantity);
        dest.writeLong(this.mEndDate);
        dest.writeInt(this.mFrequency);
        dest.writeInt(this.mIsActive);
        dest.writeLong(this.mLastUpdatedDate);
        dest.writeString(this.mMedicineId);
        dest.writeString(this.mMedicineName);
        dest.writeInt(this.mNumberOfFrequencyPerDay);
        dest.writeLong(this.mSecondStartDate);
        dest.writeLong(this.mStartDate);
        dest.writeInt(this.mTotalPills);
        dest.writeInt(this.mType);
        dest.writeInt(this.mRefillCount);
        dest.writeInt(this.mOnDuration);
        dest.writeInt(this.mOffDuration);
        dest.writeString(this.mMedicineNameLowerCase);

    }

    public static final Parcelable.Creator<UserMedicine> CREATOR = new Parcelable.Creator<UserMedicine>() {
        @Override
        public UserMedicine createFromParcel(Parcel source) {
            return new UserMedicine(source);
        }

        @Override
        public UserMedicine[] newArray(int size) {
            return new UserMedicine[size];
        }
    };

    /**
     * Mirrors writeToParcel slot by slot; the base-class fields keep their defaults.
     */
    private UserMedicine(Parcel in) {
        this.mUserMedicineId = in.readInt();
        this.mCreatedDate = in.readLong();
        this.mDoseAfterDays = in.readInt();
        this.mDoseQuantity = in.readInt();
        this.mEndDate = in.readLong();
        this.mFrequency = in.readInt();
        this.mIsActive = in.readInt();
        this.mLastUpdatedDate = in.readLong();
        this.mMedicineId = in.readString();
        this.mMedicineName = in.readString();
        this.mNumberOfFrequencyPerDay = in.readInt();
        this.mSecondStartDate = in.readLong();
        this.mStartDate = in.readLong();
        this.mTotalPills = in.readInt();
        this.mType = in.readInt();
        this.mRefillCount = in.readInt();
        this.mOnDuration = in.readInt();
        this.mOffDuration = in.readInt();
        this.mMedicineNameLowerCase = in.readString();

    }

    /**
     * Returns a new UserMedicine built from the JSON; the receiver's state is ignored.
     */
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
