package com.jallafen.android.common.services;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.jallafen.android.common.R;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.utils.VibratorUtils;

import java.util.HashMap;

public class Alarm {

  private final static String TAG = "Alarm";

  private static Alarm alarm;

  private MediaPlayer audioPlayer;
  private String alarmType;
  private Handler handler = new Handler();

  public static final Integer SERVICES_ALARM_ALERT_DURATION_SECONDS = 3;
  public static final String SERVICES_ALARM_TIMER_EXPIRED = "services::alarm::timer::expired";

  /**
   * The context is used once to create the player and not kept.
   */
  private Alarm(Context ctx) {
    audioPlayer = MediaPlayer.create(ctx, R.raw.alarm);
  }

  /**
   * The first context wins; later calls return the same instance whatever context is passed.
   */
  public static synchronized Alarm getInstance(Context ctx) {

    if (alarm == null) {
      alarm = new Alarm(ctx);
      Log.i(TAG, TAG);
    }

    return alarm;
  }

  /**
   * Returns null until getInstance(Context) has been called.
   */
  public static synchronized Alarm getInstance() {
    return alarm;
  }

  /**
   * Arm the alarm, disarming a previously armed one, passing a new time argument and the identifier of the alarm type to be passed back in the event payload, if the alarm goes off.
   */
  public void arm(Long timeIntervalSinceNow, String alarmType) {

    // Disarms first, so a non-positive interval still cancels any pending alarm.
    disarm();

    if (timeIntervalSinceNow <= 0) {
      return;
    }

    this.alarmType = alarmType;

    handler.postDelayed(new Runnable() {
      public void run() {
        postAlarm();
      }
    }, timeIntervalSinceNow);

  }

  /**
   * Disarm a previous armed alarm. This also cancels a pending SERVICES_ALARM_TIMER_EXPIRED event, preventing it from firing.
   */
  public void disarm() {
    // Clears every pending callback on this handler, including an expiry event already scheduled
    // by postAlarm.
    handler.removeCallbacksAndMessages(null);
  }

  private void postAlarm() {

    audioPlayer.start();

    if (UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired()) {
      VibratorUtils.getSharedInstance().vibrate(SERVICES_ALARM_ALERT_DURATION_SECONDS * 1000);
    }

    // The expiry event fires after the three-second alert, 3 * 1000 = 3000 ms after the sound
    // starts.
    handler.postDelayed(new Runnable() {
      public void run() {

        AlarmPayload payload = new AlarmPayload();
        Messenger.getInstance().trigger(SERVICES_ALARM_TIMER_EXPIRED, payload);
      }
    }, SERVICES_ALARM_ALERT_DURATION_SECONDS * 1000);
  }

  private class AlarmPayload extends HashMap<String, String> {
    public AlarmPayload() {
      // Reads alarmType when the payload is built, so an arm() call before the event fires changes
      // the reported type.
      put("alarmType", alarmType);
    }
  }

}
