/*
 * Base for the app's JSON requests. Subclasses supply the method and URL, and may override
 * getRequestBody, which defaults to null. request hands every part, plus the login headers, to
 * TTRequestManager, using either the listener given at construction or one passed in for that
 * call.
 */
package cc.jalrozo.thething.app.common.base;

import android.content.Context;

import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.http.TTRequestManager;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class TTJsonObjectRequest implements TTBaseRequest<JSONObject> {

    protected final Context mContext;
    private final TTResponseListener mListener;

    public TTJsonObjectRequest(Context context, TTResponseListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Headers are rebuilt on each request call, so a request object created before login still
        // sends the token and id once they are stored.
        Map<String, String> headers = new HashMap<String, String>(2);
        String token = TTApplication.getLoginUserToken(mContext);
        if (!StringUtil.isNullOrEmpty(token)) {
            headers.put("token", token);
        }
        long ukey = TTApplication.getLoginUserId(mContext);
        // An id of -1 is taken to mean no logged-in user, and the ukey header is left out. A null
        // or empty token likewise drops the token header.
        if (ukey != -1) {
            headers.put("ukey", String.valueOf(ukey));
        }
        return headers;
    }

    public void request() {
        TTRequestManager.getInstance(mContext).request(getRequestMethod(), getRequestUrl(), getRequestBody(), getHeaders(), mListener);
    }

    public void request(TTResponseListener listener) {
        TTRequestManager.getInstance(mContext).request(getRequestMethod(), getRequestUrl(), getRequestBody(), getHeaders(), listener);
    }

    public String getRequestBody() {
        return null;
    }

    /**
     * Integer codes returned by getRequestMethod and passed unchanged to TTRequestManager.
     */
    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }
}
