/*
 * Opens a camera by calling the no-argument Camera.open, with no camera selection.
 */
package com.elvera.com.zxing.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
    DefaultOpenCameraInterface() {}
    public Camera open() {
        return Camera.open();
    }
}
