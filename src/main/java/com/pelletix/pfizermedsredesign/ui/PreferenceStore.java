/*
 * Reads and writes typed values in one private SharedPreferences file, choosing the typed getter
 * or setter from the runtime type of the default or value. String values are encrypted with the
 * database cipher key and IV on write and decrypted on read, except under the "accessToken" key,
 * so a String key must be both written and read through this class.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;

/**
 *
 * PfizerMedsApplication's shared preference store. Unlike Android's SharedPreferences, PreferenceStore
 * provides no mechanism for monitoring the store to detect and respond to change.
 *
 * @see PfizerMedsApplication
 *
 */
public class PreferenceStore {

    /**
     * A blank key, a null default or an unsupported type returns a new plain Object, so callers
     * that cast the result must pass a default of a supported type.
     */
    public static Object getPreference(String key, Object defaultValue) {
        SharedPreferences prefs = PfizerMedsApplication.getAppContext().getSharedPreferences("PFIZER_MEDS_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        Object returnValue = new Object();

        if (isValidKey(key) && defaultValue != null) {
            if (defaultValue instanceof String) {

                if (key.equals("accessToken")) {
                    returnValue = prefs.getString(key, (String) defaultValue);
                } else {
                    // When the key is absent, the String default itself is passed to decrypt.
                    String encryptedValue = prefs.getString(key, (String) defaultValue);
                    returnValue = AesCrypto.decrypt(DatabaseHelper.getCipherKey(),
                            DatabaseHelper.getCipherIv(), encryptedValue);
                }
            } else if (defaultValue instanceof Integer) {
                returnValue = prefs.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                returnValue = prefs.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                returnValue = prefs.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                returnValue = prefs.getFloat(key, (Float) defaultValue);
            }
        }
        return returnValue;
    }

    private static boolean isValidKey(String key) {
        return (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())));
    }

    /**
     * Blank keys and null values are ignored. An unsupported value type still opens an editor but
     * stores nothing.
     */
    public static void putPreference(String key, Object value) {
        if (isValidKey(key) && value != null) {
            SharedPreferences.Editor prefsEditor = PfizerMedsApplication.getAppContext().getSharedPreferences("PFIZER_MEDS_SHARED_PREFERENCE", Context.MODE_PRIVATE).edit();
            if (value instanceof String) {

                if (key.equals("accessToken")) {
                    prefsEditor.putString(key, (String) value);
                } else {
                    String encryptedValue = AesCrypto.encrypt(DatabaseHelper.getCipherKey(),
                            DatabaseHelper.getCipherIv(), (String) value);
                    prefsEditor.putString(key, encryptedValue);
                }
            } else if (value instanceof Integer) {
                prefsEditor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                prefsEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                prefsEditor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                prefsEditor.putFloat(key, (Float) value);
            }
            prefsEditor.apply();
            prefsEditor.commit();
        }
    }
}
