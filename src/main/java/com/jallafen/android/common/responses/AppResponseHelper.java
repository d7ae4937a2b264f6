package com.jallafen.android.common.responses;

import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.util.StringUtils;

public class AppResponseHelper {

  /**
   * Checks if the object returned by Fuzz is valid
   */
  public static boolean isValidResponse(@SuppressWarnings("rawtypes") RequestResponse response, Throwable error, String string) {
    // Valid only when data is present, no error is given and the string is null or empty.
    return (response != null && response.getData() != null && error == null && StringUtils.stringNullOrEmpty(string));
  }

  /**
   * Convenience method to check if the response has a success definition. If it doesn't,
   * assume it is successful.
   */
  public static boolean hasSuccess(JSONObject aJson) {
    if (aJson.containsKey("success")) {
      return aJson.getBoolean("success");
    }

    return true;
  }

  /**
   * Convenience method to get the error message from a response (if any).
   */
  public static String getErrorMessage(JSONObject aJson) {
    if (aJson.containsKey("message")) {
      return aJson.getString("message");
    }

    // With no "message" key, falls back to the edit-profile message, which always starts with the
    // default profile error text.
    return UserResponseHelper.getEditProfileErrorMessage(aJson);
  }

}
