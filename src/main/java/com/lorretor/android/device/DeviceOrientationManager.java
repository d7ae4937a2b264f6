/*
 * Turns raw sensor angles from an OrientationEventListener into ActivityInfo screen orientations
 * using four configurable boundary angles, and reports each change to one listener after a delay.
 * Each angle callback compares the angle with four ranges. When the angle lands in a range whose
 * orientation differs from the stored one, the callback stores it and calls scheduleListener,
 * which cancels any pending Timer so only the last change within the delay is delivered. Callers
 * start the sensor with enable and stop it with disable.
 */
package com.lorretor.android.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages the device orientation, instead of the Activity's orientation.
 */
public class DeviceOrientationManager {

  private OrientationEventListener mOrientationListener;

  /**
   * Volatile because the Timer thread reads it while other threads may set or clear it.
   */
  private volatile DeviceOrientationChangedListener mListener;

  /** Last detected orientation, as an ActivityInfo screen orientation value. */
  private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

  /**
   * Delays the listener call; it is cancelled and replaced on every orientation change.
   */
  private Timer mCallTimer;

  /**
   * Pass how long in milliseconds should the listener wait after the device has changed orientation
   * to call onDeviceOrientationChange method.
   */
  public DeviceOrientationManager(Context context,  int sensorManagerDelay,
                                  final long delayMillis) {
    // Sensor callback; ORIENTATION_UNKNOWN readings are ignored and keep the stored value.
    mOrientationListener = new OrientationEventListener(context, sensorManagerDelay) {

      @Override
      public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
          return;
        }
        // With the default quadrants, 46–134 maps to landscape, 225–315 to reverse landscape,
        // above 315 or up to 45 to portrait, and 135–224 to reverse portrait. Because mOrientation
        // starts at LANDSCAPE, a first reading in 46–134 schedules nothing.
        if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orientation > mFirstQuadrant &&
            orientation < mSecondQuadrant) {
          mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          scheduleListener(delayMillis);
        }
        if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE &&
            orientation >= mThirdQuadrant && orientation <= mFourthQuadrant) {
          mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          scheduleListener(delayMillis);
        }

        if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
            (orientation > mFourthQuadrant || orientation <= mFirstQuadrant)) {
          mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          scheduleListener(delayMillis);
        }

        if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT &&
            orientation >= mSecondQuadrant && orientation < mThirdQuadrant) {
          mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          scheduleListener(delayMillis);
        }
      }
    };
  }

  /**
   * Applies the values in ascending order because each setter checks only against the quadrant
   * before it, which must already hold its new value.
   */
  public void setQuadrants(int firstQuadrant, int secondQuadrant, int thirdQuadrant,
                           int fourthQuadrant) {
    setFirstQuadrant(firstQuadrant);
    setSecondQuadrant(secondQuadrant);
    setThirdQuadrant(thirdQuadrant);
    setFourthQuadrant(fourthQuadrant);
  }

  private void checkBounds(int degrees) {
    // Both 0 and 360 are accepted.
    if (degrees < 0 || degrees > 360) {
      throw new IllegalArgumentException("Each quadrant must be between 0 and 360 degrees");
    }
  }

  private int mFirstQuadrant = 45;

  public void setFirstQuadrant(int degrees) {
    checkBounds(degrees);
    mFirstQuadrant = degrees;
  }

  private int mSecondQuadrant = 135;

  public void setSecondQuadrant(int degrees) {
    checkBounds(degrees);
    if (degrees <= mFirstQuadrant) {
      throw new IllegalArgumentException("Second quadrant must be higher than the first");
    }
    mSecondQuadrant = degrees;
  }

  private int mThirdQuadrant = 225;

  public void setThirdQuadrant(int degrees) {
    checkBounds(degrees);
    if (degrees <= mSecondQuadrant) {
      throw new IllegalArgumentException("Third quadrant must be higer than the second");
    }
    mThirdQuadrant = degrees;
  }

  private int mFourthQuadrant = 315;

  public void setFourthQuadrant(int degrees) {
    checkBounds(degrees);
    if (degrees <= mThirdQuadrant) {
      throw new IllegalArgumentException("Fourth quadrant must be higher than the third");
    }
    mFourthQuadrant = degrees;
  }

  private void scheduleListener(long delayMillis) {
    // Does nothing without a listener, so a change made while none is set is never delivered
    // later.
    if (mListener != null) {
      if (mCallTimer != null) {
        mCallTimer.cancel();
        mCallTimer.purge();
      }
      // Creates a fresh Timer each time because a cancelled Timer cannot schedule again; the task
      // runs on the Timer's own thread, not the UI thread.
      mCallTimer = new Timer();
      final int orientation = mOrientation;
      mCallTimer.schedule(new TimerTask() {

        @Override
        public void run() {
          // Uses the orientation captured when scheduled; a listener cleared afterwards is skipped.
          DeviceOrientationChangedListener listener = mListener;
          if (listener != null) {
            listener.onDeviceOrientationChange(orientation);
          }
        }
      }, delayMillis);

    }
  }

  /**
   * Sets the provided listener as the device orientation changed listener.
   */
  public void setDeviceOrientationChangedListener(DeviceOrientationChangedListener listener) {
    mListener = listener;
  }

  /**
   * Removes the current device orientation changed listener.
   */
  public void clearDeviceOrientationChangedListener() {
    mListener = null;
  }

  public boolean enable() {
    // Returns false and enables nothing when the device cannot detect orientation.
    if (mOrientationListener.canDetectOrientation()) {
      mOrientationListener.enable();
    }
    return mOrientationListener.canDetectOrientation();
  }

  public void disable() {
    if (mOrientationListener.canDetectOrientation()) {
      mOrientationListener.disable();
    }
  }

  public int getCurrentOrientation() {
    // Updated even when no listener is set, and LANDSCAPE before any reading.
    return mOrientation;
  }

  public interface DeviceOrientationChangedListener {

    public void onDeviceOrientationChange(int orientation);
  }

}
