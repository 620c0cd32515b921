/*
 * Reads an isActive flag from JSON, giving false when the key is absent or its value cannot be
 * read as a boolean, after reporting the error.
 */
package com.pelletix.pfizermedsredesign.config;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

public class JsonFlags {

    public static boolean isActive(JSONObject json){
        if(json.has("isActive")){
            try {
                return json.getBoolean("isActive");
            } catch (JSONException e) {
                ExceptionHandler.handleException(e);
                return false;

            }
        }

        return false;
    }

}
