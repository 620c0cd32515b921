// Stand-in for the vision barcode-reader sample's BarcodeTrackerFactory: each tracker hands its new
// barcode's value to the callback on the main thread, once until IS_SCAN_ONE_TIME is cleared.
package com.google.android.gms.samples.vision.barcodereader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BarcodeGraphic.GetCallBack callBack;

    /**
     * The overlay and context are not kept, so nothing is drawn; the sample's factory adds a
     * barcode graphic to the overlay for each tracked barcode.
     */
    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, Context context,
                                 BarcodeGraphic.GetCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, final Barcode item) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!BarcodeGraphic.IS_SCAN_ONE_TIME) {
                            BarcodeGraphic.IS_SCAN_ONE_TIME = true;
                            callBack.getCallBackForScan(item.rawValue);
                        }
                    }
                });
            }
        };
    }
}
