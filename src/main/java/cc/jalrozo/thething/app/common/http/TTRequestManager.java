/*
 * Queues JSON HTTP calls on one shared Volley queue and routes the replies to a
 * TTResponseListener. Both request methods build a JsonObjectRequest, and addRequest gives each
 * one the same timeout, retry and tag before queuing it. Each successful reply is wrapped in
 * TTSimpleResponse. A token-expired or token-missing status becomes an app-wide broadcast instead
 * of a listener call. release cancels everything tagged and drops the singleton, so the next
 * getInstance builds a fresh manager.
 */
package cc.jalrozo.thething.app.common.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.bugtags.library.Bugtags;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTRequestManager {
    private static TTRequestManager mInstance = null;
    private RequestQueue mQueue;
    /**
     * Application context, so the long-lived singleton holds no activity; it is used to send the
     * token-expiry broadcast.
     */
    private Context mContext;

    /**
     * Every request carries this tag, which lets release cancel them all in one call.
     */
    private final static String REQUEST_TAG = "TT_REQUEST";

    private TTRequestManager(Context context) {
        mContext = context.getApplicationContext();
        mQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing manager whatever
     * context they pass.
     */
    public static TTRequestManager getInstance(Context context) {
        if (mInstance == null)
            synchronized (TTRequestManager.class) {
                if (mInstance == null)
                    mInstance = new TTRequestManager(context);
        }
        return mInstance;
    }

    /**
     * Cancels every request queued through addRequest, then forgets the singleton so the next
     * getInstance creates a new queue and context.
     */
    public void release() {
        if (mQueue != null)
            mQueue.cancelAll(REQUEST_TAG);
        mContext = null;
        mInstance = null;
    }

    /**
     * Serializes params into a JSON object body; headers, when given, replace the defaults.
     */
    public void request(int method, final String url, final Map<String,
            Object> params, final Map<String,String> headers, final TTResponseListener listener) {
        Log.e(getClass().getSimpleName(), url);
        JsonObjectRequest request = new JsonObjectRequest(method,
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    TTSimpleResponse resp = new TTSimpleResponse(response);
                    // This check runs only when a listener is given. An expired or missing token
                    // suppresses onResponse and sends the broadcast instead, so the caller gets
                    // neither callback.
                    if (resp.getStatusCode() == StatusCode.SC_TOKEN_EXPIRED || resp.getStatusCode() == StatusCode.SC_TOKEN_NOT_EXISTS) { // Token expired
                        mContext.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_TOKEN_EXPIRED"));
                    } else
                        listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // Failures of this variant are also logged to Bugtags together with the URL.
                    Bugtags.log("request error with " + url + " error message " + error.getMessage());
                    listener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                // With no params the request is sent without a body.
                if (params == null) return null;
                byte[] body = null;
                JSONObject requestBodyJson = new JSONObject();
                try {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // List values become JSON arrays and any other value is put as is, e.g.
                        // {"ids": [1, 2], "name": "a"} becomes {"ids":[1,2],"name":"a"}.
                        if (entry.getValue() instanceof List) { // List type param
                            JSONArray jsonArray = new JSONArray();
                            for (Object value : (List<Object>) entry.getValue()) {
                                jsonArray.put(value);
                            }
                            requestBodyJson.put(entry.getKey(), jsonArray);
                        } else
                            requestBodyJson.put(entry.getKey(), entry.getValue());
                    }
                    // If a put or the encoding fails, the error is logged and body stays null, so
                    // the request goes out with no body.
                    body = requestBodyJson.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBodyJson.toString(), "utf-8");
                    uee.printStackTrace();
                } catch (JSONException e) {
                    VolleyLog.wtf(e.getLocalizedMessage());
                    e.printStackTrace();
                }
                return body;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Given headers are used alone, not merged with Volley's default headers.
                if (headers != null)
                 return headers;
                return super.getHeaders();
            }
        };
        addRequest(request);
    }

    /**
     * Sends the caller's JSON string unchanged as the body. Otherwise it works like the map
     * version, except that errors are not logged to Bugtags.
     */
    public void request(int method, String url, String jsonStringParam,
                        final Map<String, String> headers, final TTResponseListener listener) {
        Log.e(getClass().getSimpleName(), "" + url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonStringParam,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    TTSimpleResponse resp = new TTSimpleResponse(response);
                    if (resp.getStatusCode() == StatusCode.SC_TOKEN_EXPIRED || resp.getStatusCode() == StatusCode.SC_TOKEN_NOT_EXISTS) {
                        mContext.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_TOKEN_EXPIRED"));
                    } else
                        listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onErrorResponse(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null)
                    return headers;
                return super.getHeaders();
            }
        };
        addRequest(request);
    }

    private void addRequest(Request request) {
        // The first attempt times out after 10 s, and one retry follows, its timeout grown by
        // 10000 × 1.0 to 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        request.addMarker(REQUEST_TAG);
        // cancelAll in release matches this tag; the marker only labels Volley's debug log.
        request.setTag(REQUEST_TAG);
        mQueue.add(request);
    }
}
