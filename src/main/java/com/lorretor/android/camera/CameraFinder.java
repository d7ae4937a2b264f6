/*
 * Chooses once, at class load, how cameras are opened: SDK 9 and above get FFCFinder, and older
 * devices get ClassicFinder.
 */
package com.lorretor.android.camera;

import android.hardware.Camera;
import android.os.Build;

public abstract class CameraFinder {

    public static CameraFinder INSTANCE = buildFinder();

    private static CameraFinder buildFinder() {
        if (Build.VERSION.SDK_INT >= 9) {
            return new FFCFinder();
        } else {
            return new ClassicFinder();
        }
    }

    public abstract Camera open(int cameraID);
}
