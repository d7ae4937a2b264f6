package com.lorretor.android.parser;

import android.util.Log;

/**
 * Routes parser logs through a single switch so they can be turned on or off.
 */
@Deprecated
public class ParserLog
{
  /**
   * True if you would like to see logs for the parser
   */
  private static boolean activated = false;

  /**
   * Turns on / off the ParserLog
   *
   * @param act
   */
  public static void setActivated(boolean act)
  {
    // The switch is static, so it affects every caller in the process.
    activated = act;
  }

  /**
   * Used when you would like to log an action with a debug message.
   *
   * @param tag Common tag to use.
   * @param msg Message you would like logged
   */
  public static void d(String tag, String msg)
  {
    // Nothing is logged unless setActivated(true) has been called.
    if (activated)
    {
      Log.d(tag, msg);
    }
  }

  /**
   * Used to indicate that there is an error of some kind
   *
   * @param tag Common tag to use.
   * @param msg Message you would like logged
   */
  public static void e(String tag, String msg)
  {
    if (activated)
    {
      Log.e(tag, msg);
    }
  }

  /**
   * Used to print an error that has occurred
   *
   * @param t Throwable to print the stack trace for
   */
  public static void printStackTrace(Throwable t)
  {
    // Stack traces are also gated by the switch, unlike direct printStackTrace calls.
    if (activated)
    {
      t.printStackTrace();
    }
  }

  /**
   * Used to log a verbose message
   *
   * @param tag Common tag to use.
   * @param msg Message you would like logged
   */
  public static void v(String tag, String msg)
  {
    if (activated)
    {
      Log.v(tag, msg);
    }
  }
}
