package cc.jalrozo.thething.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
