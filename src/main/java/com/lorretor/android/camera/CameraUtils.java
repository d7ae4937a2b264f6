/*
 * Camera helpers that pick a writable file for a capture and choose the supported preview size
 * whose aspect ratio is closest to a target.
 */
package com.lorretor.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.util.Date;
import java.util.List;

public class CameraUtils {

    public static File createPhotoFile(Context context, String relativePhotoPath) {
        // Default to a timestamp name when no path is given
        String photoPath = relativePhotoPath == null ? "" + new Date().getTime() : relativePhotoPath;
        File photoFile = null;
        String packageName = context.getPackageName();

        try {
            File externalFilesDir = null;
            externalFilesDir = context.getExternalFilesDir(null);
            // A null external dir makes getAbsolutePath throw, and a path without "files" throws
            // on purpose. Both land in the catch below, which builds the fallback path.
            if (!externalFilesDir.getAbsolutePath().contains("files")) {
                throw new Exception("");
            }
            photoFile = new File(externalFilesDir, photoPath);
        } catch (Throwable t) {
            t.printStackTrace();
            // Fall back to the app's files directory on external storage
            File externalDir = Environment.getExternalStorageDirectory();
            // Builds the per-package files path under the external storage root by hand.
            File appDir = new File(externalDir.getAbsolutePath() + "/Android/data/" + packageName + "/files");
            photoFile = new File(appDir.getAbsolutePath() + "/" + photoPath);
            try {
                appDir.mkdirs();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Probes writability by creating and then deleting the file. If creation throws, the file
        // moves to internal storage. An existing file is only checked with canRead, and the result
        // is ignored.
        try {
            if (!photoFile.exists()) {
                photoFile.createNewFile();
                photoFile.delete();
            } else {
                photoFile.canRead();
            }
        } catch (Throwable e) {
            photoFile = new File(context.getFilesDir(), photoPath);
        }

        return photoFile;
    }

    /**
     * With a null or empty list the requested w by h comes back unchanged. Otherwise the first
     * non-square entry decides orientation: if it is landscape, isInverted is set and every ratio
     * is computed as height over width. For example, 640x480 gives 480/640 = 0.75.
     */
    public static DSize getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, float idealAspectRatio) {
        DSize optimalSize = new DSize(w, h);
        if (sizes == null || sizes.size() < 1)
            return optimalSize;
        // Despite its name, bestRatioDifference holds the ratio of the current best candidate, and
        // k holds that candidate's index.
        float bestRatioDifference = sizes.get(0).width;
        float bestRatio = sizes.get(0).height;
        int index = 0;
        // Skip square sizes to decide whether the list is landscape
        while (index < sizes.size() && sizes.get(index).width == sizes.get(index).height) {
            index++;
        }
        if (sizes.get(index).width > sizes.get(index).height) {
            bestRatio = sizes.get(index).width;
            bestRatioDifference = sizes.get(index).height;
            optimalSize.isInverted = true;
        }
        bestRatioDifference = bestRatioDifference / bestRatio;
        int k = 0;
        for (int i = 0; i < sizes.size(); ++i) {
            float newRatio = sizes.get(i).width;
            float newRatioDifference = sizes.get(i).height;
            if (optimalSize.isInverted == true) {
                newRatio = sizes.get(i).height;
                newRatioDifference = sizes.get(i).width;
            }

            float area = newRatio * newRatioDifference;
            newRatio = newRatio / newRatioDifference;
            float newDiff = newRatio - idealAspectRatio;
            float oldDiff = bestRatioDifference - idealAspectRatio;
            // The closer ratio wins. On a tie, a larger area wins while the current best is
            // smaller than w*h, and a smaller area that still reaches w*h wins while the current
            // best exceeds w*h. Example: with w*h 480x320 = 153600 and best 320x240 = 76800, an
            // equally close 640x480 replaces it.
            if (Math.abs(newDiff) < Math.abs(oldDiff) || (Math.abs(newDiff) == Math.abs(oldDiff) && ((sizes.get(k).width * sizes.get(k).height < w * h && area >= sizes.get(k).width * sizes.get(k).height) || (sizes.get(k).width * sizes.get(k).height > w * h && area < sizes.get(k).width
                    * sizes.get(k).height && area >= w * h)))) {
                k = i;
                bestRatioDifference = newRatio;
            }
        }
        optimalSize.width = sizes.get(k).width;
        optimalSize.height = sizes.get(k).height;
        return optimalSize;
    }

}
