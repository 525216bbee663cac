/*
 * Contract for obtaining an opened legacy Android Camera instance.
 */
package com.elvera.com.zxing.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
    public Camera open();
}
