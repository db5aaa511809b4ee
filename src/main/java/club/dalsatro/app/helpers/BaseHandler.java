package club.dalsatro.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.utils.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of Dalsatro is stored as one JSON string in a private preferences file, and each subclass
 * names its own file. Every read parses the string afresh, so a returned list is a copy, and edits
 * to it are not persisted.
 */
abstract class BaseHandler {

  private static final String KEY = "key_list";
  private final SharedPreferences prefs;

  BaseHandler(Context context, String prefsName) {
    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  private void saveList(List<Dalsatro> list) {
    Log.d("Is going to save list:" + new Gson().toJson(list));
    prefs.edit().putString(KEY, new Gson().toJson(list)).apply();
  }

  public boolean addItem(Dalsatro item) {
    if (item != null) {
      List<Dalsatro> list = getList();
      // Duplicates are detected with Dalsatro.equals, and the method returns false for null or an
      // already stored item.
      if (!list.contains(item)) {
        list.add(item);
        saveList(list);
        return true;
      }
    }
    return false;
  }

  /**
   * When you want to update some variable in the object, this method does it only if the item
   * is already stored in the SharedPreferences.
   */
  public void updateItem(Dalsatro item) {
    if (item != null) {
      List<Dalsatro> list = getList();
      // The item is matched by id rather than equals, so a changed item replaces its stored
      // version. Items with unknown ids are ignored.
      int index = containsIndex(item.getIdInt());
      if (index > -1) {
        list.set(index, item);
        saveList(list);
      }
    }
  }

  public ArrayList<Dalsatro> getList() {
    if (prefs.contains(KEY)) {
      final String json = prefs.getString(KEY, null);
      final Gson gson = new Gson();
      final Dalsatro[] arr = gson.fromJson(json, Dalsatro[].class);
      // Arrays.asList is fixed-size, so it is copied into an ArrayList to make the result mutable.
      return new ArrayList<>(Arrays.asList(arr));
    }
    return new ArrayList<>();
  }

  public void printAll() {
    ArrayList<Dalsatro> items = getList();
    for (Dalsatro item : items) {
      Log.i(item.toString());
    }
  }

  public void removeItem(Dalsatro item) {
    ArrayList<Dalsatro> list = getList();
    if (list != null) {
      list.remove(item);
      saveList(list);
    }
  }

  private int containsIndex(int idInt) {
    ArrayList<Dalsatro> list = getList();
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getIdInt() == idInt) {
        return i;
      }
    }
    return -1;
  }

  public boolean contains(Dalsatro item) {
    ArrayList<Dalsatro> list = getList();
    return list != null && list.contains(item);
  }

  public ArrayList<Dalsatro> getListCategory(int category) {
    List<Dalsatro> fullList = getList();
    List<Dalsatro> filteredList = new ArrayList<>();
    if (fullList != null) {
      for (Dalsatro dalsatro : fullList) {
        if (dalsatro.getCategory() == category) {
          filteredList.add(dalsatro);
        }
      }
    }
    // filteredList is always created as an ArrayList, so the cast holds.
    return (ArrayList<Dalsatro>) filteredList;
  }

  public Dalsatro getItem(int id) {
    List<Dalsatro> fullList = getList();
    int index = containsIndex(id);
    if (index != -1) return fullList.get(index);
    else return null;
  }
}
