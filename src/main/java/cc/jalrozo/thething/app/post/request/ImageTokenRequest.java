/*
 * Requests an image token with a plain GET to a fixed URL. It takes nothing beyond the Context and
 * listener, and the token arrives only through the listener.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

public class ImageTokenRequest extends TTJsonObjectRequest {

    public ImageTokenRequest(Context context, TTResponseListener responseListener) {
        super(context, responseListener);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/sys/imgToken";
    }

    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
