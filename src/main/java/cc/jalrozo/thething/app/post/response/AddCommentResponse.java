/*
 * Parses the data payload of an add-comment reply into a single CommentModel.
 */
package cc.jalrozo.thething.app.post.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.CommentModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see     TTBaseResponse
 */

public class AddCommentResponse extends TTBaseResponse<CommentModel> {

    public AddCommentResponse(JSONObject rawData) {
        super(rawData);
    }

    @Override
    protected CommentModel parseData(String result) {
        CommentModel model = null;
        try {
            // Malformed JSON is only printed, so the method returns null instead of throwing.
            model = new CommentModel(new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

}
