/*
 * Turns the JSON array text of a wanted-posts reply into a list of UserWantModel, one per element,
 * in reply order.
 */
package cc.jalrozo.thething.app.user.me.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.user.me.model.UserWantModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the posts a user wants: the "array" of the reply, one UserWantModel per element.
 */
public class UserWantListResponse extends TTBaseResponse<List<UserWantModel>> {

    public UserWantListResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<UserWantModel> parseData(String data) {
        // Text that is not a JSON array yields the empty list after the trace is printed. An
        // element that is not an object becomes a model with postId 0 and an empty cover.
        List<UserWantModel> resultList = new ArrayList<UserWantModel>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                resultList.add(new UserWantModel(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
