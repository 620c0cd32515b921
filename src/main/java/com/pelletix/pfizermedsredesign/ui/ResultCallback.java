/*
 * Callback receiving a result as an integer type plus a string value.
 */
package com.pelletix.pfizermedsredesign.ui;

public interface ResultCallback {

    public void onResult(int type, String value);

}
