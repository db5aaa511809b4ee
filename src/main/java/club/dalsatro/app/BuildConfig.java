package club.dalsatro.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "club.dalsatro.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "website_full";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.0.4";
  public static final boolean SOUND_EFFECTS_ENABLED = true;
  public static final boolean IS_PLAYSTORE = false;
  public static final boolean IS_FULL = true;
}
