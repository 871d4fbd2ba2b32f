/*
 * Handles broadcasts from the Getui push SDK by their CMD_ACTION code. A data message's bytes are
 * decoded as UTF-8 text and handed to PushMessageManager with the application context. The
 * client-id notice binds the logged-in user's id as the alias. Any other action is ignored, as is
 * a broadcast with no extras.
 */
package cc.jalrozo.thething.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cc.jalrozo.thething.app.TTApplication;

import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;

import org.json.JSONException;

import java.nio.charset.Charset;

/**
 * Receives the Getui broadcasts. A data message goes to PushMessageManager; the client-id
 * message binds the logged-in user's id as the alias, which is what the server pushes to and what
 * logout unbinds.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    try {
                        // Passes the application context rather than the receiver's. A payload
                        // that fails to parse throws JSONException, which is logged here, so the
                        // message is dropped without the receiver failing.
                        PushMessageManager.getInstance().onReceive(context.getApplicationContext(), new String(payload, Charset.forName("UTF-8")));
                    } catch (JSONException e) {
                        Log.e("PushReceiver", "bad push payload", e);
                    }
                }
                break;
            case PushConsts.GET_CLIENTID:
                // A user id of -1 means nobody is logged in.
                long userId = TTApplication.getLoginUserId(context);
                if (userId != -1) {
                    // The alias is the id in decimal, so user 42 binds the alias "42".
                    PushManager.getInstance().bindAlias(context, String.valueOf(userId));
                }
                break;
            default:
                break;
        }
    }
}
