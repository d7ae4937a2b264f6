/*
 * Picks a power-of-two BitmapFactory sample size from decoded bounds so the downsampled bitmap
 * stays at least the requested size.
 */
package com.jallafen.android.common.utils;

import android.graphics.BitmapFactory;

public class CameraUtils 
{
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // E.g. 4000 wide by 3000 high with 1000x750 requested: halves 2000x1500 pass at 1 and
	        // fail at 2 (750 is not above 750), so 2 is returned.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) 
	        {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
}
