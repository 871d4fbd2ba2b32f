package cc.jalrozo.thething.app.push;

import android.content.Context;

import cc.jalrozo.thething.app.push.handler.AddCloudFriendMessageHandler;
import cc.jalrozo.thething.app.push.handler.AddFriendMessageHandler;
import cc.jalrozo.thething.app.push.handler.MessageRelatedToMeHandler;
import cc.jalrozo.thething.app.push.handler.PraisedMessageHandler;
import cc.jalrozo.thething.app.push.handler.ReminderMessageHandler;
import cc.jalrozo.thething.app.push.handler.ReplyMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息通知处理
 */

public class PushMessageManager {

    private static volatile PushMessageManager manager = null;

    private MessageProcessor processor;

    private PushMessageManager() {
        processor = new MessageProcessor();
        initMessageHandlers();
    }

    private void initMessageHandlers() {
        processor.addMessageHandler(1, new AddFriendMessageHandler());
        processor.addMessageHandler(2, new PraisedMessageHandler());
        processor.addMessageHandler(3, new ReminderMessageHandler());
        processor.addMessageHandler(4, new ReplyMessageHandler());
        processor.addMessageHandler(5, new AddCloudFriendMessageHandler());
        processor.addMessageHandler(6, new MessageRelatedToMeHandler());
    }

    public static PushMessageManager getInstance() {
    	if (manager == null) {
    		synchronized (PushMessageManager.class) {
    			if(manager == null) {
    				manager = new PushMessageManager();
    			}
			}
    	}
        return manager;
    }

    public void onReceive(Context context, String strMessage) throws JSONException {
        JSONObject message = new JSONObject(strMessage);

        processor.proceed(context, message);
    }
}
