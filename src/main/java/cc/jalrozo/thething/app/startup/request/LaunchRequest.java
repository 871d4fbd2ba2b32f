/*
 * Describes a fixed GET request with no parameters; the caller's listener receives the JSON reply.
 */
package cc.jalrozo.thething.app.startup.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

public class LaunchRequest extends TTJsonObjectRequest {

    public LaunchRequest(Context context, TTResponseListener listener) {
        super(context, listener);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.app.example:81/thething/sys/launch";
    }

    // 获取请求方式
    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
