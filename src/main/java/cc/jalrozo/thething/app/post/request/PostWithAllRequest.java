/*
 * Loads one page of the post feed with a GET. Its cursor is the post id and creation time of the
 * last post on the previous page, and the first page is requested with a null lastPost.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.model.PostModel;

public class PostWithAllRequest extends TTJsonObjectRequest {
    private PostModel lastPost; // 上一次返回的帖子列表中最后一条帖子模型 第一次请求时为空

    public PostWithAllRequest(Context context, PostModel lastPost, TTResponseListener responseListener) {
        super(context, responseListener);
        this.lastPost = lastPost;
    }

    @Override
    public String getRequestUrl() {
        String postListUrl = null;
        // Plain concatenation writes the longs as digits. With no lastPost, -1 fills both cursor
        // parts, and the -1 segment before them is the same in both branches.
        if (lastPost != null) {
            postListUrl = "https://api.service.example:81/thething/post/all/-1/" + lastPost.getPostId() + "/" + lastPost.getCreateTime();
        } else {
            postListUrl = "https://api.service.example:81/thething/post/all/-1/-1/-1";
        }
        return postListUrl;
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
