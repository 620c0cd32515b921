/*
 * Carries a title and a phone number that can be read from JSON, where @SerializedName maps the
 * keys callUsNumber and title, and that can be passed between Android components as a Parcelable.
 * The only constructor reads from a Parcel, so instances come either from Gson or from CREATOR.
 */
package com.pelletix.pfizermedsredesign.data_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Call us message model class.
 */
public class CallUsMessage extends PfizerMedsDataModelInterface implements Parcelable {

    /**
     * Gson skips static fields by default, so this creator never appears in the JSON output.
     */
    public static final Creator<CallUsMessage> CREATOR = new Creator<CallUsMessage>() {
        @Override
        public CallUsMessage createFromParcel(Parcel source) {
            return new CallUsMessage(source);
        }

        @Override
        public CallUsMessage[] newArray(int size) {
            return new CallUsMessage[size];
        }
    };
    @SerializedName("callUsNumber")
    private String mCallUsNumber;
    @SerializedName("title")
    private String mTitle;

    private CallUsMessage(Parcel in) {
        // Reads the title before the number, the same order writeToParcel writes them; swapping
        // either side would exchange the two values.
        mTitle = in.readString();
        mCallUsNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PfizerMedsDataModelInterface fromJSON(String json) {
        return new Gson().fromJson(json, getClass());
    }

    public String getCallUsNumber() {
        return mCallUsNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toJSON() {
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mCallUsNumber);
    }
}
