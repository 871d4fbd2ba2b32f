/*
 * Turns a pushed reply payload into an unread ReminderMessage row for the logged-in user, then
 * sends the shared new-message broadcast and a notification that opens LaunchActivity.
 * handleMessage stores the Context that sendBroadcast and sendNotification later read, so it has
 * to be called first on the same instance. The mapping is the same as in the praise and reminder
 * handlers plus one extra field.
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

public class ReplyMessageHandler extends MessageHandler {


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
        reminderMessage.setMessageType(jMessage.optInt("type"));
        reminderMessage.setPostContent(jMessage.optString("pocontent"));
        reminderMessage.setPostNickname(jMessage.optString("ponickname"));
        // Among the ReminderMessage writers shown, only this one copies commentType; an absent key
        // stores 0.
        reminderMessage.setCommentType(jMessage.optInt("commentType"));
        // Receive time is taken on the device, not from the payload.
        reminderMessage.setCreateTime(new Date());
        reminderMessage.setIsRead(false);
        reminderMessage.setReceiverId(TTApplication.getLoginUserId(context));
        // The row is written in handleMessage, which has to precede sendBroadcast, so a broadcast
        // receiver can already read it.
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
        notificationCreator.notify(R.drawable.ic_launcher, context.getString(R.string.app_name), "有人回复了你的帖子,快去看看吧", intent);
    }
}
