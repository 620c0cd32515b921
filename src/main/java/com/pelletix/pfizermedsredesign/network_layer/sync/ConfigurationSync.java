/*
 * Builds a GET request for configuration entries and, on response, applies each active entry
 * through the SettingsSync singleton. buildIntent derives the URL from the stored configuration
 * sync time and a composite language code. parseResponse writes a new time under the same
 * preference key only after every entry was handled, so that key links the two steps.
 */
package com.pelletix.pfizermedsredesign.network_layer.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.network_layer.ServiceRequester;
import com.pelletix.pfizermedsredesign.config.JsonFlags;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.LanguageUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs configuration entries from the server.
 */

public class ConfigurationSync extends ServiceRequester {

    @Override
    public Intent buildIntent(Context context, String account, String assetUrl) {
        Intent intent = new Intent();
        String url;
        // Whether the last configuration sync is stale, read from the same key that parseResponse
        // later updates; both are handed to buildContentUrl.
        Boolean isExpired = DateTimeUtils.isExpired("mLastSyncTimeConfiguration");

        // Unlike the inbox and medicine syncs, which use the device language label, the language
        // part here is formatted from a configuration code and the country name.
        String compositeLangCode = String.format(context.getResources().getString(R.string.language_code_formatter),
                context.getResources().getString(R.string.string_code_configuration),
                context.getString(R.string.country_name));

        url = LanguageUtils.buildContentUrl(context, account, assetUrl, isExpired, "mLastSyncTimeConfiguration", compositeLangCode);
        intent.putExtra("mHttpURL", url);
        intent.putExtra("mMethodType", "GET");
        intent.putExtra("mContentType", "application/json");
        intent.putExtra("mParameterData", "");
        intent.putExtra("mLastSyncTime", false);
        return intent;
    }

    /**
     * Applies each active configuration entry of the response
     * and stores the sync time
     *
     * @param jsonString HTTP response String
     * @return the raw json string, or null if it could not be used
     */
    @Override
    public Object parseResponse(String jsonString, long currentTimeMillis) {

        // A response containing the text "error" anywhere, even inside a valid value, is rejected
        // like an empty one, and the stored sync time stays as it was.
        if (TextUtils.isEmpty(jsonString) || jsonString.contains("error")) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject configEntry = jsonArray.getJSONObject(index);
                if (JsonFlags.isActive(configEntry)) {
                    SettingsSync.getInstance().applyAttributes(configEntry);
                }
            }
            // Stored only after the loop finishes; a malformed entry throws JSONException first,
            // so the previous sync time is kept.
            PreferenceStore.putPreference("mLastSyncTimeConfiguration", currentTimeMillis);
            return jsonString;
        } catch (JSONException exception) {
            ExceptionHandler.handleException(exception);
        }
        return null;
    }
}
