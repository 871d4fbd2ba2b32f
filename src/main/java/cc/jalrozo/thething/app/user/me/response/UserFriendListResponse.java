/*
 * Turns the JSON array text of a friends reply into a list of UserFriendModel, one per element, in
 * reply order.
 */
package cc.jalrozo.thething.app.user.me.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.user.me.model.UserFriendModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's friends: the "array" of the reply, one UserFriendModel per element.
 */
public class UserFriendListResponse extends TTBaseResponse<List<UserFriendModel>> {

    public UserFriendListResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<UserFriendModel> parseData(String data) {
        // Text that is not a JSON array yields the empty list after the trace is printed. An
        // element that is not an object becomes a model with friendId 0, and all such models are
        // equal to one another.
        List<UserFriendModel> resultList = new ArrayList<UserFriendModel>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                resultList.add(new UserFriendModel(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
