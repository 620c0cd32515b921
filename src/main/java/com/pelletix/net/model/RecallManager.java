/*
 * Decides whether the app may be used, based on recall and decommission flags, a minimum version
 * and the time since the last validation, all kept in preferences. init stores a context, an alert
 * activity class and a data source in static fields, and it must run first, because every
 * preference access goes through getContext, which throws until then. checkStatus either starts a
 * background ValidationTask, which fetches a fresh result and writes it back through the
 * package-private save methods, or, when offline, reads the stored flags and reports to the
 * listener. The public is* queries read only persisted state and never touch the network.
 */
package com.pelletix.net.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.pelletix.net.api.DataSource;

public class RecallManager {
    /**
     * Shared by every static method and set only by init; a second init call replaces all three.
     */
    private static DataSource recallClient;
    private static Class<?> alertActivity;
    private static Context context;

    /**
     * Persists thresholdTime and overwrites any earlier value: a negative value disables the
     * timeout check in isValidationTimedOut, and zero makes it always time out.
     */
    public static void init(Context context, Class<?> alertActivity, DataSource recallClient, long thresholdTime) {
        RecallManager.context = context;
        RecallManager.alertActivity = alertActivity;
        RecallManager.recallClient = recallClient;
        RecallPreferences.setThresholdTime(getContext(), thresholdTime);
    }

    /**
     * Each call gives at most one callback: synchronously when offline, after the fetch when
     * online, and none if a task is already running.
     */
    public static void checkStatus(RecallListener listener) {
        runCheck(listener);
    }

    /**
     * Compares version numbers
     *
     * @param version1 the version to compare
     * @param version2 the version to compare with
     * @return -1 if version1 is lower than version2, 0 if they are equal, 1 if version1 is higher
     */
    static Integer compareVersions(String version1, String version2) {
        // Splits on literal dots, and segments are compared first as strings, so only the first
        // differing segment is parsed as a number.
        String[] compareVersions1 = version1.split("\\.");
        String[] compareVersions2 = version2.split("\\.");

        int idx = 0;
        // Moves idx past the common prefix of equal segments.
        while (idx < compareVersions1.length && idx < compareVersions2.length) {
            if (compareVersions1[idx].equals(compareVersions2[idx])) {
                idx = idx + 1;
            } else {
                break;
            }
        }

        // For "1.2.10" against "1.2.9", idx stops at 2 and 10 vs 9 gives 1. For "1.2" against
        // "1.2.0", no segment differs, so the lengths decide: 2 - 3 gives -1. A non-numeric
        // segment at the first difference makes Integer.valueOf throw NumberFormatException.
        return Integer.signum((idx < compareVersions1.length) && (idx < compareVersions2.length) ?
                Integer.valueOf(compareVersions1[idx]).compareTo(Integer.valueOf(compareVersions2[idx])) :
                compareVersions1.length - compareVersions2.length);
    }

    static void saveValidVersion(String version) {
        RecallPreferences.setValidVersion(getContext(), version);
    }

    static void saveDecommissioned(boolean decommissioned) {
        RecallPreferences.setDecommissioned(getContext(), decommissioned);
    }

    /**
     * Reads only stored state, so it reflects the last saved result or the offline clock check.
     */
    public static boolean isAlertRequired() {
        return isRecalled() || isDecommissioned() || isVersionConflict() || isValidationTimedOut();
    }

    /**
     * Returns false when the connectivity service is unavailable or no network is active and
     * connected.
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    private static void runCheck(RecallListener listener) {
        // While a task is in flight, this call returns without notifying the listener; the running
        // task reports to its own listener.
        if (!ValidationTask.running) {
            if (isNetworkAvailable(getContext())) {
                new ValidationTask(recallClient, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (hasValidated()) {
                if (isDecommissioned()) {
                    listener.onRecalled();
                } else if (isRecalled()) {
                    listener.onVersionConflict();
                } else if (isVersionConflict()) {
                    listener.onValidationTimeOut();
                } else if (isValidationTimedOut()) {
                    listener.onNeverValidated();
                } else {
                    listener.onValid();
                }
            } else {
                // Offline and never validated, so there is no stored state to fall back on.
                listener.onLocked();
            }
        }
    }

    static void saveRecalled(boolean recalled) {
        RecallPreferences.setRecalled(getContext(), recalled);
    }

    public static boolean hasValidated() {
        return RecallPreferences.hasValidated(getContext());
    }

    static void saveVersionConflict(boolean versionConflict) {
        RecallPreferences.setVersionConflict(getContext(), versionConflict);
    }

    public static boolean isRecalled() {
        return RecallPreferences.isRecalled(getContext());
    }

    public static boolean isDecommissioned() {
        return RecallPreferences.isDecommissioned(getContext());
    }

    /**
     * The stored minimum defaults to "0.0.0" until a result has been saved.
     */
    public static boolean isVersionConflict() {
        String appVersion = getAppVersion();
        String minVersion = getValidVersion();
        return compareVersions(appVersion, minVersion) < 0;
    }

    public static String getValidVersion() {
        return RecallPreferences.getValidVersion(getContext());
    }

    /**
     * With lastVerification 1000 and threshold 500, current 1499 is still valid and 1500 times
     * out. A clock earlier than lastVerification also counts as timed out.
     */
    public static boolean isValidationTimedOut() {
        boolean timedOut = false;
        long threshold = RecallPreferences.getThresholdTime(getContext());
        long lastVerification = RecallPreferences.getLastValidationTime(getContext());
        long current = System.currentTimeMillis();
        if (threshold > -1) {
            if (threshold == 0) {
                timedOut = true;
            } else if (current < lastVerification || current >= (lastVerification + threshold)) {
                timedOut = true;
            }
        }

        return timedOut;
    }

    public static Class<?> getAlertActivity() {
        return alertActivity;
    }

    static void markValidated() {
        RecallPreferences.setHasValidated(getContext());
    }

    public static void recordValidationTime() {
        RecallPreferences.recordLastValidation(getContext());
    }

    /**
     * Returns an empty string if the package manager cannot find this package.
     */
    static String getAppVersion() {
        String appVersion;
        try {
            appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfex) {
            appVersion = "";
        }
        return appVersion;
    }

    /**
     * Every preference access passes through here, so any use before init throws
     * IllegalStateException.
     */
    private static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("PinCodeManager has not been initialized. " +
                    "You must create a class that extends Application and Call PinCodeManager.init(context) " +
                    "in the onCreate() method and pass the application context before calling any PinCodeManager methods.");
        }
        return context;
    }

    public interface RecallListener {
        void onValid();

        /* Indicates that the user should be prevented from using the app. */
        void onRecalled();

        /* Indicates that the user should be prevented from using the app. */
        void onVersionConflict();

        /* Indicates that the user needs to update the app before continuing. */
        void onValidationTimeOut();

        /* Indicates that the user needs to connect to the internet before continuing the validation can be done. */
        void onNeverValidated();

        /* Indicates that the user tried to launch the app without data while never having done so with a data connection. */
        void onLocked();
    }
}
