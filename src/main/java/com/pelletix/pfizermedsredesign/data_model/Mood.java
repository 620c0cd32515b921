/*
 * Records a mood as a type string and a long date, converted to and from JSON by Gson under the
 * keys "mMoodType" and "mMoodDate", together with the inherited base-class fields.
 */
package com.pelletix.pfizermedsredesign.data_model;

import com.google.gson.Gson;

public class Mood extends PfizerMedsDataModelInterface {

    private String mMoodType;
    private long mMoodDate;

    public String getMoodType() {
        return mMoodType;
    }

    public void setMoodType(String mMoodType) {
        this.mMoodType = mMoodType;
    }

    public long getMoodDate() {
        return mMoodDate;
    }

    public void setMoodDate(long mMoodDate) {
        this.mMoodDate = mMoodDate;
    }

    /**
     * Returns a fresh Mood; the receiver is used only for its class.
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
