/*
 * Follows the same single-instance pattern as FavouritesHandler over a separate preferences file,
 * so the two lists never mix. The context from the first getInstance call is the one kept.
 */
package club.dalsatro.app.helpers;

import android.content.Context;

public class MyDalsatroHandler extends BaseHandler{
  private static final String PREFS = "mysemoji_prefs";

  private static MyDalsatroHandler instance;
  public static MyDalsatroHandler getInstance(Context context) {
    if ( instance == null ) {
      instance = new MyDalsatroHandler(context);
    }
    return instance;
  }
  private MyDalsatroHandler(Context context) {
    super(context, PREFS);
  }
}
