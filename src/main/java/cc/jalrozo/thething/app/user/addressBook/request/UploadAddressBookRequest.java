/*
 * Uploads a list of contacts as a JSON array of name and mobile pairs, one entry per
 * UserInfoModel, to be sent with POST.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAddressBookRequest extends TTJsonObjectRequest {

    /**
     * Both getContactName() and getMobile() are trimmed for every element, so each element must
     * supply both as non-null.
     */
    private List<UserInfoModel> addressBookList;

    public UploadAddressBookRequest(Context context, List<UserInfoModel> addressBookList, TTResponseListener listener) {
        super(context, listener);
        this.addressBookList = addressBookList;

    }


    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/addressBook";
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }

    @Override
    public String getRequestBody() {

        // Remains null when a JSONException interrupts building; an empty list yields "[]".
        String body = null;

        try {

            JSONArray contactJA = new JSONArray();
            JSONObject contactJO;
            for (UserInfoModel userInfoModel : addressBookList) {


                contactJO = new JSONObject();
                contactJO.put("name", userInfoModel.getContactName().trim());
                // trim removes outer whitespace and replaceAll strips inner spaces, so " 12 34 56
                // " becomes "123456"; other characters, such as dashes, stay.
                contactJO.put("mobile", userInfoModel.getMobile().trim().replaceAll(" ", ""));
                contactJA.put(contactJO);
            }

            body = contactJA.toString();

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return body;

    }

}
