package com.pelletix.pfizermedsredesign.ui;

/**
 * Logging is disabled; these methods do nothing.
 */
public class Logger {
    /**
     * The single argument is the whole message and may be null.
     */
    public static void logDebug(String tag) {

    }

    public static void logError(String tag) {

    }

    public static void logInfo(String tag) {

    }


}
