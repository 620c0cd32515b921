/*
 * Requests inbox messages and stores them as one row per medicine. buildIntent records in
 * mIsExpired whether the inbox sync time has lapsed, and parseResponse reads that flag, so
 * buildIntent must run first on the same instance. Each message is decoded with Gson and expanded
 * into a row for every medicine id it lists; when the sync is expired, the existing row for that
 * message and medicine is deleted first. The sync time is saved only when the whole array is
 * processed.
 */
package com.pelletix.pfizermedsredesign.network_layer.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.pelletix.pfizermedsredesign.data_model.inbox_message.InboxResponseMessage;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.network_layer.ServiceRequester;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.LanguageUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

/**
 * Syncs inbox messages from the server.
 */

public class InboxSync extends ServiceRequester {

    /**
     * Set by buildIntent and read for every medicine id in parseResponse; it holds null until
     * buildIntent has run.
     */
    private Boolean mIsExpired;

    @Override
    public Intent buildIntent(Context context, String account, String assetUrl) {
        Intent intent = new Intent();
        String url;
        String languageLabel = LanguageUtils.getLanguageLabel(context);

        mIsExpired = DateTimeUtils.isExpired("mLastSyncTimeInbox");
        url = LanguageUtils.buildContentUrl(context, account, assetUrl, mIsExpired.booleanValue(), "mLastSyncTimeInbox", languageLabel);
        intent.putExtra("mHttpURL", url);
        intent.putExtra("mMethodType", "GET");
        intent.putExtra("mContentType", "application/json");
        intent.putExtra("mParameterData", "");
        // Only this sync sets the mLastSyncTime extra to true; the configuration and medicine
        // syncs send false.
        intent.putExtra("mLastSyncTime", true);
        return intent;
    }

    @Override
    public Object parseResponse(String jsonString, long currentTimeMillis) {

        if (TextUtils.isEmpty(jsonString) || jsonString.contains("error")) {
            return null;
        }

        try {
            JsonElement root = new JsonParser().parse(jsonString);
            // A root that is not an array throws IllegalStateException here, which the catch below
            // turns into a null result.
            JsonArray jsonArray = root.getAsJsonArray();
            for (JsonElement element : jsonArray) {
                InboxResponseMessage inboxMessageObject = new Gson().fromJson(element, InboxResponseMessage.class);

                // Messages without a medicine id list produce no rows at all.
                if (inboxMessageObject.getMessage().getMedicineIdFromServer() != null) {

                    for (int medicineIndex = 0; medicineIndex < inboxMessageObject.getMessage().getMedicineIdFromServer().size(); medicineIndex++) {
                        //Inbox response object has a list of medicine ids , loop through 'em
                        String medicineId = inboxMessageObject.getMessage().getMedicineIdFromServer().get(medicineIndex);

                        InboxMessageDao inboxMessageDao = new InboxMessageDao();
                        // Expired: the existing row for this message and medicine is removed and
                        // the date reset to 0. Otherwise no delete happens and the date comes from
                        // the wrapper's lastModifiedTime.
                        if (mIsExpired) {
                            inboxMessageDao.delete("messageId = ? AND medicineId = ? "
                                    , new String[]{
                                            String.valueOf(inboxMessageObject.getMessage().getMessageId()),
                                            medicineId
                                    });
                            inboxMessageObject.getMessage().setLastUpdatedDate(0);
                        } else {
                            long lastSync = DateTimeUtils.parseIsoDate(inboxMessageObject.getLastModifiedTime());
                            inboxMessageObject.getMessage().setLastUpdatedDate(lastSync);
                        }

                        // The created time lives on the wrapper object, not the inner message, so
                        // it is copied down for each row.
                        long createdDate = DateTimeUtils.parseIsoDate(inboxMessageObject.getCreateTime());

                        //Set the created date for the this object from the parent which is in
                        //the root element object of the array.
                        inboxMessageObject.getMessage().setCreatedDate(createdDate);
                        // Each inserted row starts out unread.
                        inboxMessageObject.getMessage().setIsRead(false);
                        // A message listing medicine ids "A" and "B" yields two inserts that share
                        // the message id and differ only in medicineId.
                        inboxMessageObject.getMessage().setMedicineId(medicineId);

                        // An inactive message still goes through the delete above when the sync is
                        // expired, so its rows disappear without a new insert.
                        if (inboxMessageObject.getIsActive()) {
                            inboxMessageDao.insert(inboxMessageObject.getMessage());
                        }

                    }
                }
            }
            PreferenceStore.putPreference("mLastSyncTimeInbox", currentTimeMillis);
            return jsonString;
        } catch (IllegalStateException | JsonSyntaxException exception) {
            ExceptionHandler.handleException(exception);
        }
        return null;
    }
}
