/*
 * Runs one fetch from the DataSource on a background thread. Back on the main thread it saves the
 * result through RecallManager and makes one callback. The static running flag is set in
 * onPreExecute and cleared after handling, so RecallManager can skip starting a second task while
 * one is in flight.
 */
package com.pelletix.net.model;

import android.os.AsyncTask;

import com.pelletix.net.api.DataSource;
import com.pelletix.net.model.RecallManager.RecallListener;

class ValidationTask extends AsyncTask<Void, Void, RecallResult> {

    private DataSource validator;
    private RecallListener callback = null;

    /**
     * Static, so it is shared across all instances and read by RecallManager.runCheck.
     */
    static boolean running = false;

    public ValidationTask(DataSource validator, RecallListener callback) {
        this.validator = validator;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Set before the background work starts, so a check made at once afterwards sees the task
        // as running.
        running = true;
    }

    @Override
    protected RecallResult doInBackground(Void... voids) {
        // Runs off the main thread; a null return selects the stored-state fallback in
        // handleResult.
        return fetchRecallResult();
    }

    @Override
    protected void onPostExecute(RecallResult recallResult) {
        postResult(recallResult);
    }

    protected RecallResult fetchRecallResult(Void... voids) {
        return validator.fetch();
    }

    protected void postResult(RecallResult recallResult) {
        super.onPostExecute(recallResult);
        handleResult(recallResult);
        // Cleared only after the callback returns, so a checkStatus call made from inside the
        // callback still sees a running task and does nothing.
        running = false;
    }

    private void handleResult(RecallResult recallResult) {
        if (recallResult != null) {
            String appVersion = RecallManager.getAppVersion();
            // The comparison uses the freshly fetched minimum, not the stored one.
            Integer result = RecallManager.compareVersions(appVersion, recallResult.getMinVersion());
            // All flags and the validation time are persisted before any callback, so later
            // offline checks and isAlertRequired see this result.
            RecallManager.markValidated();
            RecallManager.saveDecommissioned(recallResult.isDecommissioned());
            RecallManager.saveRecalled(recallResult.isRecalled());
            RecallManager.saveVersionConflict(result < 0);
            RecallManager.saveValidVersion(recallResult.getMinVersion());
            RecallManager.recordValidationTime();
            // The first true condition wins: a reply that is both decommissioned and recalled
            // gives only onRecalled.
            if (recallResult.isDecommissioned()) {
                callback.onRecalled();
            } else if (recallResult.isRecalled()) {
                callback.onVersionConflict();
            } else if (result < 0) {
                callback.onValidationTimeOut();
            } else {
                callback.onValid();
            }
        } else {
            // No result from the service: fall back to the stored state
            if (!RecallManager.hasValidated()) {
                // Nothing was ever stored, so there is no state to fall back on.
                callback.onLocked();
            } else if (RecallManager.isDecommissioned()) {
                callback.onRecalled();
            } else if (RecallManager.isRecalled()) {
                callback.onVersionConflict();
            } else if (RecallManager.isVersionConflict()) {
                callback.onValidationTimeOut();
            } else {
                callback.onValid();
            }
        }
    }
}
