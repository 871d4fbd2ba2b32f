/*
 * Reacts to a push about activity involving the current user without storing anything.
 * handleMessage only keeps the Context, which the broadcast and the notification then use, so it
 * must run first. After notifying, sendNotification also takes a screen wake lock.
 */
package cc.jalrozo.thething.app.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.push.MessageHandler;
import cc.jalrozo.thething.app.push.NotificationCreator;
import cc.jalrozo.thething.app.startup.activities.LaunchActivity;

import org.json.JSONObject;

public class MessageRelatedToMeHandler extends MessageHandler {

    @Override
    public void handleMessage(Context context, JSONObject jMessage) {
        this.context = context;
    }

    @Override
    public void sendBroadcast() {

        Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE_RELATED_WITH_ME");
        context.sendBroadcast(intent);
    }

    @Override
    public void sendNotification() {
        NotificationCreator notificationCreator = new NotificationCreator(context);
        Intent intent = new Intent(context, LaunchActivity.class);
        notificationCreator.notify(R.drawable.ic_launcher, context.getString(R.string.app_name), "您有一条新消息", intent);
        // Called after notify, so the notification is already posted when the screen is woken.
        acquireWakeLock();

    }

    // Briefly wakes the screen so the new notification is seen
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it on for a short while after release.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
        wakeLock.acquire(5000);
        wakeLock.release();
    }
}
