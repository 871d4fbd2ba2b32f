/*
 * Turns the data string of a feed reply into a list of PostModel, one per array element.
 */
package cc.jalrozo.thething.app.post.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.PostModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a post feed: the "array" of the reply, one PostModel per element in server order.
 */
public class PostListResponse extends TTBaseResponse<List<PostModel>> {

    public PostListResponse(JSONObject rawData) {
        super(rawData);
    }

    /**
     * If data is not a valid JSON array, the JSONArray constructor throws, the stack trace is
     * printed and an empty list is returned. Callers therefore get a list either way and never a
     * partial parse.
     */
    @Override
    protected List<PostModel> parseData(String data) {
        List<PostModel> postList = new ArrayList<PostModel>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed on to PostModel as is.
                postList.add(new PostModel(jsonArray.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postList;
    }

}
