/*
 * Answers questions about the running device's screen, density, memory and storage through static
 * helpers, most of which have a no-context overload that reads GlobalContext. Tablet checks prefer
 * a device size held in a static field, which is set by setDeviceSize or loaded once from a string
 * resource by checkDeviceSize. They fall back to the configuration's screen layout size only while
 * that field is still null. Pixel and dp conversions read the given context's display metrics, and
 * the log helpers write memory and free-disk figures in megabytes.
 */
package com.lorretor.android.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.core.R;
import com.lorretor.android.util.FZLog;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceInfo {
  private static DeviceSize sDeviceSize;

  /**
   * These are the names accepted by setDeviceSize and by the resource string; SMALL_TABLET counts
   * as a large tablet and TABLET as an extra-large one.
   */
  enum DeviceSize {

    HANDSET,
    SMALL_TABLET,
    TABLET;

    /**
     * Upper-cases before valueOf, so "tablet" gives TABLET and "small_tablet" gives SMALL_TABLET;
     * an unknown name throws IllegalArgumentException.
     */
    public static DeviceSize getFromString(String value) {
      return valueOf(value.toUpperCase());
    }

    public boolean isTablet() {
      return this == TABLET || this == SMALL_TABLET;
    }

    public boolean isHandset() {
      return this == HANDSET;
    }

    public boolean isXLargeTablet() {
      return this == TABLET;
    }

    public boolean isLargeTablet() {
      return this == SMALL_TABLET;
    }
  }

  /**
   * Sets the device size directly instead of reading it from resources, like so:
   *
   * DeviceInfo.setDeviceSize("tablet");
   */
  public static void setDeviceSize(String size) {
    sDeviceSize = DeviceSize.getFromString(size);
  }

  /**
   * Reads the resource only while no size is set. Any failure is swallowed and leaves the field
   * null, so the lookup is retried on the next call and callers fall back to the screen layout.
   */
  static void checkDeviceSize(Context context) {
    if (sDeviceSize == null) {
      try {
        sDeviceSize = DeviceSize.getFromString(context.getString(R.string.core_device_size));
      } catch (Throwable throwable) {
        // ignore. Without the resource, call setDeviceSize("your size here")
      }
    }
  }

  /**
   * Uses the global context, so GlobalContext.initialize must have run.
   */
  public static int dp(int dp) {
    return DeviceInfo.dip(dp, GlobalContext.getContext());
  }

  /**
   * Converts DIP to pixels
   */
  public static int dip(int dip, Context context) {
    checkDeviceSize(context);
    // applyDimension multiplies by the display density and the cast truncates: 10 dp at density
    // 2.0 gives 20 px, and 3 dp at 1.5 gives 4.5, returned as 4.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
        context.getResources().getDisplayMetrics());
  }

  public static boolean isTablet() {
    return isTablet(GlobalContext.getContext());
  }

  /**
   * Uses the configured device size if there is one, otherwise the screen layout size.
   */
  public static boolean isTablet(Context context) {
    checkDeviceSize(context);
    if (sDeviceSize != null) {
      return sDeviceSize.isTablet();
    }

    // In the screen layout fallback, the LARGE and XLARGE size classes count as tablets; NORMAL
    // and SMALL do not.
    return ((context.getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_XLARGE
            || (context.getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
  }

  public static boolean isLargeTablet() {
    return isLargeTablet(GlobalContext.getContext());
  }

  /**
   * Uses the configured device size if there is one, otherwise the screen layout size.
   */
  public static boolean isLargeTablet(Context context) {
    checkDeviceSize(context);
    if (sDeviceSize != null) {
      return sDeviceSize.isLargeTablet();
    }

    return ((context.getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_LARGE);
  }

  public static boolean isXLargeTablet() {
    return isXLargeTablet(GlobalContext.getContext());
  }

  /**
   * Uses the configured device size if there is one, otherwise the screen layout size.
   */
  public static boolean isXLargeTablet(Context context) {
    checkDeviceSize(context);

    if (sDeviceSize != null) {
      return sDeviceSize.isXLargeTablet();
    }

    return ((context.getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_XLARGE);
  }

  public static boolean isMDPI(Context context) {
    // Each density test compares densityDpi for exact equality, so a density between the named
    // constants matches none of them.
    return context.getResources().getDisplayMetrics().densityDpi
        == DisplayMetrics.DENSITY_MEDIUM;
  }

  public static boolean isHDPI(Context context) {
    return context.getResources().getDisplayMetrics().densityDpi
        == DisplayMetrics.DENSITY_HIGH;
  }

  public static boolean isXHDPI(Context context) {
    return context.getResources().getDisplayMetrics().densityDpi
        == DisplayMetrics.DENSITY_XHIGH;
  }

  public static boolean isXXHDPI(Context context) {
    return context.getResources().getDisplayMetrics().densityDpi
        == DisplayMetrics.DENSITY_XXHIGH;
  }

  public static void logHeap(Context context) {
    Double allocated = null;
    Double available = null;
    Double free = null;
    Double max = null;
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(2);
    df.setMinimumFractionDigits(2);
    // Dividing by 1048576 (2^20) turns bytes into megabytes, so 268435456 bytes prints as
    // 256.00MB.
    max = (double) Runtime.getRuntime().maxMemory() / 1048576d;
    allocated = (double) Debug.getNativeHeapAllocatedSize() / 1048576d;
    available = (double) Debug.getNativeHeapSize() / 1048576d;
    free = (double) Debug.getNativeHeapFreeSize() / 1048576d;
    FZLog.v("tag", "debug. =================================");

    // The memory class is the per-app heap limit in megabytes that ActivityManager reports.
    ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
    FZLog.v("tag", "memoryclass " + activityManager.getMemoryClass() );

    FZLog.v("tag", "runtime maxMemory " + df.format(max) + "MB");
    FZLog.v("tag", "debug.heap" + " native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
    FZLog.v("tag",
        "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df
            .format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
  }

  public static void logDisk(Context context) {
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(2);
    df.setMinimumFractionDigits(2);

    StatFs stat = new StatFs("/data");
    // Both factors are widened to long before multiplying, so large partitions do not overflow
    // int.
    long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    // Integer division keeps only whole megabytes, so the formatted value always ends in .00.
    long megAvailable = (bytesAvailable / 1048576);
    FZLog.v("availableBytes", "availableBytes " + df.format((double) megAvailable));

    // External storage is measured only when it is mounted; otherwise only /data is logged.
    boolean sdCardExist = Boolean.valueOf(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    if (sdCardExist) {
      File path = Environment.getExternalStorageDirectory();
      stat = new StatFs(path.getAbsolutePath());
      long bytesAvailable2 = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
      bytesAvailable2 = (bytesAvailable2 / 1048576);
      FZLog.v("availableBytes", "availableBytes " + df.format((double) bytesAvailable2));
    }
  }

  public static float getSmallestWidthDP(final Context context) {
    // Takes the shorter side in pixels and converts it to dp, so the result does not change with
    // rotation: 1080 by 1920 at 480 dpi gives 1080 / 3 = 360.
    final int minWidth = context.getResources().getDisplayMetrics().widthPixels;

    final int minHeight = context.getResources().getDisplayMetrics().heightPixels;

    if (minHeight < minWidth) {
      return DeviceInfo.px(minHeight, context);
    }
    return DeviceInfo.px(minWidth, context);
  }

  /**
   * Converts a pixel value to dp using the display's density (160 dpi being one dp per pixel).
   */
  public static float convertPixelsToDp(final float pixels, final Context context) {
    return DeviceInfo.px(pixels, context);
  }

  /**
   * See convertPixelsToDp
   */
  public static float px(final float px, final Context context) {
    // 160 dpi is the baseline of one pixel per dp, so at 480 dpi pixels are divided by 3.
    float dpi = context.getResources().getDisplayMetrics().densityDpi;
    return px / (dpi / 160f);
  }

  public static boolean isAboveOrEqualToApiLevel(int apiLevel) {
    return Build.VERSION.SDK_INT >= apiLevel;
  }

  public static int getStatusBarHeight() {
    return getStatusBarHeight(GlobalContext.getContext());
  }

  /**
   * Returns 0 when the status bar height resource is not found.
   */
  public static int getStatusBarHeight(Context context) {
    checkDeviceSize(context);

    int result = 0;
    // getIdentifier returns 0 when the platform dimen is absent, which leaves result at 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static int getScreenHeight() {
    return getScreenHeight(GlobalContext.getContext());
  }

  public static int getScreenHeight(Context context) {
    checkDeviceSize(context);
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getScreenHeight(int percent) {
    // Divides by the argument, so 2 gives half the height and 4 a quarter; 0 throws
    // ArithmeticException.
    return getScreenHeight() / percent;
  }

  public static int getScreenWidth(int percent) {
    // Applies the same division as getScreenHeight(int), but to the width.
    return getScreenWidth() / percent;
  }

  public static int getScreenWidth() {
    return getScreenWidth(GlobalContext.getContext());
  }

  public static int getScreenWidth(Context context) {
    checkDeviceSize(context);
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /// Returns true if the device is less than XHDPI
  public static boolean isLessThanXHDPI(Context context) {
    // Only the exact MDPI and HDPI values count, so LDPI and other densities return false.
    return DeviceInfo.isMDPI(context) || DeviceInfo.isHDPI(context);
  }

  /**
   * Given a float number (like 0.5 to calculate percent), give back a percentage of the screen
   * width.
   */
  public static int screenWidthPercent(Context context, float percent) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Multiplies and then truncates: a 1080 px width with 0.5 gives 540.
    return (int) (metrics.widthPixels * percent);
  }
}
