/*
 * Opens the default camera and ignores the requested ID.
 */
package com.lorretor.android.camera;

import android.hardware.Camera;

public class ClassicFinder extends CameraFinder {
    @Override
    public Camera open(int cameraID) {
        return Camera.open();
    }
}
