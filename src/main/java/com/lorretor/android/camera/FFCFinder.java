package com.lorretor.android.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;

/**
 * <p>Opens a camera by its ID.</p>
 */
@TargetApi(9)
public class FFCFinder extends CameraFinder {

    @Override
    public Camera open(int cameraID) {
        return Camera.open(cameraID);
    }

}
