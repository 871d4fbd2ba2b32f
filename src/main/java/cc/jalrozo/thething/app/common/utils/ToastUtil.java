/*
 * Shows short toasts from any thread.
 */
package cc.jalrozo.thething.app.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so posted work runs on the main thread
     * whichever thread first touches the class.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a short toast. A caller on a worker thread (an upload thread, for example) has its
     * toast posted to the main looper. A null message shows as "".
     */
    public static void showMessage(Context context, String message) {
        // The application context keeps a posted toast from holding an activity after it ends.
        final Context appContext = context.getApplicationContext();
        final String text = message == null ? "" : message;
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
