/*
 * Converts between JSON and an inbox message holder with Gson, and fromJSON returns a new instance
 * instead of filling this one.
 */
package com.pelletix.pfizermedsredesign.data_model.inbox_message;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.pelletix.pfizermedsredesign.data_model.InboxMessage;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;

/**
 * Response wrapper for the inbox messages.
 */
public class InboxResponseMessage extends PfizerMedsDataModelInterface {
    /**
     * Read from the "attributes" key; stays null when that key is absent from the JSON.
     */
    @SerializedName("attributes")
    private InboxMessage        mMessage;

    @Override
    public PfizerMedsDataModelInterface fromJSON(String responseString) {
        // Using getClass() makes a subclass parse into its own type.
        return new GsonBuilder().create().fromJson(responseString, getClass());
    }

    public InboxMessage getMessage() {
        return mMessage;
    }

    @Override
    public String toJSON() {
        return new GsonBuilder().create().toJson(this);
    }
}
