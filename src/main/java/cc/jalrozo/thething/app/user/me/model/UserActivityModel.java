/*
 * Reads one post from JSON for a user's timeline and keeps only what the list shows, plus a
 * display date that is set later. Posts are equal when their ids match.
 */
package cc.jalrozo.thething.app.user.me.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One post on a user's timeline ("动态"), parsed from the same post JSON as PostModel. The cover is
 * the first of the post's images.
 */
public class UserActivityModel extends TTBaseModel {

    /** 帖子ID */
    private long postId;
    /** 文字内容 */
    private String content;
    /** 封面, 即第一张图片 */
    private String cover;
    /** 图片张数 */
    private int imageCount;
    /** 发表时间 */
    private long createTime;
    /** 列表中显示的日期, 只在本地设置 */
    private String formattedCreateTime;

    public UserActivityModel(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            // "id" wins when both keys are present. With neither key, postId stays 0, and all such
            // posts are equal to one another.
            if (jsonObject.has("id")) {
                this.postId = jsonObject.optLong("id");
            } else if (jsonObject.has("pid")) {
                this.postId = jsonObject.optLong("pid");
            }
            this.content = jsonObject.optString("content");
            JSONArray imgArray = jsonObject.optJSONArray("imgs");
            // With no "imgs" array, or an empty one, cover stays null and imageCount stays 0. A
            // post with three images gets the first one as its cover and a count of 3.
            if (imgArray != null && imgArray.length() > 0) {
                this.cover = imgArray.optString(0);
                this.imageCount = imgArray.length();
            }
            this.createTime = jsonObject.optLong("createTime");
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

    public int getImageCount() {
        return imageCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFormattedCreateTime() {
        return formattedCreateTime;
    }

    /**
     * This value is never read from JSON; code that formats createTime for display stores the text
     * here.
     */
    public void setFormattedCreateTime(String formattedCreateTime) {
        this.formattedCreateTime = formattedCreateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserActivityModel)) return false;

        UserActivityModel that = (UserActivityModel) o;

        // Content, cover and times are ignored, so a reloaded copy of the same post matches the
        // listed one.
        return postId == that.postId;
    }

    @Override
    public int hashCode() {
        return (int) (postId ^ (postId >>> 32));
    }
}
