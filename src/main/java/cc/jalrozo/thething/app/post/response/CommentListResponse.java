/*
 * Turns the data payload of a comment-list reply, a JSON array, into a list of CommentModel in
 * array order.
 */
package cc.jalrozo.thething.app.post.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.CommentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see     TTBaseResponse
 */

public class CommentListResponse extends TTBaseResponse<List<CommentModel>> {

    public CommentListResponse(JSONObject rawData) {
        super(rawData);
    }

    @Override
    protected List<CommentModel> parseData(String data) {
        List<CommentModel> commentList = null;
        try {
            JSONArray jsonArray = new JSONArray(data);
            // Sized to the array length, since exactly one comment is added per element.
            commentList = new ArrayList<CommentModel>(jsonArray.length());
            for(int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed straight to the CommentModel constructor.
                JSONObject json = jsonArray.optJSONObject(i);
                CommentModel comment = new CommentModel(json);
                commentList.add(comment);
            }
        } catch (JSONException e) {
            // If data is not a JSON array, commentList stays null, so callers must handle null as
            // distinct from an empty list.
            e.printStackTrace();
        }

        return commentList;
    }

}
