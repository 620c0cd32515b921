/*
 * Holds one body-part record and maps it to and from JSON with Gson, using the Java field names as
 * JSON keys because no field is annotated. fromJSON returns a fresh object of the runtime class
 * rather than updating this one, and Gson gives back null for null or empty input.
 */
package com.pelletix.pfizermedsredesign.data_model;

import com.google.gson.Gson;

/**
 * Body part model class.
 */
public class BodyPart extends PfizerMedsDataModelInterface {

    private long mLastUpdatedDate;
    private String mMedicineId;
    private String mNameKey;
    private String mPartID;

    @Override
    public PfizerMedsDataModelInterface fromJSON(String json) {
        return new Gson().fromJson(json, getClass());
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public String getMedicineId() {
        return mMedicineId;
    }

    public String getNameKey() {
        return mNameKey;
    }

    public String getPartID() {
        return mPartID;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public void setMedicineId(String medicineId) {
        this.mMedicineId = medicineId;
    }

    public void setNameKey(String nameKey) {
        this.mNameKey = nameKey;
    }

    public void setPartID(String partID) {
        this.mPartID = partID;
    }

    @Override
    public String toJSON() {
        return new Gson().toJson(this);
    }
}
