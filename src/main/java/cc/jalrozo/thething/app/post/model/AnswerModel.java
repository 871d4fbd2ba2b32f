/*
 * Holds one answer to a post, read from a JSON object whose short keys map onto the fields, with a
 * getter and setter for each field.
 */
package cc.jalrozo.thething.app.post.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

public class AnswerModel extends TTBaseModel {

    /** 回答id */
    private long answerId;
    /** 帖子 id */
    private long postId;
    /** 回答用户id */
    private long userId;
    /** 回答内容 */
    private String answerContent;
    /** 回答类型 */
    private int answerType;
    /** 回答时间 */
    private long answerTime;
    /**
     * Built from the nested "favorite" object. It is created even when that key is absent, in
     * which case FavoriteModel receives null.
     */
    private FavoriteModel favoriteModel;

    /**
     * A null json leaves every number at 0 and both references null. Otherwise, a missing number
     * key reads as 0 through optLong or optInt.
     */
    public AnswerModel(JSONObject json) {
        super(json);
        if (json != null) {
            answerId = json.optLong("id");
            postId = json.optLong("pid");
            userId = json.optLong("uid");
            answerContent = json.optString("answer");
            answerType = json.optInt("type");
            // createTime is stored as received, with no unit conversion.
            answerTime = json.optLong("createTime");
            favoriteModel = new FavoriteModel(json.optJSONObject("favorite"));
        }
    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public FavoriteModel getFavoriteModel() {
        return favoriteModel;
    }

    public void setFavoriteModel(FavoriteModel favoriteModel) {
        this.favoriteModel = favoriteModel;
    }
}
