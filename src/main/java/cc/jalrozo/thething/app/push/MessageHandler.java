/*
 * Base class for push handlers: subclasses handle the message, and the broadcast and notification
 * hooks do nothing unless overridden.
 */
package cc.jalrozo.thething.app.push;

import android.content.Context;

import org.json.JSONObject;

public abstract class MessageHandler {

    protected Context context;

    public abstract void handleMessage(Context context, JSONObject message);

    public void sendBroadcast() {

    }

    public void sendNotification() {

    }

}
