/*
 * Holds the token and bucket read from a JSON reply for uploading an image; a null json leaves
 * both fields null.
 */
package cc.jalrozo.thething.app.post.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

/**
 * Description:上传图片token model
 */
public class ImageTokenModel extends TTBaseModel {

    private String token;
    private String bucket;

    public ImageTokenModel(JSONObject json) {
        super(json);
        if (json != null) {
            this.token = json.optString("token");
            this.bucket = json.optString("bucket");
        }
    }

    public String getToken() {
        return token;
    }

    public String getBucket() {
        return bucket;
    }

}
