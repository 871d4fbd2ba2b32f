/*
 * Shows a spinner dialog during long operations and closes it. The one dialog sits in a static
 * field, so any screen can close what another opened.
 */
package cc.jalrozo.thething.app.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog for the whole app: a second show replaces the first, and dismiss closes
 * whichever is showing.
 */
public class DialogUtils {

    /**
     * Holds a dialog bound to an Activity. It is set to null after each dismiss, so a finished
     * activity is not kept reachable through it.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Activity activity) {
        dismissProgressDialog();
        // A finishing activity can't show a window, so in that case the call only clears the old
        // dialog.
        if (activity == null || activity.isFinishing())
            return;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Touches outside don't close it. The back key still can, because setCancelable is left at
        // its default.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing. Every screen calls it from onDestroy, when the
     * dialog's activity may already be gone; its window is then detached and dismiss fails,
     * which is ignored.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss failed, so the next call starts fresh.
            progressDialog = null;
        }
    }
}
