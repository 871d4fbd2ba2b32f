/*
 * Fetches one page of a post's comments with a GET whose URL carries the post id and a cursor made
 * of a comment id and a comment time. The first page uses the postId constructor, which sends -1
 * for both cursor parts. Later pages pass the last comment received, and its own postId, commentId
 * and commentTime form the URL.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.model.CommentModel;

import java.text.MessageFormat;

public class CommentListRequest extends TTJsonObjectRequest {
    private CommentModel lastComment; // 上一次返回的评论列表中最后一条评论模型 第一次请求时为空
    private long postId;

    public CommentListRequest(Context context, CommentModel lastComment, TTResponseListener responseListener) {
        super(context, responseListener);
        this.lastComment = lastComment;
    }

    public CommentListRequest(Context context, long postId, TTResponseListener responseListener) {
        super(context, responseListener);
        this.postId = postId;
    }

    @Override
    public String getRequestUrl() {
        String commentListUrl = null;
        // When lastComment is non-null it alone decides the URL, and the postId field is ignored.
        if (lastComment != null) {
            commentListUrl = MessageFormat.format("https://api.service.example:81/thething/post/{0}/comments/{1}/{2}", String.valueOf(lastComment.getPostId()), String.valueOf(lastComment.getCommentId()), String.valueOf(lastComment.getCommentTime()));
        } else {
            commentListUrl = MessageFormat.format("https://api.service.example:81/thething/post/{0}/comments/{1}/{2}",
                    String.valueOf(postId), String.valueOf(-1), String.valueOf(-1));
        }
        return commentListUrl;
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
