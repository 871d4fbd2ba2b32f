/*
 * Turns the data string of an address-book reply into a list of UserInfoModel, one per element of
 * a JSON array, as the parseData step of TTBaseResponse.
 */
package cc.jalrozo.thething.app.user.addressBook.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookListResponse extends TTBaseResponse<List<UserInfoModel>> {

    public AddressBookListResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<UserInfoModel> parseData(String dataStr) {
        // Stays null when dataStr is not a JSON array, while an empty array "[]" gives an empty
        // list, so callers can tell a parse failure from no users.
        List<UserInfoModel> data = null;
        try {
            JSONArray userArray = new JSONArray(dataStr);
            data = new ArrayList<UserInfoModel>(userArray.length());
            for (int i = 0; i < userArray.length(); i++) {
                data.add(new UserInfoModel(userArray.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
