/*
 * Describes a GET request that asks the server about the Android build given by versionCode, which
 * is placed as the last segment of the URL path.
 */
package cc.jalrozo.thething.app.startup.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class CheckVersionRequest extends TTJsonObjectRequest {

    private int versionCode;

    public CheckVersionRequest(Context context, int versionCode, TTResponseListener listener) {
        super(context, listener);

        this.versionCode = versionCode;
    }

    @Override
    public String getRequestUrl() {
        // String.valueOf keeps MessageFormat from number-formatting the argument; otherwise a code
        // of 1200 could appear in the path as "1,200".
        return MessageFormat.format("https://api.app.example:81/thething/sys/version/android/{0}", String.valueOf(versionCode));
    }

    // 获取请求方式
    @Override
    public int getRequestMethod() {
        return Method.GET;
    }
}
