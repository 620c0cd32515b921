/*
 * Wraps one private SharedPreferences file that holds the recall state as typed values, with
 * defaults applied on read. Writes use apply(), so later reads in the same process see them at
 * once while the disk write finishes in the background.
 */
package com.pelletix.net.model;

import android.content.Context;
import android.content.SharedPreferences;

class RecallPreferences {

    /**
     * Keys within the single preferences file opened by getPreferences.
     */
    private static final String RECALL_LAST_VALIDATION_TIME = "RECALL_LAST_VALIDATION_TIME";

    private static final String RECALL_THRESHOLD_TIME = "RECALL_THRESHOLD_TIME";

    private static final String APP_VALID_VERSION = "APP_VALID_VERSION";

    private static final String APP_HAS_VALIDATED = "APP_HAS_VALIDATED";

    private static final String APP_RECALLED = "APP_RECALLED";

    private static final String APP_DECOMMISSIONED = "APP_DECOMMISSIONED";


    static void setVersionConflict(Context context, boolean hasConflict) {
        getPreferences(context).edit()
                .putBoolean(APP_VALID_VERSION, hasConflict).apply();
    }


    /**
     * Returns "0.0.0" until a minimum version has been saved.
     */
    static String getValidVersion(Context context) {
        return getPreferences(context).getString(APP_VALID_VERSION, "0.0.0");
    }

    static void setValidVersion(Context context, String validVersion) {
        getPreferences(context).edit()
                .putString(APP_VALID_VERSION, validVersion).apply();
    }

    /**
     * False until setHasValidated runs; none of the methods here clears it.
     */
    static boolean hasValidated(Context context) {
        return getPreferences(context).getBoolean(APP_HAS_VALIDATED, false);
    }

    static void setHasValidated(Context context) {
        getPreferences(context).edit()
                .putBoolean(APP_HAS_VALIDATED, true).apply();
    }

    static boolean isRecalled(Context context) {
        return getPreferences(context).getBoolean(APP_RECALLED, false);
    }

    static void setRecalled(Context context, boolean isRecalled) {
        getPreferences(context).edit()
                .putBoolean(APP_RECALLED, isRecalled).apply();
    }

    static boolean isDecommissioned(Context context) {
        return getPreferences(context).getBoolean(APP_DECOMMISSIONED, false);
    }

    static void setDecommissioned(Context context, boolean isDecommissioned) {
        getPreferences(context).edit()
                .putBoolean(APP_DECOMMISSIONED, isDecommissioned).apply();
    }
    /**
     * default value 15 days * 24 hours * 60 minutes * 60 seconds * 1000 milliseconds = 1296000000
     */
    static long getThresholdTime(Context context) {
        // The default applies only while no threshold has been stored.
        return getPreferences(context).getLong(RECALL_THRESHOLD_TIME, 1296000000L);
    }

    static void setThresholdTime(Context context, long thresholdTime) {
        getPreferences(context).edit()
                .putLong(RECALL_THRESHOLD_TIME, thresholdTime).apply();
    }

    static long getLastValidationTime(Context context) {
        // Returns 0 when nothing has been recorded, so a positive threshold measured from 0 is
        // already exceeded.
        return getPreferences(context).getLong(RECALL_LAST_VALIDATION_TIME, 0);
    }

    /**
     * Records wall-clock time, so a later clock change can make the stored time lie in the future.
     */
    static void recordLastValidation(Context context) {
        getPreferences(context).edit()
                .putLong(RECALL_LAST_VALIDATION_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Every accessor opens the same named file in private mode.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.pelletix.reuse.recallservice.NAME", Context.MODE_PRIVATE);
    }
}
