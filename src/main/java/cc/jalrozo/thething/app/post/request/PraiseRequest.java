/*
 * Sends a POST that praises one post, with the post id as the last path segment and no request
 * body defined here.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

/**
 * 大拇指，赞
 * @see     TTJsonObjectRequest
 */

public class PraiseRequest extends TTJsonObjectRequest {

    private final long postId;

    /**
     * @param   postId 帖子id
     */
    public PraiseRequest(Context context, long postId, TTResponseListener listener) {
        super(context, listener);
        this.postId = postId;
    }

    @Override
    public String getRequestUrl() {
        // String.valueOf keeps MessageFormat from applying locale number grouping, so id 12345
        // gives ".../praise/12345" rather than ".../praise/12,345".
        return MessageFormat.format("https://api.app-server.example:81/thething/post/praise/{0}", String.valueOf(postId));
    }

    @Override
    public int getRequestMethod() {
        // POST
        return Method.POST;
    }

}
