/*
 * Lightens or darkens a packed ARGB colour by shifting each RGB channel by the same amount,
 * keeping alpha and clamping each channel to 0..255.
 */
package com.jallafen.android.common.utils;

import android.graphics.Color;

public class ColorUtils
{
	public static int lighterColorWithDelta(int color, float delta)
	{
		int alpha = Color.alpha(color);
		// Rounding happens per channel after adding delta, so delta 10.5 on red 100 gives 111.
		int red = Math.round(Color.red(color) + delta);
		int green = Math.round(Color.green(color) + delta);
		int blue = Math.round(Color.blue(color) + delta);

		int result = Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
		return result;
	}

	public static int darkerColorWithDelta(int color, float delta)
	{
		int alpha = Color.alpha(color);
		int red = Math.round(Color.red(color) - delta);
		int green = Math.round(Color.green(color) - delta);
		int blue = Math.round(Color.blue(color) - delta);

		int result = Color.argb(alpha, Math.max(red, 0), Math.max(green, 0), Math.max(blue, 0));
		return result;
	}

}
