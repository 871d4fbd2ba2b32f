/*
 * Removes a post from favorites with a DELETE on the same URL that AddFavRequest POSTs to, so the
 * two differ only in HTTP method. The id given is a post id.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class DeleteFavRequest extends TTJsonObjectRequest {
    private final long postId;

    public DeleteFavRequest(Context context, long postId, TTResponseListener responseListener) {
        super(context, responseListener);
        this.postId = postId;
    }

    @Override
    public String getRequestUrl() {
        String url = MessageFormat.format("https://api.service.example:81/thething/post/favorite/{0}", String.valueOf(this.postId));
        return url;
    }

    @Override
    public int getRequestMethod() {
        return Method.DELETE;
    }
}
