package club.dalsatro.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import club.dalsatro.app.models.objects.Part;
import club.dalsatro.app.utils.TimeStampUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Register all the parts that the user has already redeemed.
 */
public class PartsHandler {

  private static final String PREFS = "PartsPrefs";
  private static final String KEY_PARTS = "parts";
  private static final String KEY_LAST_UPDATE = "last_update";

  private SharedPreferences prefs;

  public PartsHandler(Context context){
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public String getLastUpdate(){
    return prefs.getString(KEY_LAST_UPDATE, null);
  }

  public String getParts(){
    return prefs.getString(KEY_PARTS, null);
  }

  public boolean hasParts() {
    return prefs.contains(KEY_PARTS);
  }

  public void putParts(Part[] parts) {
    // Save parts
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(KEY_PARTS, new Gson().toJson(parts));
    // The parts and their timestamp go into one edit and are applied together.
    editor.putString(KEY_LAST_UPDATE, TimeStampUtils.getISO8601StringForCurrentDate());
    editor.apply();
  }

  /**
   * When you redeem a Part, it needs to be added to the list of redeemed parts.
   * @param part to add to the redeemed parts list.
   */
  public void putRedeemPart(Part part) {
    // Get current parts
    ArrayList<Part> allParts = new ArrayList<>();
    if (hasParts()) {
      // A redeemed part replaces the stored part with the same part id and is appended otherwise,
      // so ids stay unique.
      allParts.addAll(Arrays.asList(new Gson().fromJson(getParts(), Part[].class)));
    }
    // Look if part exists
    int index = contains(allParts, part.getPart_id());
    if (index < 0) {
      allParts.add(part);
    } else {
      allParts.set(index, part);
    }

    // Save parts
    Part[] arr = allParts.toArray(new Part[allParts.size()]);
    // Unlike putParts, this leaves last_update unchanged.
    prefs.edit().putString(KEY_PARTS, new Gson().toJson(arr)).apply();
  }

  /**
   * Check if the part exists in the Array returning his index
   */
  private int contains(@NonNull ArrayList<Part> list, int partId) {
    if (list.size() == 0) {
      return -1;
    }
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getPart_id() == partId) {
        return i;
      }
    }
    return -1;
  }
}
