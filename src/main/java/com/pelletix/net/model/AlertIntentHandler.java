package com.pelletix.net.model;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents that open the alert screen and routes a received intent back to one listener
 * method, keyed by the ALERT_TYPE extra.
 */
public class AlertIntentHandler {
    public static final String ALERT_TYPE = "ALERT_TYPE";
    public static final String VERSION_CONFLICT = "VERSION_CONFLICT";
    public static final String ALERT_VALIDATION_TIME_OUT = "ALERT_VALIDATION_TIME_OUT";
    public static final String ALERT_NEVER_VALIDATED = "ALERT_NEVER_VALIDATED";
    public static final String RECALLED = "recalled";
    public static final String DECOMMISSIONED = "decommissioned";

    public static Intent createDecommissionedIntent(Context context, Class<?> alertActivityClass) {
        Intent intent = new Intent(context, alertActivityClass);
        intent.putExtra(ALERT_TYPE, DECOMMISSIONED);
        // setFlags replaces any existing flags. NO_HISTORY drops the alert screen from the back
        // stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recents
        // list. The other factories set the same pair.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent createRecalledIntent(Context context, Class<?> alertActivityClass) {
        Intent intent = new Intent(context, alertActivityClass);
        intent.putExtra(ALERT_TYPE, RECALLED);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent createVersionConflictIntent(Context context, Class<?> alertActivityClass) {
        Intent intent = new Intent(context, alertActivityClass);
        intent.putExtra(ALERT_TYPE, VERSION_CONFLICT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent createValidationTimeOutIntent(Context context, Class<?> alertActivityClass) {
        Intent intent = new Intent(context, alertActivityClass);
        intent.putExtra(ALERT_TYPE, ALERT_VALIDATION_TIME_OUT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Dispatches an Alert based on the extras associated with the provided Intent.
     *
     * @param intent The Intent that was used to start the Activity. Must contain an key of AlertIntentHandler.ALERT_TYPE
     * @param listener the listener that is used to redirect the Alert.
     */
    public static void dispatchAlert(Intent intent, AlertListener listener) {
        // Case labels must be compile-time constants, so the string values above cannot be made
        // configurable without replacing this switch. The listener must be non-null.
        if ((intent != null) && intent.hasExtra(ALERT_TYPE)) {
            // getStringExtra returns null when the extra is not a String, and switching on null
            // throws NullPointerException rather than the IllegalStateException below.
            switch (intent.getStringExtra(ALERT_TYPE)) {
                case DECOMMISSIONED:
                    listener.onDecommissioned();
                    break;
                case RECALLED:
                    listener.onRecalled();
                    break;
                case VERSION_CONFLICT:
                    listener.onVersionConflict();
                    break;
                case ALERT_VALIDATION_TIME_OUT:
                    listener.onValidationTimeOut();
                    break;
                case ALERT_NEVER_VALIDATED:
                    listener.onNeverValidated();
                    break;
                default:
                    // Any ALERT_TYPE value not listed above is treated the same as a missing
                    // extra.
                    throw new IllegalStateException("This method must be started with an Intent created by the AlertIntentHandler Class.");
            }
        } else {
            throw new IllegalStateException("This method must be started with an Intent created by the AlertIntentHandler Class.");
        }
    }

    public interface AlertListener {

        /* Indicates that the user should be prevented from using the app. */
        void onDecommissioned();

        /* Indicates that the user should be prevented from using the app. */
        void onRecalled();

        /* Indicates that the user needs to update the app before continuing. */
        void onVersionConflict();

        /* Indicates that the user needs to connect to the internet before continuing the validation can be done. */
        void onValidationTimeOut();

        /* Indicates that the user needs to connect to the internet before continuing the validation can be done. */
        void onNeverValidated();
    }
}
