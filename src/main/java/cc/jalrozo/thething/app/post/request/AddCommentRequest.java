/*
 * Posts a new comment, or a reply to one, built from a CommentModel into a JSON body sent to a
 * fixed URL.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.model.CommentModel;

import org.json.JSONObject;

public class AddCommentRequest extends TTJsonObjectRequest {
    private final CommentModel commentModel;

    public AddCommentRequest(Context context, CommentModel commentModel, TTResponseListener responseListener) {
        super(context, responseListener);
        this.commentModel = commentModel;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/post/comment";
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }

    @Override
    public String getRequestBody() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Ids and the type go through String.valueOf, so the server receives "12" rather than
            // the number 12, while FixPostRequest sends its pid as a number.
            jsonObject.put("type", String.valueOf(this.commentModel.getCommentType()));
            jsonObject.put("pid", String.valueOf(this.commentModel.getPostId()));
            if (this.commentModel.getFavoriteModel() != null) {
                jsonObject.put("favId", String.valueOf(this.commentModel.getFavoriteModel().getFavId()));
            }
            // A comment of type 3 sends no content field. Every other type includes it, though a
            // null content still leaves the key out.
            if (this.commentModel.getCommentType() != 3) {
                jsonObject.put("content", this.commentModel.getCommentContent());
            }
            // A replyToCommentId of -1 marks a comment that is not a reply. Otherwise the
            // replied-to comment id and its user id are always added together.
            if (this.commentModel.getReplyToCommentId() != -1) {
                jsonObject.put("replyCid", String.valueOf(this.commentModel.getReplyToCommentId()));
                jsonObject.put("replyUid", String.valueOf(this.commentModel.getReplyToUserId()));
            }

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
