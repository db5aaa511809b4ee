package club.dalsatro.app.listeners;

/**
 * This is an abstract class rather than an interface, so implementations must extend it.
 */
public abstract class MouthLevelsListener {

  /**
   * Called when the mouth levels have been calculated
   *
   * @param levels array with calculated mouth levels
   */
  public abstract void onMouthLevelsCalculated(int[] levels);
}
