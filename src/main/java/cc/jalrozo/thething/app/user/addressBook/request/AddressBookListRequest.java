/*
 * GET request for the current user's friend list. AddressBookDataManager sends it and parses the
 * reply with AddressBookListResponse. It adds no path parameters and no body.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

public class AddressBookListRequest extends TTJsonObjectRequest {

    public AddressBookListRequest(Context context, TTResponseListener listener) {
        super(context, listener);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/friends";
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }


}
