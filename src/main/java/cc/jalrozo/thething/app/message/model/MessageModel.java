/*
 * Holds one notification message parsed from a JSON object: the post it concerns (id, text, cover
 * and author), the user who replied, the user the reply was aimed at, the reply text and type, and
 * a creation time. The constructor copies each field from a fixed JSON key, and the getters and
 * setters expose them one by one. Two instances are equal when their message ids match, whatever
 * their other fields hold. The hash is built from the same id, so hashed collections agree with
 * equals.
 */
package cc.jalrozo.thething.app.message.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

public class MessageModel extends TTBaseModel {
    /**
     * Identity of the message. equals and hashCode use only this field, so changing it with the
     * setter while the object sits in a HashSet or is a HashMap key leaves it in the wrong bucket.
     */
    private long messageId;
    private long currentUserId;
    private int messageType;
    private long postId;
    private String postContent;
    private String cover;

    private long postUserId;
    private String postNickname;
    private String postUserAvatar;

    private long replyUserId;
    private String replyNickname;
    private String replyUserAvatar;

    private long replyTargetUserId;
    private String replyTargetNickname;
    private String replyTargetAvatar;

    private String messageContent;
    private int replyType;

    private long createTime;


    /**
     * A null object leaves every long and int at zero and every String at null. Otherwise each opt
     * call falls back when its key is missing: optLong and optInt give 0 and optString gives an
     * empty string, so a missing id reads as 0.
     */
    public MessageModel(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            this.messageId = jsonObject.optLong("id");
            this.currentUserId = jsonObject.optLong("uid");
            this.messageType = jsonObject.optInt("type");
            this.postId = jsonObject.optLong("popid");
            this.postContent = jsonObject.optString("pocontent");
            this.cover = jsonObject.optString("pocover");
            this.postUserId = jsonObject.optLong("pouid");
            this.postNickname = jsonObject.optString("ponickname");
            this.postUserAvatar = jsonObject.optString("poavatar");

            this.replyUserId = jsonObject.optLong("fuid");
            this.replyNickname = jsonObject.optString("fnickname");
            this.replyUserAvatar = jsonObject.optString("favatar");

            this.replyTargetUserId = jsonObject.optLong("tuid");
            this.replyTargetNickname = jsonObject.optString("tnickname");
            this.replyTargetAvatar = jsonObject.optString("tavatar");

            this.messageContent = jsonObject.optString("cmt");
            this.replyType = jsonObject.optInt("cmttype");

            this.createTime = jsonObject.optLong("createTime");
        }
    }


    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getPostUserId() {
        return postUserId;
    }

    public void setPostUserId(long postUserId) {
        this.postUserId = postUserId;
    }

    public String getPostNickname() {
        return postNickname;
    }

    public void setPostNickname(String postNickname) {
        this.postNickname = postNickname;
    }

    public String getPostUserAvatar() {
        return postUserAvatar;
    }

    public void setPostUserAvatar(String postUserAvatar) {
        this.postUserAvatar = postUserAvatar;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public String getReplyUserAvatar() {
        return replyUserAvatar;
    }

    public void setReplyUserAvatar(String replyUserAvatar) {
        this.replyUserAvatar = replyUserAvatar;
    }

    public long getReplyTargetUserId() {
        return replyTargetUserId;
    }

    public void setReplyTargetUserId(long replyTargetUserId) {
        this.replyTargetUserId = replyTargetUserId;
    }

    public String getReplyTargetNickname() {
        return replyTargetNickname;
    }

    public void setReplyTargetNickname(String replyTargetNickname) {
        this.replyTargetNickname = replyTargetNickname;
    }

    public String getReplyTargetAvatar() {
        return replyTargetAvatar;
    }

    public void setReplyTargetAvatar(String replyTargetAvatar) {
        this.replyTargetAvatar = replyTargetAvatar;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        // Only messageId is compared. Two messages with different content but the same id are
        // equal, and so are two models built from a null or id-less object, since both have id 0.
        return this == o || o instanceof MessageModel && this.messageId == ((MessageModel) o).messageId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
        // Long.hashCode. For example, id 4294967298 (high half 1, low half 2) hashes to 3.
        return (int) (messageId ^ (messageId >>> 32));
    }


}
