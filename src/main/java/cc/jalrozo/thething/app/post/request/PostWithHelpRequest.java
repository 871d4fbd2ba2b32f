/*
 * Builds a GET request for the help-post list, paged by the last post of the previous page. The
 * path carries "-1" followed by that post's id and create time, or "-1/-1/-1" when there is no
 * previous post.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.model.PostModel;

/**
 * 求助帖子列表，以上一页最后一条帖子分页
 * @see     TTJsonObjectRequest
 */

public class PostWithHelpRequest extends TTJsonObjectRequest {

    private PostModel lastPost;

    public PostWithHelpRequest(Context context, PostModel lastPost, TTResponseListener listener) {
        super(context, listener);

        this.lastPost = lastPost;
    }

    @Override
    public String getRequestUrl() {
        // A null lastPost requests the first page; otherwise the id and create time are appended
        // in their string form.
        return lastPost != null ?
                "https://api.app-server.example:81/thething/post/qiu/" + "-1/" + lastPost.getPostId() + "/" + lastPost.getCreateTime() :
                "https://api.app-server.example:81/thething/post/qiu/" + "-1/-1/-1";
    }

    @Override
    public int getRequestMethod() {
        // GET
        return Method.GET;
    }

}
