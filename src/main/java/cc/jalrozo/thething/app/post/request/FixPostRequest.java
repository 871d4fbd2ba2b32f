/*
 * Posts a post id together with brand, model and text content as a JSON body to a fixed URL. The
 * values are sent exactly as given, and they match the fields PostModel reads as "brand", "model"
 * and "content".
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FixPostRequest extends TTJsonObjectRequest {
    private long postId;
    private String brand;
    private String model;
    private String content;

    public FixPostRequest(Context context, long postId, String brand, String model, String content, TTResponseListener responseListener) {
        super(context, responseListener);
        this.postId = postId;
        this.brand = brand;
        this.model = model;
        this.content = content;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/post/fixed";
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }

    @Override
    public String getRequestBody() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // pid is sent as a JSON number, not as a string as in AddCommentRequest. A null brand,
            // model or content leaves that key out of the body.
            jsonObject.put("pid", this.postId);

            jsonObject.put("brand", this.brand);
            jsonObject.put("model", this.model);
            jsonObject.put("content", this.content);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
