/*
 * Turns the data string of a discover-list reply into a list of DiscoverModel objects, building
 * one model from each element of a JSON array. The base response class passes the data to
 * parseData.
 */
package cc.jalrozo.thething.app.user.discovery.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.user.discovery.model.DiscoverModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverListResponse extends TTBaseResponse<List<DiscoverModel>> {


    public DiscoverListResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<DiscoverModel> parseData(String data) {
        List<DiscoverModel> resultList = new ArrayList<>();
        // The list is created before parsing, so a malformed reply never yields null: it yields an
        // empty list, or the models built before the error.
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                resultList.add(new DiscoverModel(array.optJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
