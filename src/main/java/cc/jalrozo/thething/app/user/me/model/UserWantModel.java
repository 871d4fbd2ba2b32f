/*
 * Reads one wanted post from JSON, keeping its id, its text and its first image.
 */
package cc.jalrozo.thething.app.user.me.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One post a user wants ("想要"), parsed from the same post JSON as PostModel. The cover is the
 * first of the post's images, whose name carries its size ("..._WIDTHxHEIGHT.ext"), or "" when the
 * post has none.
 */
public class UserWantModel extends TTBaseModel {

    /** 帖子ID */
    private long postId;
    /** 文字内容 */
    private String content;
    /** 封面, 即第一张图片 */
    private String cover = "";

    public UserWantModel(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            // "id" is preferred over "pid"; when neither key is present, postId stays 0.
            if (jsonObject.has("id")) {
                this.postId = jsonObject.optLong("id");
            } else if (jsonObject.has("pid")) {
                this.postId = jsonObject.optLong("pid");
            }
            this.content = jsonObject.optString("content");
            JSONArray imgArray = jsonObject.optJSONArray("imgs");
            // An absent or empty "imgs" array keeps the field's initial empty string. By contrast,
            // UserActivityModel leaves its cover null in the same case.
            if (imgArray != null && imgArray.length() > 0) {
                this.cover = imgArray.optString(0);
            }
        }
    }

    public long getPostId() {
        return postId;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }
}
