/*
 * A lazily created single instance of the list store backed by the favourites_prefs file. The
 * context from the first getInstance call opens the file, and contexts passed later are ignored.
 */
package club.dalsatro.app.helpers;

import android.content.Context;

public class FavouritesHandler extends BaseHandler {

  private static final String PREFS = "favourites_prefs";
  private static FavouritesHandler instance;

  public static FavouritesHandler getInstance(Context context) {
    if (instance == null) {
      instance = new FavouritesHandler(context);
    }
    return instance;
  }

  private FavouritesHandler(Context context) {
    super(context, PREFS);
  }

}
