// Stand-in for the vision barcode-reader sample's CameraSource: no device camera is opened.
package com.google.android.gms.samples.vision.barcodereader.ui.camera;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private CameraSource() {
    }

    public void release() {
    }

    /**
     * Each setter here ignores its value, unlike the sample's builder, which keeps them for
     * opening the camera.
     */
    public static class Builder {

        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setFocusMode(String mode) {
            return this;
        }

        public Builder setFlashMode(String mode) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
