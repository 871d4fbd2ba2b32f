/*
 * Turns a pushed payload into an unread ReminderMessage row tied to the logged-in user, then sends
 * the shared new-message broadcast and a notification that opens LaunchActivity. handleMessage
 * stores the Context read by the other two methods, so it must be called first. The reminder and
 * reply handlers use the same field mapping and broadcast action, and the intent carries no
 * extras, so listeners cannot tell these sources apart from the intent alone.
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

public class PraisedMessageHandler extends MessageHandler {

    @Override
    public void handleMessage(Context context, JSONObject jMessage) {
        this.context = context;
        ReminderMessage reminderMessage = new ReminderMessage();
        reminderMessage.setNickname(jMessage.optString("nickname"));
        reminderMessage.setAvatar(jMessage.optString("avatar"));
        reminderMessage.setCover(jMessage.optString("cover"));
        // pid and uid are read as longs, and a missing key gives 0.
        reminderMessage.setPostId(jMessage.optLong("pid"));
        reminderMessage.setContent(jMessage.optString("content"));
        reminderMessage.setUserId(jMessage.optLong("uid"));
        reminderMessage.setMessageType(jMessage.optInt("type"));
        // Missing string keys store an empty string rather than null.
        reminderMessage.setPostContent(jMessage.optString("pocontent"));
        reminderMessage.setPostNickname(jMessage.optString("ponickname"));
        // Creation time is the local receive time.
        reminderMessage.setCreateTime(new Date());
        reminderMessage.setIsRead(false);
        reminderMessage.setReceiverId(TTApplication.getLoginUserId(context));
        DaoFactory.getReminderMessageDao(context).insertOrReplace(reminderMessage);
    }

    @Override
    public void sendBroadcast() {
        Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE");
        context.sendBroadcast(intent);
    }

    @Override
    public void sendNotification() {
        NotificationCreator notificationCreator = new NotificationCreator(context);
        Intent intent = new Intent(context, LaunchActivity.class);
        notificationCreator.notify(R.drawable.ic_launcher, context.getString(R.string.app_name), "您有一条新消息,快去看看吧", intent);
    }
}
