/*
 * Parses one favourite from a JSON object into read-only fields, leaving every default in place
 * when the object is null. Strings come from optString, so a missing key yields an empty string
 * rather than null; source is the one exception. Numbers default to 0, and a missing "imgs" array
 * leaves imageList empty.
 */
package cc.jalrozo.thething.app.post.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A favourite ("收藏"): brand, model, text and images kept from a post, parsed from JSON. Comments
 * and answers build one even when their "favorite" object is absent, so a null JSON is accepted.
 */
public class FavoriteModel extends TTBaseModel {

    /** 收藏ID */
    private long favId;
    /** 收藏的帖子ID */
    private long postId;
    /** 品牌 */
    private String brand;
    /** 型号 */
    private String model;
    /** 文字内容 */
    private String content;
    /** 封面图片 */
    private String cover;
    /** 图片列表 */
    private List<String> imageList = new ArrayList<String>();
    /** 原帖来源, 原帖已被删除时为null */
    private String source;
    /** 收藏时间 */
    private long createTime;

    public FavoriteModel(JSONObject json) {
        // super receives the JSON before the null check, so the base constructor gets null too
        // when the object is missing.
        super(json);
        if (json != null) {
            favId = json.optLong("id");
            postId = json.optLong("pid");
            brand = json.optString("brand");
            model = json.optString("model");
            content = json.optString("content");
            cover = json.optString("cover");
            JSONArray imgArray = json.optJSONArray("imgs");
            if (imgArray != null) {
                for (int i = 0; i < imgArray.length(); i++) {
                    // Keeps the array's order; optString turns a non-string element into its
                    // string form.
                    imageList.add(imgArray.optString(i));
                }
            }
            // Absent (or null) when the original post was deleted.
            source = json.isNull("source") ? null : json.optString("source");
            createTime = json.optLong("createTime");
        }
    }

    public long getFavId() {
        return favId;
    }

    public long getPostId() {
        return postId;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getImageList() {
        // Returns the live list; it is never null, only empty at worst.
        return imageList;
    }

    public String getSource() {
        return source;
    }

    public long getCreateTime() {
        return createTime;
    }
}
