/*
 * Process-wide entry point for push payloads. The single instance builds a MessageProcessor with
 * one handler per push type, and onReceive parses the raw string and hands it to that processor.
 */
package cc.jalrozo.thething.app.push;

import android.content.Context;

import cc.jalrozo.thething.app.common.constants.Constants;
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

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PushMessageManager manager = null;

    private MessageProcessor processor;

    private PushMessageManager() {
        processor = new MessageProcessor();
        initMessageHandlers();
    }

    /**
     * Each type constant maps to one handler; if two constants shared a value, the later
     * registration would replace the earlier one.
     */
    private void initMessageHandlers() {
        processor.addMessageHandler(Constants.PushMessageType.ADD_FRIEND, new AddFriendMessageHandler());
        processor.addMessageHandler(Constants.PushMessageType.PRAISE_BY_USER, new PraisedMessageHandler());
        processor.addMessageHandler(Constants.PushMessageType.REMINDER_BY_USER, new ReminderMessageHandler());
        processor.addMessageHandler(Constants.PushMessageType.REPLY_BY_USER, new ReplyMessageHandler());
        processor.addMessageHandler(Constants.PushMessageType.ADD_CLOUD_FRIEND, new AddCloudFriendMessageHandler());
        processor.addMessageHandler(Constants.PushMessageType.RELATED_WITH_ME, new MessageRelatedToMeHandler());
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check, made under
     * the lock, stops two threads that both saw null from creating two instances.
     */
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

    /**
     * A malformed strMessage throws JSONException to the caller before any handler runs.
     */
    public void onReceive(Context context, String strMessage) throws JSONException {
        JSONObject message = new JSONObject(strMessage);

        processor.proceed(context, message);
    }
}
