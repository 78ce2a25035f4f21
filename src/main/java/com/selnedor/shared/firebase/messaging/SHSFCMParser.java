package com.selnedor.shared.firebase.messaging;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the "data" entry of an FCM message: a JSON object whose values are handed on as text.
 */
public final class SHSFCMParser {
  private static final String TAG = "SHSFCMParser";

  /**
   * Each key with its value as text (nested objects and arrays as their JSON, JSON null as "null");
   * null for null or unreadable input.
   */
  public static Map<String, String> parse(String data) {
    if (data == null) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(data);
      // Keys keep no order in the map.
      Map<String, String> result = new HashMap<String, String>();
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // A present key never gives null here. Numbers and booleans become their text, so 3 gives
        // "3".
        result.put(key, json.get(key).toString());
      }
      return result;
    } catch (JSONException e) {
      // Valid JSON that is not an object, such as an array, also ends up here.
      Log.e(TAG, "cannot parse FCM data: " + data, e);
      return null;
    }
  }
}
