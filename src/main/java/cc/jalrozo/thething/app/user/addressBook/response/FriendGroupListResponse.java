/*
 * Turns the data string of a friend-group reply into a list of FriendGroupModel, one per element
 * of a JSON array, as the parseData step of TTBaseResponse.
 */
package cc.jalrozo.thething.app.user.addressBook.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGroupListResponse extends TTBaseResponse<List<FriendGroupModel>> {

    public FriendGroupListResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<FriendGroupModel> parseData(String dataStr) {
        // Stays null when dataStr does not parse as a JSON array; "[]" yields an empty list
        // instead.
        List<FriendGroupModel> data = null;
        try {
            JSONArray dataArray = new JSONArray(dataStr);
            data = new ArrayList<FriendGroupModel>(dataArray.length());
            for (int i = 0; i < dataArray.length(); i++) {
                // optJSONObject gives null for an element that is not a JSON object, and that null
                // is passed to the FriendGroupModel constructor.
                data.add(new FriendGroupModel(dataArray.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }
}
