/*
 * Static helpers that read fastjson objects from user requests. They check signup and generic
 * success, build readable error messages from the shapes a response can take, and detect a 404
 * status in a raw error string.
 */
package com.jallafen.android.common.responses;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.StringUtils;

public class UserResponseHelper {

  /**
   * Verifies that the signUp method was successful
   */
  public static boolean isSignupSuccess(JSONObject aJson) {
    // True only when the key is present and its value is non-empty.
    if (aJson.containsKey("auth_token")) {
      return StringUtils.stringNotNullOrEmpty(aJson.getString("auth_token"));
    }

    return false;
  }

  /**
   * Performs a rough check to see if we have the expected success response.
   * {"success":1}
   */
  public static boolean isSuccess(JSONObject aJson) {
    // {"success":1} and {"success":true} give true. {"success":0} gives false. An array gives true
    // only with two or more elements. A string value or a missing key gives false.
    if (aJson.containsKey("success")) {
      Object lSuccess = aJson.get("success");
      if (lSuccess instanceof Integer) {
        return (aJson.getIntValue("success") == 1);
      } else if (lSuccess instanceof JSONArray) {
        return (((JSONArray) lSuccess).size() > 1);
      } else if (lSuccess instanceof Boolean) {
        return aJson.getBoolean("success");
      }
    }

    return false;
  }

  /**
   * Checked in order: a success key that fails isSuccess gives the localized login error; else an
   * "errors" array gives the first entry's detail; else field errors are joined. A null object
   * gives "".
   */
  public static String getErrorMessage(JSONObject aJson) {
    String lErrorMessage = "";

    if (aJson != null) {
      if (aJson.containsKey("success") && !isSuccess(aJson)) {
        lErrorMessage += Application.getResourceString(R.string.login_error_message);
      } else if (aJson.getJSONArray("errors") != null) {
        JSONArray lErrors = aJson.getJSONArray("errors");
        for (int i = 0; i < lErrors.size(); i++) {
          JSONObject lError = lErrors.getJSONObject(i);
          // Stops at the first entry with a non-null detail; if none has one, the result stays "".
          if (lError != null && lError.getString("detail") != null) {
            lErrorMessage = lError.getString("detail");
            break;
          }
        }
      } else {
        // For example, {"email":["taken"],"password":["short","weak"]} gives "Email:
        // taken\nPassword: short,weak\n".
        if (aJson.containsKey("email")) {
          lErrorMessage += "Email: " + getCommaString(aJson.getJSONArray("email"));
        }

        if (aJson.containsKey("password")) {
          lErrorMessage += "Password: " + getCommaString(aJson.getJSONArray("password"));
        }

        if (aJson.containsKey("nickname")) {
          lErrorMessage += "Nickname: " + getCommaString(aJson.getJSONArray("nickname"));
        }
      }
    }

    return lErrorMessage;
  }

  /**
   * Gets the error message for edit user request
   */
  public static String getEditProfileErrorMessage(JSONObject aJson) {
    // The localized default is always returned; when success is an array, its first element is
    // added on a new line.
    String lDefaultError = Application.getResourceString(R.string.alert_profile_edit_error);
    if (aJson != null && aJson.containsKey("success")) {
      Object lSuccess = aJson.get("success");
      if (lSuccess instanceof JSONArray) {
        lDefaultError += "\n" + ((JSONArray) lSuccess).getString(0);
      }
    }

    return lDefaultError;
  }

  /**
   * Joins elements with commas and ends with a newline, so ["a","b"] gives "a,b\n" and an empty
   * array gives "".
   */
  private static String getCommaString(JSONArray aArray) {
    String lRet = "";

    for (int i = 0; i < aArray.size(); i++) {
      lRet += aArray.getString(i);

      if (i != aArray.size() - 1) {
        lRet += ",";
      } else {
        lRet += "\n";
      }
    }

    return lRet;
  }

  public static boolean isFavoriteNotFound(String aError) {
    // Any parse error, a non-object result or a status other than "404" gives false.
    try {
      JSONObject aJson = JSON.parseObject(aError);
      if (aJson != null && aJson.containsKey("status") && aJson.getString("status").equals("404")) {
        return true;
      }
    } catch (Exception e) {}

    return false;
  }

}
