/*
 * Holds one barcode record as plain fields and converts it to and from JSON with Gson. No field
 * carries @SerializedName, so the JSON keys are the Java field names as written, such as
 * mDinNumber and mStartRange, and renaming a field changes the JSON format. fromJSON does not fill
 * this object but returns a new instance of the runtime class, and toString reuses toJSON.
 */
package com.pelletix.pfizermedsredesign.data_model;

import com.google.gson.Gson;

/**
 * Barcode entity model.
 */
public class Barcode extends PfizerMedsDataModelInterface {

    private String mDinNumber;
    /**
     * The start and end of the range are both kept as strings, and this class does no ordering or
     * comparison between them.
     */
    private String mEndRange;
    private long mLastUpdatedDate;
    private String mMedicineId;
    private String mProductCode;
    private String mStartRange;

    @Override
    public PfizerMedsDataModelInterface fromJSON(String json) {
        return new Gson().fromJson(json, getClass());
    }

    public String getDinNumber() {
        return mDinNumber;
    }

    public String getEndRange() {
        return mEndRange;
    }

    public long getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public String getMedicineId() {
        return mMedicineId;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getStartRange() {
        return mStartRange;
    }

    public void setDinNumber(String dinNumber) {
        this.mDinNumber = dinNumber;
    }

    public void setEndRange(String endRange) {
        this.mEndRange = endRange;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public void setMedicineId(String medicineId) {
        this.mMedicineId = medicineId;
    }

    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

    public void setStartRange(String startRange) {
        this.mStartRange = startRange;
    }

    @Override
    public String toJSON() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJSON();
    }
}
