/*
 * Holds the recall service reply, which Gson fills from the JSON fields appId, minVersion,
 * recalled and decommissioned. The field initializers supply defaults for keys the reply leaves
 * out, so a sparse reply reads as not recalled, not decommissioned and with no minimum version.
 */
package com.pelletix.net.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecallResult {

    @SerializedName("appId")
    @Expose
    private String appId;

    /**
     * With this default, compareVersions gets a parsable value when the key is absent.
     */
    @SerializedName("minVersion")
    @Expose
    private String minVersion = "0.0.0";

    @SerializedName("recalled")
    @Expose
    private boolean recalled = false;

    @SerializedName("decommissioned")
    @Expose
    private boolean decommissioned = false;

    public String getMinVersion() {
        return minVersion;
    }

    public boolean isRecalled() {
        return recalled;
    }

    public boolean isDecommissioned() {
        return decommissioned;
    }

    /**
     * Multi-line form, one field per line.
     */
    @Override
    public String toString() {
        return "RecallResult{" +
                "\nappId='" + appId + '\'' +
                ",\nminVersion='" + minVersion + '\'' +
                ",\nrecalled=" + recalled +
                ",\ndecommissioned=" + decommissioned +
                "\n}";
    }
}
