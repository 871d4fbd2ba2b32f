/*
 * Turns the JSON array text of a posts reply into a list of UserActivityModel, one per element, in
 * reply order.
 */
package cc.jalrozo.thething.app.user.me.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.user.me.model.UserActivityModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a user's posts: the "array" of the reply, one UserActivityModel per element.
 */
public class UserActivityResponse extends TTBaseResponse<List<UserActivityModel>> {

    public UserActivityResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<UserActivityModel> parseData(String data) {
        // Text that is not a JSON array yields the empty list after the trace is printed. An
        // element that is not an object becomes a model whose fields all stay at their defaults,
        // with postId 0.
        List<UserActivityModel> resultList = new ArrayList<UserActivityModel>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                resultList.add(new UserActivityModel(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
