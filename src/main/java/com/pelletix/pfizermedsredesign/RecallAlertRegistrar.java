/*
 * Runs one recall check and turns each listener callback into starting an activity: the alert
 * activity, built with the intent builder paired to that callback here, or a lock screen when the
 * app is offline and has never validated. onValid starts nothing.
 */
package com.pelletix.pfizermedsredesign;

import android.content.Context;
import android.content.Intent;

import com.pelletix.net.model.AlertIntentHandler;
import com.pelletix.net.model.RecallManager;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ConfigrationLockActivity;

public class RecallAlertRegistrar {

    /**
     * The listener keeps hold of context, which must still be able to start activities when a
     * callback arrives after the background fetch.
     */
    public void startRecallAlerts(Context context) {
        RecallManager.checkStatus(new RecallManager.RecallListener() {
            @Override
            public void onValid() {
            }

            @Override
            public void onRecalled() {
                context.startActivity(AlertIntentHandler
                        .createDecommissionedIntent(context, RecallManager.getAlertActivity()));
            }

            @Override
            public void onVersionConflict() {
                context.startActivity(AlertIntentHandler
                        .createRecalledIntent(context, RecallManager.getAlertActivity()));
            }

            @Override
            public void onValidationTimeOut() {
                context.startActivity(AlertIntentHandler
                        .createVersionConflictIntent(context, RecallManager.getAlertActivity()));
            }

            @Override
            public void onNeverValidated() {
                context.startActivity(AlertIntentHandler
                        .createValidationTimeOutIntent(context, RecallManager.getAlertActivity()));
            }

            @Override
            public void onLocked() {
                // The lock screen is started directly, with no alert-type extra, so it does not go
                // through AlertIntentHandler.dispatchAlert.
                context.startActivity(new Intent(context, ConfigrationLockActivity.class));
            }
        });
    }
}
