/*
 * Holds one discover entry read from JSON, with fields that only have getters and equality by
 * entry id.
 */
package cc.jalrozo.thething.app.user.discovery.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

/**
 * One row of the discover list, parsed from JSON. "type" picks the row layout (0 section title,
 * 1 banner, 2 article, 3 topic); "content" is the article's URL, opened in WebViewActivity and
 * shared.
 */
public class DiscoverModel extends TTBaseModel {

    /** 文章ID */
    private long discoverId;
    /** 类型 */
    private int type;
    /** 标题 */
    private String title;
    /** 描述 */
    private String description;
    /** 封面 */
    private String cover;
    /** 文章地址 */
    private String content;
    /** 分享的图片 */
    private String shareImage;
    /** 发布时间 */
    private long createTime;

    /**
     * optLong and optInt give 0, and optString gives the empty string, for a missing key, so a
     * partial object still builds. A null object leaves the strings null and the numbers 0.
     */
    public DiscoverModel(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            this.discoverId = jsonObject.optLong("id");
            this.type = jsonObject.optInt("type");
            this.title = jsonObject.optString("title");
            this.description = jsonObject.optString("description");
            this.cover = jsonObject.optString("cover");
            this.content = jsonObject.optString("content");
            this.shareImage = jsonObject.optString("shareImage");
            this.createTime = jsonObject.optLong("createTime");
        }
    }

    public long getDiscoverId() {
        return discoverId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getContent() {
        return content;
    }

    public String getShareImage() {
        return shareImage;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiscoverModel)) return false;

        DiscoverModel that = (DiscoverModel) o;

        // Entries with the same id are equal even if their title or cover differ, so a refreshed
        // copy matches the one already listed.
        return discoverId == that.discoverId;
    }

    @Override
    public int hashCode() {
        // The same id-based hash as Long.hashCode, consistent with equals; for example, id 7
        // hashes to 7.
        return (int) (discoverId ^ (discoverId >>> 32));
    }
}
