/*
 * Loads the regular and bold fonts from the app's assets once, on the first getManager call, and
 * hands the same two Typeface objects to every later caller.
 */
package cc.jalrozo.thething.app.common.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private static FontManager manager = null;
    private Typeface typeface;
    private Typeface boldTypeface;

    private FontManager(Context context) {
        typeface = Typeface.createFromAsset(context.getResources()
                .getAssets(), "fonts/font.TTF");
        boldTypeface = Typeface.createFromAsset(context.getResources()
                .getAssets(), "fonts/bold_font.TTF");
    }

    /**
     * The context is read only on the first call; later calls ignore it.
     */
    public static FontManager getManager(Context context) {
        if (manager == null)
            synchronized (FontManager.class) {
                if (manager == null)
                    manager = new FontManager(context);
            }
        return manager;
    }

    public Typeface getCustomFontTypeface() {
        return typeface;
    }

    public Typeface getCustomFontBoldTypeface() {
        return boldTypeface;
    }
}
