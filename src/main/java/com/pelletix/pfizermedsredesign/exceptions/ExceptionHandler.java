/*
 * Static entry point that forwards any exception to a private logging step.
 */
package com.pelletix.pfizermedsredesign.exceptions;

public class ExceptionHandler {

    public static void handleException(Exception exception){
        logException(exception);
    }

    private static void logException(Exception exception){

    }

}
