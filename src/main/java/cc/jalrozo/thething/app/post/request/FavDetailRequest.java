/*
 * Fetches a favorite's details with a GET on the favorite URL, filling its id slot with a favId.
 * AddFavRequest and DeleteFavRequest put a post id in that same slot.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class FavDetailRequest extends TTJsonObjectRequest {
    private long favId;

    public FavDetailRequest(Context context, long favId, TTResponseListener responseListener) {
        super(context, responseListener);
        this.favId = favId;
    }

    @Override
    public String getRequestUrl() {
        String url = MessageFormat.format("https://api.service.example:81/thething/post/favorite/{0}", String.valueOf(this.favId));
        return url;
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
