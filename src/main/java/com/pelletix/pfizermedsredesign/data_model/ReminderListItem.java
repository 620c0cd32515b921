/*
 * Represents one entry in a reminder list as an hour, a minute and an AM/PM string, plus mutable
 * delete and checked flags. Only the three time values travel through the parcel, so both flags
 * read false on the receiving side. This class is not a Gson model and has no JSON methods.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReminderListItem implements Parcelable {

    /**
     * Unlike the time values, the two flags are not final and are not parcelled.
     */
    private boolean mIsDelete;
    private final int mHours;
    private final int mMinutes;
    private final String mAmPm;
    private boolean isChecked;

    /**
     * Nothing checks the ranges: hours and minutes are stored as given, and amPm may be null.
     */
    public ReminderListItem(final int mHours, final int mMinutes, final String amPm) {
        this.mHours = mHours;
        this.mMinutes = mMinutes;
        this.mAmPm = amPm;
    }

    private ReminderListItem(Parcel in) {
        this.mHours = in.readInt();
        this.mMinutes = in.readInt();
        this.mAmPm = in.readString();
    }

    /**
     * Returns this so calls can be chained, e.g. new ReminderListItem(8, 30, "AM").isDelete(true).
     */
    public ReminderListItem isDelete(boolean isDelete) {
        mIsDelete = isDelete;
        return this;
    }

    public boolean isDelete() {
        return mIsDelete;
    }

    public int getHours() {
        return mHours;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public String getAmPm() {
        return mAmPm;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order hours, minutes, amPm must match the private Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mHours);
        dest.writeInt(this.mMinutes);
        dest.writeString(this.mAmPm);
    }

    public static final Parcelable.Creator<ReminderListItem> CREATOR = new Parcelable.Creator<ReminderListItem>() {
        @Override
        public ReminderListItem createFromParcel(Parcel source) {
            return new ReminderListItem(source);
        }

        @Override
        public ReminderListItem[] newArray(int size) {
            return new ReminderListItem[size];
        }
    };

}
