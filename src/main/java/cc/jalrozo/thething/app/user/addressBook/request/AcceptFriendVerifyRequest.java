/*
 * Sends a POST that accepts a pending friend request from the user whose id is placed in the URL
 * path, before a fixed trailing segment; no body is added.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

//接受添加好友验证
public class AcceptFriendVerifyRequest extends TTJsonObjectRequest {

    private long userId;

    public AcceptFriendVerifyRequest(Context context, long userId, TTResponseListener listener){
        super(context,listener);
        this.userId = userId;
    }



    @Override
    public String getRequestUrl() {
        // String.valueOf keeps the id free of the grouping separators MessageFormat adds to
        // numbers, so 1234567 stays 1234567 rather than becoming 1,234,567.
        return MessageFormat.format("https://api.service.example:81/thething/user/friend/{0}/1",String.valueOf(userId));
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }
}
