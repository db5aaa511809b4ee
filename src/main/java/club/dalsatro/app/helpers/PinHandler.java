/*
 * Stores string values by key in a private preferences file and writes with commit. One shared
 * instance exists, but the static preferences field is reassigned from the caller's context on
 * every getInstance call. getInstance must therefore run before any other method, since they all
 * use that field.
 */
package club.dalsatro.app.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import club.dalsatro.app.utils.Log;

import java.util.Map;

public class PinHandler {

  private static final String PREFS = "pin_prefs";
  private static SharedPreferences prefs;

  private static PinHandler instance;

  public static PinHandler getInstance(Context context) {
    if (instance == null) {
      instance = new PinHandler();
    }
    // This line runs even when the instance already exists, so each call replaces the handle
    // shared by the instance.
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    return instance;
  }

  public String getPin(String id) {
    // A missing key yields the fixed text pin_not_found rather than null, so callers compare
    // against it or check contains first.
    return prefs.getString(id, "pin_not_found");
  }

  @SuppressLint("ApplySharedPref")
  public void removePin(String id) {
    // commit writes to disk before returning, unlike apply, and its boolean result is dropped.
    prefs.edit().remove(id).commit();
  }

  @SuppressLint("ApplySharedPref")
  public void addPin(String key, String value) {
    prefs.edit().putString(key, value).commit();
  }

  public boolean contains(String key) {
    return prefs.contains(key);
  }

  public void printAll() {
    Map<String, ?> allPins = prefs.getAll();
    for (Map.Entry<String, ?> entry : allPins.entrySet()) {
      // Logs every entry in the file, including keys not added through addPin.
      Log.d(entry.getKey() + ": " + entry.getValue().toString());
    }
  }
}
