/*
 * Holds a custom share-menu entry: label, enabled and disabled icons, click handler.
 */
package cc.jalrozo.thething.app.share;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
    public String label;
    public Bitmap enableLogo;
    public Bitmap disableLogo;
    public View.OnClickListener listener;
}
