/*
 * Deletes one comment by sending a DELETE to a URL whose last segment is the comment id. The
 * comment's post is not part of the request.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class DeleteCommentRequest extends TTJsonObjectRequest {
    private long commentId;

    public DeleteCommentRequest(Context context, long commentId, TTResponseListener responseListener) {
        super(context, responseListener);
        this.commentId = commentId;
    }

    @Override
    public String getRequestUrl() {
        // For example, commentId 42 gives a URL ending in /comment/42.
        String url = MessageFormat.format("https://api.service.example:81/thething/post/comment/{0}", String.valueOf(this.commentId));
        return url;
    }

    @Override
    public int getRequestMethod() {
        return Method.DELETE;
    }
}
