/*
 * Looks only at the foreground task, the single entry getRunningTasks(1) returns, to tell which
 * activity or app is on top and which activity started that task. When no task is reported, the
 * boolean methods return false and getParentActivity returns null.
 */
package cc.jalrozo.thething.app.common.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class PackageUtil {

    /**
     * Here "running" means being the top activity of the front task, matched by full class name,
     * so an instance lower in the stack gives false.
     */
    public static boolean isActivityRunning(Context context, Class activity) {
        ActivityManager activityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask =
                activityManager.getRunningTasks(1);
        if (appTask != null && appTask.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = appTask.get(0);
            if (taskInfo.topActivity.getClassName().equals(activity.getName()))
                return true;
        }
        return false;
    }

    /**
     * Compares only the package of the front task's top activity, so an app running in the
     * background gives false.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask =
                activityManager.getRunningTasks(1);
        if (appTask != null && appTask.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = appTask.get(0);
            if (taskInfo.topActivity.getPackageName().equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * Get the root information of top activity
     */
    public static ComponentName getParentActivity(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask =
                activityManager.getRunningTasks(1);
        if (appTask != null && appTask.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = appTask.get(0);
            // baseActivity is the activity at the root of the task, not the one just below the
            // top.
            return taskInfo.baseActivity;
        }
        return null;
    }
}
