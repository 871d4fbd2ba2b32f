/*
 * Shows a single app notification built from an icon, title, content and an optional launch
 * Intent. Sound and vibration follow user settings, while lights are always on.
 */
package cc.jalrozo.thething.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.utils.SharedUtil;

public class NotificationCreator {

    private Context context;

    public NotificationCreator(Context context) {
        this.context = context;
    }

    public void notify(int iconResId, String title, String content, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // R.string.app_name serves as the notification id, so each new notification replaces the
        // previous one instead of stacking.
        notificationManager.notify(R.string.app_name, createNotification(iconResId, title, content, intent));
    }

    private Notification createNotification(int iconResId, String title, String content, Intent intent) {
        Notification notification = new Notification();
        notification.icon = iconResId;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Sound and vibration are each added only when their setting is true, and both default to
        // true when unset.
        boolean isEnableSound = SharedUtil.getBoolean(context, "app_settings", "enable_sound", true);
        if (isEnableSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        boolean isVibrate = SharedUtil.getBoolean(context, "app_settings", "enable_vibrate", true);
        if (isVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
		notification.when = System.currentTimeMillis();
        notification.tickerText = title;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent pendingIntent = null;
        if (intent != null) {
            // NEW_TASK is needed because the activity may be started from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The same request code with FLAG_CANCEL_CURRENT cancels an earlier matching pending
            // intent, so only the newest intent's extras are delivered.
            pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // With a null intent there is no content intent, and tapping the notification opens
        // nothing.
        notification.setLatestEventInfo(context, title, content, pendingIntent);

        return notification;
    }
}
