/*
 * Holds the fields of a post under construction as plain mutable values, with no validation or
 * parsing. Every field starts at its Java default: postType and isCallCloudFriend at zero and
 * every string at null, so any value that is never set stays null. Lists arrive already joined
 * into strings, so the code that fills them decides the order and separators, and this class never
 * splits them.
 */
package cc.jalrozo.thething.app.post.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

/**
 * A post being written: filled by PublishPostActivity and PostTagActivity, sent by
 * SubmitPostRequest. Lists (images, groups, reminded users, tags) are comma-joined strings.
 */
public class NewPostModel extends TTBaseModel {

    /** 帖子类型 */
    private int postType;
    /** 品牌 */
    private String brand;
    /** 型号 */
    private String model;
    /** 是否呼叫云朋友 1.是 0.否 */
    private int isCallCloudFriend;
    /** 文字内容 */
    private String postContent;
    /** 图片 */
    private String postImages;
    /** 可见的分组ID */
    private String groupIds;
    /** 提醒谁看的用户ID */
    private String reminderUids;
    /** 标签ID */
    private String tagIds;

    public NewPostModel() {
        super();
    }

    public int getPostType() {
        return postType;
    }

    /**
     * Takes the raw int; this class does no check against the PostModel.PostType constants.
     */
    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getIsCallCloudFriend() {
        return isCallCloudFriend;
    }

    public void setIsCallCloudFriend(int isCallCloudFriend) {
        this.isCallCloudFriend = isCallCloudFriend;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPostImages() {
        return postImages;
    }

    /**
     * Stores the already joined string as given, with no splitting or trimming.
     */
    public void setPostImages(String postImages) {
        this.postImages = postImages;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public String getReminderUids() {
        return reminderUids;
    }

    /**
     * Stored unchanged like the other joined lists; an unset value stays null rather than empty.
     */
    public void setReminderUids(String reminderUids) {
        this.reminderUids = reminderUids;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }
}
