/*
 * Gives every data model the same three JSON fields, plus a fromJSON/toJSON pair that each
 * subclass implements with Gson. When Gson serializes a subclass, it includes these private
 * superclass fields.
 */
package com.pelletix.pfizermedsredesign.data_model;

import com.google.gson.annotations.SerializedName;

public abstract class PfizerMedsDataModelInterface {

    @SerializedName("isActive")
    private boolean isActive;
    /**
     * Neither timestamp has a setter here; each holds whatever string Gson read, or null.
     */
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("lastModifiedTime")
    private String lastModifiedTime;

    public abstract PfizerMedsDataModelInterface fromJSON(String jsonString);
    public abstract String toJSON();

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }
}
