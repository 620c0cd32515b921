// Stand-in for the vision barcode-reader sample's GraphicOverlay: a plain view that draws nothing.
package com.google.android.gms.samples.vision.barcodereader.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GraphicOverlay<T> extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
