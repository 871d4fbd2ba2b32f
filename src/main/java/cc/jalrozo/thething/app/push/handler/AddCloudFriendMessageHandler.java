/*
 * Turns a pushed friend payload into an unread FriendMessage row for the logged-in user, then
 * sends a new-friend broadcast and a notification that opens LaunchActivity. handleMessage stores
 * the Context that sendBroadcast and sendNotification later read, so it has to run first on the
 * same instance.
 */
package cc.jalrozo.thething.app.push.handler;

import android.content.Context;
import android.content.Intent;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.entities.FriendMessage;
import cc.jalrozo.thething.app.push.MessageHandler;
import cc.jalrozo.thething.app.push.NotificationCreator;
import cc.jalrozo.thething.app.startup.activities.LaunchActivity;

import java.util.Date;

import org.json.JSONObject;

public class AddCloudFriendMessageHandler extends MessageHandler {

    @Override
    public void handleMessage(Context context, JSONObject jMessage) {
        this.context = context;

        FriendMessage msg = new FriendMessage();
        msg.setFriendType(jMessage.optInt("type"));
        msg.setAvatar(jMessage.optString("avatar"));
        msg.setFriendId(jMessage.optLong("uid"));
        msg.setContent(jMessage.optString("content"));
        msg.setNickname(jMessage.optString("nickname"));
        // State is fixed at 1 here, unlike the other friend handler, which reads it from the
        // payload.
        msg.setState(1);
        // Creation time is the local receive time, not a time carried in the payload.
        msg.setCreateTime(new Date());
        msg.setIsRead(false);
        // Ties the row to whichever account is logged in when the push arrives.
        msg.setReceiverId(TTApplication.getLoginUserId(context));
        DaoFactory.getFriendMessageDao(context).insertOrReplace(msg);
    }

    @Override
    public void sendBroadcast() {
        Intent intent = new Intent("cc.jalrozo.thething.action.ACTION_NEW_FRIEND");
        context.sendBroadcast(intent);
    }

    @Override
    public void sendNotification() {
        NotificationCreator notificationCreator = new NotificationCreator(context);
        Intent intent = new Intent(context, LaunchActivity.class);
        notificationCreator.notify(R.drawable.ic_launcher, context.getString(R.string.app_name), "新好友通知,快去看看吧", intent);

    }
}
