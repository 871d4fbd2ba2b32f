/*
 * Submits a new post by POST, serializing the fields of a NewPostModel into a JSON object that
 * forms the request body.
 */
package cc.jalrozo.thething.app.post.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.model.NewPostModel;

import org.json.JSONObject;

/**
 * 提交帖子
 * @see     TTJsonObjectRequest
 */

public class SubmitPostRequest extends TTJsonObjectRequest {

    private NewPostModel newPostModel;

    public SubmitPostRequest(Context context, NewPostModel newPostModel, TTResponseListener listener) {
        super(context, listener);

        this.newPostModel = newPostModel;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.app-server.example:81/thething/post/new";
    }

    @Override
    public int getRequestMethod() {
        // POST
        return Method.POST;
    }

    /**
     * Returns null if building the JSON throws, for example when a getter throws or JSONObject.put
     * rejects a value such as a non-finite double. A null newPostModel raises a
     * NullPointerException, which is caught the same way, so null is returned.
     */
    @Override
    public String getRequestBody() {
        String params = null;

        try {
            JSONObject json = new JSONObject();
            json.put("type", newPostModel.getPostType());
            json.put("content", newPostModel.getPostContent());
            json.put("imgs", newPostModel.getPostImages());
            json.put("brand", newPostModel.getBrand());
            json.put("model", newPostModel.getModel());
            json.put("tagIds", newPostModel.getTagIds());
            json.put("groupIds", newPostModel.getGroupIds());
            // The JSON keys differ from the getter names: "cueUids" comes from getReminderUids and
            // "cloud" from getIsCallCloudFriend. Renaming a getter therefore leaves the key
            // unchanged.
            json.put("cueUids", newPostModel.getReminderUids());
            json.put("cloud", newPostModel.getIsCallCloudFriend());
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

}
