/*
 * Routes a push message to the handler registered for its integer "type". That handler then always
 * broadcasts, and it notifies only when the app is not running and notifications are enabled.
 */
package cc.jalrozo.thething.app.push;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import cc.jalrozo.thething.app.common.utils.PackageUtil;
import cc.jalrozo.thething.app.common.utils.SharedUtil;

import org.json.JSONObject;

public class MessageProcessor {

    private SparseArray<MessageHandler> handlers = new SparseArray<MessageHandler>();

    /**
     * Registering the same type again replaces the earlier handler.
     */
    public <T extends MessageHandler> void addMessageHandler(int messageType, T handler) {
        handlers.put(messageType, handler);
    }

    public void proceed(Context context, JSONObject message) {
        // A missing or non-numeric "type" gives 0, which is looked up like any other type.
        int msgType = message.optInt("type");

        Log.e("TAG","MessageType " + msgType);

        MessageHandler handler = handlers.get(msgType);
        if (handler != null) {
            handler.handleMessage(context, message);
            handler.sendBroadcast();

            // The "enable_message_notify" setting defaults to true, so a user who never changed it
            // still gets notifications while the app is not running.
            boolean isAppRunning = PackageUtil.isAppRunning(context, context.getPackageName());
            boolean isEnableNotify = SharedUtil.getBoolean(context, "app_settings", "enable_message_notify", true);
            if (!isAppRunning && isEnableNotify) {
                handler.sendNotification();
            }
        } else {
            // Messages whose type has no handler are only logged; no broadcast or notification
            // happens.
            Log.e("TAG", "Not Found Handler With MessageType " + msgType);
        }
    }

}
