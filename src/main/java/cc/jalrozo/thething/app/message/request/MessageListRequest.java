/*
 * Describes a GET request for a user's notification list, with the user id and a creation time as
 * the last two path segments.
 */
package cc.jalrozo.thething.app.message.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class MessageListRequest extends TTJsonObjectRequest {
    private long uid;
    private long lastMessageCreateTime;

    public MessageListRequest(Context context, long uid, long lastMessageCreateTime,
                              TTResponseListener listener) {
        super(context, listener);
        this.uid = uid;
        this.lastMessageCreateTime = lastMessageCreateTime;
    }

    @Override
    public String getRequestUrl() {
        // String.valueOf keeps the numbers as plain digits. Passed as longs, MessageFormat would
        // apply locale grouping and turn 1234567 into 1,234,567 in the path.
        return MessageFormat.format("https://api.service.example:81/thething/user/notifi/{0}/{1}", String.valueOf(uid), String.valueOf(lastMessageCreateTime));
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
