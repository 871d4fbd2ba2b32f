/*
 * Fetches a tag list with a GET, placing the given tagType as the last URL segment. The value is
 * not checked, so any int, such as TagModel.TagType.ALL_TAG (1), is sent as its digits.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class PostTagRequest extends TTJsonObjectRequest {
    private int tagType;

    public PostTagRequest(Context context, int tagType, TTResponseListener responseListener) {
        super(context, responseListener);
        this.tagType = tagType;
    }

    @Override
    public String getRequestUrl() {
        String url = MessageFormat.format("https://api.service.example:81/thething/post/tags/{0}", String.valueOf(this.tagType));
        return url;
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
