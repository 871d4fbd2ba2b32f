/*
 * Receives a request's parsed JSON reply or its Volley failure; token-expiry replies never reach
 * it.
 */
package cc.jalrozo.thething.app.common.http;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface TTResponseListener {
    void onResponse(JSONObject jsonObject);
    void onErrorResponse(VolleyError error);
}
