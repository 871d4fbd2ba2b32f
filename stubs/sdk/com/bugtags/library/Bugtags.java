/*
 * start ignores its key and options, so no crash tracking ever begins, unlike Bugtags.start.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

/**
 * A plain stand-in for the Bugtags crash-reporting SDK, because that SDK can't be had here. It
 * reports nothing anywhere: the life-cycle hooks do nothing, and log() only writes to the device
 * log.
 */
public final class Bugtags {

    private static final String TAG = "Bugtags";

    private Bugtags() {
    }

    public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions options) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
