package com.pelletix.pfizermedsredesign.ui;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the medicine thumbnail; the image is shown as loaded.
 */
public class ImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "ImageTransform";
    }
}
