/*
 * Parses the data payload, a JSON array, into a list of TagModel in array order.
 */
package cc.jalrozo.thething.app.post.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.TagModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostTagResponse extends TTBaseResponse<List<TagModel>> {

    public PostTagResponse(JSONObject rawData) {
        super(rawData);
    }

    @Override
    protected List<TagModel> parseData(String data) {
        List<TagModel> tagList = null;

        try {
            JSONArray jsonArray = new JSONArray(data);
            tagList = new ArrayList<TagModel>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                tagList.add(new TagModel(jsonArray.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tagList;
    }

}
