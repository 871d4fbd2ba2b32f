/*
 * Turns a pushed payload into an unread ReminderMessage row for the logged-in user, then sends the
 * new-message broadcast and a notification that opens LaunchActivity. handleMessage stores the
 * Context that sendBroadcast and sendNotification read, so it must run first on the same instance.
 * The field mapping matches the praise handler exactly, and only the notification text differs.
 */
package cc.jalrozo.thething.app.push.handler;

import android.content.Context;
import android.content.Intent;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.entities.ReminderMessage;
import cc.jalrozo.thething.app.push.MessageHandler;
import cc.jalrozo.thething.app.push.NotificationCreator;
import cc.jalrozo.thething.app.startup.activities.LaunchActivity;

import java.util.Date;

import org.json.JSONObject;

public class ReminderMessageHandler extends MessageHandler {

    @Override
    public void handleMessage(Context context, JSONObject jMessage) {
        this.context = context;
        ReminderMessage reminderMessage = new ReminderMessage();
        reminderMessage.setNickname(jMessage.optString("nickname"));
        reminderMessage.setAvatar(jMessage.optString("avatar"));
        reminderMessage.setCover(jMessage.optString("cover"));
        reminderMessage.setPostId(jMessage.optLong("pid"));
        reminderMessage.setContent(jMessage.optString("content"));
        reminderMessage.setUserId(jMessage.optLong("uid"));
        // The payload's type is kept as the message type; an absent key stores 0.
        reminderMessage.setMessageType(jMessage.optInt("type"));
        reminderMessage.setPostContent(jMessage.optString("pocontent"));
        reminderMessage.setPostNickname(jMessage.optString("ponickname"));
        reminderMessage.setCreateTime(new Date());
        reminderMessage.setIsRead(false);
        reminderMessage.setReceiverId(TTApplication.getLoginUserId(context));
        // insertOrReplace writes the row whether or not one with the same key already exists.
        DaoFactory.getReminderMessageDao(context).insertOrReplace(reminderMessage);
    }

    @Override
    public void sendBroadcast() {
        // Uses the same action as the praise and reply handlers and carries no extras.
        Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE");
        context.sendBroadcast(intent);
    }

    @Override
    public void sendNotification() {
        NotificationCreator notificationCreator = new NotificationCreator(context);
        Intent intent = new Intent(context, LaunchActivity.class);
        notificationCreator.notify(R.drawable.ic_launcher, context.getString(R.string.app_name), "有人@你了,快去看看吧", intent);

    }
}
