/*
 * Holds the app's custom permission name as a string constant.
 */
package cc.jalrozo.thething.app;

public final class Manifest {
  public static final class permission {
    public static final String app = "getui.permission.GetuiService.cc.jalrozo.thething.app";
  }
}
