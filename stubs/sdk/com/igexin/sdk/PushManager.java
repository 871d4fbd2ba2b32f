/*
 * The client id and alias live only in this process. initialize makes a random id rather than
 * registering with the push service. bindAlias just records the alias and returns true, where the
 * SDK binds it on the push server.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A plain stand-in for the Getui push SDK's manager, because that SDK and its push service can't
 * be had here. It keeps the alias this client is bound to, and the local server replacement hands
 * it the payloads it pushes to an alias (push). Each message reaches the app's receiver as the SDK
 * delivers it: a broadcast with action PushConsts.ACTION_MESSAGE, posted on the main looper.
 */
public class PushManager {

    private static PushManager instance;

    private Context context;

    private String clientId;

    private String alias;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the client and, as the SDK does once it is registered, sends the app its client id.
     */
    public void initialize(Context context) {
        String cid;
        synchronized (this) {
            this.context = context.getApplicationContext();
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
            cid = clientId;
        }
        Intent intent = new Intent(PushConsts.ACTION_MESSAGE);
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        intent.putExtra("clientid", cid);
        post(context.getApplicationContext(), intent);
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        this.context = context.getApplicationContext();
        this.alias = alias;
        return true;
    }

    /**
     * Unbinds the alias if it is the one this client is bound to. isSelf (only this client, not
     * every client under the alias) makes no difference here: there is only this client.
     */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }

    /**
     * Called by the server replacement for a payload pushed to an alias. It is delivered only if
     * this client is bound to that alias. Returns whether it was delivered.
     */
    public static boolean push(String alias, String payloadJson) {
        PushManager manager = getInstance();
        Context context;
        synchronized (manager) {
            if (alias == null || !alias.equals(manager.alias) || manager.context == null) {
                return false;
            }
            context = manager.context;
        }
        Intent intent = new Intent(PushConsts.ACTION_MESSAGE);
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        intent.putExtra("payload", payloadJson.getBytes(Charset.forName("UTF-8")));
        manager.post(context, intent);
        return true;
    }

    private void post(final Context context, final Intent intent) {
        intent.setPackage(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
