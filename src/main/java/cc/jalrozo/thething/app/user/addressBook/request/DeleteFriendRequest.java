/*
 * Sends an HTTP DELETE for one friend, with the friend's id as the last path segment and no body.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

//删除好友
public class DeleteFriendRequest extends TTJsonObjectRequest {

    private long userId;

    public DeleteFriendRequest(Context context, long userId, TTResponseListener listener){
        super(context,listener);
        this.userId = userId;
    }

    @Override
    public String getRequestUrl() {
        // String.valueOf avoids MessageFormat's number grouping, so id 12345 appears as 12345, not
        // 12,345.
        return MessageFormat.format("https://api.service.example:81/thething/user/friend/{0}",String.valueOf(userId));
    }

    @Override
    public int getRequestMethod() {
        return Method.DELETE;
    }
}
