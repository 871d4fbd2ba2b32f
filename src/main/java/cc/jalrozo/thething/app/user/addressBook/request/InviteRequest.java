/*
 * POSTs an invitation for a phone number, which travels in the URL path rather than in a body.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

//邀请手机号添加好友
public class InviteRequest extends TTJsonObjectRequest {

    private String mobile;

    public InviteRequest(Context context, String mobile, TTResponseListener listener){
        super(context,listener);
        this.mobile = mobile;
    }

    @Override
    public int getRequestMethod(){
        return Method.POST;
    }

    @Override
    public String getRequestUrl() {
        // The mobile string is inserted exactly as given, with no trimming or space removal,
        // unlike UploadAddressBookRequest, which strips spaces.
        return MessageFormat.format("https://api.service.example:81/thething/user/friend/invite/{0}",mobile);
    }



}
