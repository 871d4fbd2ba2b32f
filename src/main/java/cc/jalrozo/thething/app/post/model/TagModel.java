/*
 * Maps a tag between JSON and Java. The constructor reads "id", "tag" and "img", and toJSONObject
 * writes the same three keys back, so a tag serialized and rebuilt keeps the same values. Equality
 * and hashing use tagId only.
 */
package cc.jalrozo.thething.app.post.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

public class TagModel extends TTBaseModel {
    private long tagId;
    private String tagName;
    private String tagImage;

    public TagModel(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            this.tagId = jsonObject.optLong("id");
            this.tagName = jsonObject.optString("tag");
            this.tagImage = jsonObject.optString("img");
        }
    }

    /**
     * Builds a new object on every call, or returns null if a put throws, so callers must check
     * for null. A null tagName or tagImage leaves that key out, because org.json's put with a null
     * value removes the key.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", this.tagId);
            jsonObject.put("tag", this.tagName);
            jsonObject.put("img", this.tagImage);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagImage() {
        return tagImage;
    }

    public void setTagImage(String tagImage) {
        this.tagImage = tagImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TagModel)) return false;

        TagModel tagModel = (TagModel) o;

        if (tagId != tagModel.tagId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Applies the same 32-bit fold as PostModel.hashCode, here to tagId.
        return (int) (tagId ^ (tagId >>> 32));
    }

    public interface TagType {
        public static final int ALL_TAG = 1;
        public static final int USER_TAG = 2;
    }

}
