/*
 * Represents a comment on a post. It is filled from a JSON object, or built empty through the
 * no-argument constructor, set field by field and then sent with addComment. Equality and hashing
 * use only commentId, so two instances with the same id match in collections whatever their other
 * fields hold. CommentType gives names to the codes held in commentType.
 */
package cc.jalrozo.thething.app.post.model;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTBaseModel;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.request.AddCommentRequest;

import org.json.JSONObject;

public class CommentModel extends TTBaseModel {

    /**
     * Separate from commentId; the JSON constructor never sets it, so only setId fills it.
     */
    private long id;
    /** 评论ID */
    private long commentId;
    /** 帖子ID */
    private long postId;
    /** 回复用户ID */
    private long replyUserId;
    /** 回复用户昵称 */
    private String replyNickname;
    /** 评论类型 */
    private int commentType;
    /** 评论内容 */
    private String commentContent;
    /** 被回复评论ID */
    private long replyToCommentId;
    /** 被回复用户ID */
    private long replyToUserId;
    /** 评论时间 */
    private long commentTime;
    private String avatar;
    private String replyToNickname;
    /**
     * True only when the JSON "fixed" value is exactly 1; 0, any other number or a missing key
     * gives false.
     */
    private boolean isFixed;
    private FavoriteModel favoriteModel;
    /**
     * True only when the JSON "cloud" value is exactly 1.
     */
    private boolean isReplyByCloud;

    /**
     * On a null json every field keeps its default and favoriteModel stays null; otherwise a
     * missing number key reads as 0.
     */
    public CommentModel(JSONObject json) {
        super(json);
        if (json != null) {
            commentId = json.optLong("id");
            postId = json.optLong("pid");
            // "uid" is the author of this comment and is stored as replyUserId; "replyCid" and
            // "replyUid" name the comment and user it answers.
            replyUserId = json.optLong("uid");
            replyNickname = json.optString("nickname");
            commentType = json.optInt("type");
            commentContent = json.optString("comment");
            replyToCommentId = json.optLong("replyCid");
            replyToUserId = json.optLong("replyUid");
            commentTime = json.optLong("createTime");
            avatar = json.optString("avatar");
            replyToNickname = json.optString("replyUser");
            isFixed = json.optInt("fixed") == 1;
            // FavoriteModel is built even when "favorite" is missing, in which case it receives
            // null.
            favoriteModel = new FavoriteModel(json.optJSONObject("favorite"));
            isReplyByCloud = json.optInt("cloud") == 1;
        }
    }

    /**
     * Leaves every field at its default, so a comment can be built locally and set field by field
     * before addComment.
     */
    public CommentModel() {
        super();
    }

    public long getCommentId() {
        return commentId;
    }

    public long getPostId() {
        return postId;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getReplyToCommentId() {
        return replyToCommentId;
    }

    public long getReplyToUserId() {
        return replyToUserId;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getReplyToNickname() {
        return replyToNickname;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public FavoriteModel getFavoriteModel() {
        return favoriteModel;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setReplyToCommentId(long replyToCommentId) {
        this.replyToCommentId = replyToCommentId;
    }

    public void setReplyToUserId(long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setReplyToNickname(String replyToNickname) {
        this.replyToNickname = replyToNickname;
    }

    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public void setFavoriteModel(FavoriteModel favoriteModel) {
        this.favoriteModel = favoriteModel;
    }

    public boolean isReplyByCloud() {
        return isReplyByCloud;
    }

    public void setReplyByCloud(boolean isFromCloud) {
        this.isReplyByCloud = isFromCloud;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Builds an AddCommentRequest from this model's current fields and sends it, with the outcome
     * delivered to listener. This method itself changes no field.
     */
    public void addComment(Context context, TTResponseListener listener) {
        AddCommentRequest request = new AddCommentRequest(context, this, listener);
        request.request();
    }

    /**
     * Two comments are equal when their commentId matches. A model from the no-argument
     * constructor has commentId 0 until set, so any two such models compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommentModel)) return false;

        CommentModel that = (CommentModel) o;

        if (commentId != that.commentId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, consistent with
        // equals. For example, commentId 5 gives 5 ^ 0 = 5, and 1L << 32 gives 1.
        return (int) (commentId ^ (commentId >>> 32));
    }

    /**
     * Named codes for commentType, as read from the JSON "type" key.
     */
    public interface CommentType {
        /** 普通文本 */
        int TYPE_TEXT = 1;
        /** 图片 */
        int TYPE_IMAGE = 2;
        /** 添加到期望 */
        int TYPE_ADD_FAV = 3;
        /** 期望大叔此物 */
        int TYPE_WANT = 4;
    }
}
