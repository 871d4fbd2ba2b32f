/*
 * Posts friend requests to several users at once as a JSON array of uid and message pairs. Every
 * entry gets the same verification text: a string resource filled with the logged-in user's
 * nickname.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//批量添加好友
public class BatchAddFriendRequest extends TTJsonObjectRequest {

    /**
     * Ids to invite; an empty list yields the body "[]".
     */
    private List<Long> targetUserIdList;

    public BatchAddFriendRequest(Context context, List<Long> targetUserIdList, TTResponseListener listener){
        super(context, listener);
        this.targetUserIdList = targetUserIdList;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/friend/toBatchVerify";
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }


    @Override
    public String getRequestBody() {

        String requestBody;
        try {
            JSONArray requestJA = new JSONArray();
            JSONObject userJO;

            // For example, ids [5, 9] give [{"uid":5,"content":m},{"uid":9,"content":m}], where m
            // is the same formatted message. A null element throws on longValue() and sends
            // control to the catch.
            for (Long userId : targetUserIdList) {
                userJO = new JSONObject();
                userJO.put("uid", userId.longValue());
                userJO.put("content", mContext.getResources().getString(R.string.add_friend_verify_message, TTApplication.getLoginUser(mContext).getNickname()));

                requestJA.put(userJO);
            }

            requestBody = requestJA.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including that one, replaces the whole array with the base class's
            // body, so no partial list is sent.
            requestBody = super.getRequestBody();
        }

        return requestBody;
    }
}
