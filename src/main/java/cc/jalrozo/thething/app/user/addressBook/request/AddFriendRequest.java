/*
 * Posts a friend request to one user, sending that user's id and a verification message as a JSON
 * body.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import org.json.JSONObject;

// 请求添加好友
public class AddFriendRequest extends TTJsonObjectRequest {

    private long friendUserId;

    /**
     * Sent as "content"; when it is null, org.json drops the key, so the body then carries only
     * "uid".
     */
    private String verifyContent;

    public AddFriendRequest(Context context, long friendUserId, String verifyContent, TTResponseListener listener) {
        super(context, listener);
        this.friendUserId = friendUserId;
        this.verifyContent = verifyContent;


    }


    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/friend/toVerify";
    }


    @Override
    public int getRequestMethod() {
        return Method.POST;
    }


    @Override
    public String getRequestBody() {
        // The body has the form {"uid":42,"content":"hi"}. If building it throws, the base class's
        // body is used instead.
        String body;
        try {
            JSONObject bodyJO = new JSONObject();
            bodyJO.put("uid", friendUserId);
            bodyJO.put("content", verifyContent);
            body = bodyJO.toString();
        } catch (Exception e) {
            e.printStackTrace();
            body = super.getRequestBody();
        }

        return body;
    }
}
