/*
 * Turns the JSON array text of a favourites reply into a list of FavoriteModel, one per element,
 * in reply order.
 */
package cc.jalrozo.thething.app.user.me.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.FavoriteModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the user's favourites: the "array" of the reply, one FavoriteModel per element.
 */
public class FavListResponse extends TTBaseResponse<List<FavoriteModel>> {

    public FavListResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<FavoriteModel> parseData(String data) {
        // If data is not JSON array text, the exception is printed and the empty list is returned,
        // so the caller sees no items instead of an error. An element that is not an object
        // reaches FavoriteModel as null.
        List<FavoriteModel> resultList = new ArrayList<FavoriteModel>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                resultList.add(new FavoriteModel(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
