/*
 * Caches display density and pixel size so views can be sized without a Context.
 */
package cc.jalrozo.thething.app.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Display metrics kept in static fields. init is called by every screen before its views are
 * built, so the values are those of the current display.
 */
public class ScreenUtil {

    /**
     * Zero until init runs, so dip2px returns 0 before then.
     */
    private static float density;
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        // These follow the current orientation, so they swap after a rotation once init runs
        // again.
        screenHeight = metrics.heightPixels;
    }

    /**
     * Rounds to the nearest pixel, so dip2px(10) on a 3.0 density screen gives 30.
     */
    public static int dip2px(float dp) {
        // Example: 1.2 dp at density 1.5 is 1.8, plus 0.5 is 2.3, which the cast truncates to 2.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
