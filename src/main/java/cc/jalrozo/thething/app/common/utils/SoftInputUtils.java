/*
 * Opens and closes the on-screen keyboard through InputMethodManager.
 */
package cc.jalrozo.thething.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftInput(Context context, View view) {
        // Focus comes first, because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may turn down, for example while a hardware
        // keyboard is in use.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the keyboard of the activity's focused view. The context must be an Activity.
     */
    public static void hideSoftInput(Context context) {
        // A context that is not an Activity throws ClassCastException here.
        View focus = ((Activity) context).getCurrentFocus();
        // With nothing focused, there is no window token to close.
        if (focus != null)
            hideSoftInput(context, focus);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view in the same window will do. A detached view
        // has a null token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
