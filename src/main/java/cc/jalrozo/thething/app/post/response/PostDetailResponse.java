/*
 * Builds a post's detail from one JSON object holding "detail", "comments" and "answer". The post
 * comes from "detail", and the comments and answer are attached to it.
 */
package cc.jalrozo.thething.app.post.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.AnswerModel;
import cc.jalrozo.thething.app.post.model.CommentModel;
import cc.jalrozo.thething.app.post.model.PostModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 * @see     TTBaseResponse
 */

public class PostDetailResponse extends TTBaseResponse<PostModel> {

    public PostDetailResponse(JSONObject rawData) {
        super(rawData);
    }

    @Override
    protected PostModel parseData(String data) {
        PostModel postModel = null;
        try {
            JSONObject resultJsonObject = new JSONObject(data);
            // A missing "detail" passes null to the PostModel constructor rather than stopping the
            // parse.
            postModel = new PostModel(resultJsonObject.optJSONObject("detail"));

            JSONArray commentJsonArray = resultJsonObject.optJSONArray("comments");
            // Without a "comments" array, the post's comment list is left unset rather than set to
            // an empty list.
            if (commentJsonArray != null) {
                List<CommentModel> commentList = new ArrayList<CommentModel>(commentJsonArray.length());
                for (int i = 0; i < commentJsonArray.length(); i++) {
                    CommentModel comment = new CommentModel(commentJsonArray.optJSONObject(i));
                    commentList.add(comment);
                }
                postModel.setCommentList(commentList);
            }

            // The answer model is always built and set, even when "answer" is absent, in which
            // case its constructor receives null.
            AnswerModel answerModel = new AnswerModel(resultJsonObject.optJSONObject("answer"));
            postModel.setAnswerModel(answerModel);
        } catch (JSONException e) {
            // If data is not a JSON object, postModel stays null and null is returned.
            e.printStackTrace();
        }

        return postModel;
    }

}
