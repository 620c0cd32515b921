package com.pelletix.pfizermedsredesign.data_model.medicine_details;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;

/**
 * Master medicine data list response wrapper from the API for all the master medicine details
 */
public class MedicineResponse extends PfizerMedsDataModelInterface {
    /**
     * The medicine is read from the "attributes" object and stays null if that key is absent.
     */
    @SerializedName("attributes")
    private MasterMedicine      mMedicine;

    /**
     * Other classes cannot create this wrapper directly. Instances come from fromJSON, where Gson
     * can call this constructor reflectively.
     */
    @SuppressWarnings("unused")
    private MedicineResponse() {
    }

    @Override
    public PfizerMedsDataModelInterface fromJSON(String responseString) {
        return new GsonBuilder().create().fromJson(responseString, getClass());
    }

    public MasterMedicine getMedicine() {
        return mMedicine;
    }

    @Override
    public String toJSON() {
        return new GsonBuilder().create().toJson(this);
    }
}
