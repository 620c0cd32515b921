// Stand-in for the vision barcode-reader sample's BarcodeGraphic: only the one-scan latch and the scan callback.
package com.google.android.gms.samples.vision.barcodereader;

public class BarcodeGraphic {
    /** Set when a scan is handed to the callback; the app clears it to allow the next one. */
    public static boolean IS_SCAN_ONE_TIME = false;

    public interface GetCallBack {
        void getCallBackForScan(String barcode);
    }
}
