/*
 * Turns a pushed friend payload into an unread FriendMessage row, then announces it with a
 * new-friend broadcast and a notification that opens LaunchActivity. handleMessage stores the
 * Context that the other two methods read, so it must be called first.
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

public class AddFriendMessageHandler extends MessageHandler {

    @Override
    public void handleMessage(Context context, JSONObject jMessage) {
        this.context = context;

        FriendMessage msg = new FriendMessage();
        // Missing keys do not throw: optInt and optLong give 0 and optString gives an empty
        // string, so an incomplete payload still yields a row.
        msg.setFriendType(jMessage.optInt("type"));
        msg.setAvatar(jMessage.optString("avatar"));
        msg.setFriendId(jMessage.optLong("uid"));
        msg.setContent(jMessage.optString("content"));
        msg.setNickname(jMessage.optString("nickname"));
        // State comes from the payload's mark value, so an absent mark stores 0.
        msg.setState(jMessage.optInt("mark"));
        msg.setCreateTime(new Date());
        msg.setIsRead(false);
        // The receiver is the user logged in at receipt time.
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
