/*
 * Singleton that holds one decoded photo bitmap, its file path and a caption, to pass them between
 * screens. getBitMap(path) decodes the file only when no bitmap is held or a different path was
 * decoded before. It first decodes the bounds only, then decodes a scaled-down image sized from
 * the screen width. The other accessors return or replace the stored values without decoding.
 */
package com.jallafen.android.common.caches;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.CameraUtils;

import java.io.FileDescriptor;
import java.io.RandomAccessFile;

/**
 * Temporary holder for a taken photo and its caption
 */
public class TakePhotoCache
{
    private Bitmap mBitMap;
    private String photoPath;
    private String caption;

    private static TakePhotoCache cache;

    public static TakePhotoCache getSharedInstance()
    {
        if (cache == null)
        {
            cache = new TakePhotoCache();
        }

        return cache;
    }

    public TakePhotoCache()
    {

    }

    public void setBitMap(Bitmap bitMap)
    {
        mBitMap = bitMap;
    }

    public Bitmap getBitMap(String path)
    {
        // A bitmap given through setBitMap while photoPath is still null is returned for any path,
        // because the path comparison needs a previous path.
        if (mBitMap == null || (photoPath != null && !photoPath.equals(path)))
        {
            photoPath = path;

            // decode at the screen density
            Resources resources = Application.getInstance().getResources();
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Using the same value for the in, screen and target densities means the decoder
            // applies no density scaling.
            bmOptions.inDensity = resources.getDisplayMetrics().densityDpi;
            bmOptions.inScreenDensity = resources.getDisplayMetrics().densityDpi;
            bmOptions.inTargetDensity = resources.getDisplayMetrics().densityDpi;
            bmOptions.inPurgeable = true;

            FileDescriptor fileDescriptor = null;
            try
            {
                fileDescriptor = new RandomAccessFile(path, "r").getFD();
            } catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }

            // This first pass only fills outWidth and outHeight in the options, and returns null.
            bmOptions.inJustDecodeBounds = true;
            mBitMap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);

            // set the sample size to by dynamically calculated final size to save on memory
            bmOptions.inSampleSize = CameraUtils.calculateInSampleSize(bmOptions, resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().widthPixels);
            bmOptions.inJustDecodeBounds = false;
            // The second, real decode reuses the same file descriptor and the computed sample
            // size.
            mBitMap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);
        }

        return mBitMap;
    }

    public Bitmap getBitMap()
    {
        return mBitMap;
    }

    public String getPhotoPath()
    {
        return photoPath;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }

}
