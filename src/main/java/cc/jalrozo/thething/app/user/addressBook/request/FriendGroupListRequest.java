/*
 * GET request for the user's friend groups. It shares its path with CommitGroupRequest, which
 * POSTs to it instead, and it has no body or parameters.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

//通讯录分组列表
public class FriendGroupListRequest extends TTJsonObjectRequest {

    public FriendGroupListRequest(Context context, TTResponseListener listener){
        super(context,listener);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/group";
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
