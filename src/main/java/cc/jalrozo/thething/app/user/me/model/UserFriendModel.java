/*
 * Reads one friend entry from JSON into fields that only have getters; equality and hashing use
 * the friendship id, not the friend's user id.
 */
package cc.jalrozo.thething.app.user.me.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

/**
 * One friend on a user's home page: "id" is the friendship record (the paging cursor with
 * "createTime"), "uid" the friend's user id.
 */
public class UserFriendModel extends TTBaseModel {

    /** 好友关系ID */
    private long friendId;
    /** 好友的用户ID */
    private long userId;
    private String nickname;
    private String avatar;
    /** 成为好友的时间 */
    private long createTime;

    public UserFriendModel(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            // A missing key reads as 0 or the empty string, and a null object leaves every field
            // at its default.
            this.friendId = jsonObject.optLong("id");
            this.userId = jsonObject.optLong("uid");
            this.nickname = jsonObject.optString("nickname");
            this.avatar = jsonObject.optString("avatar");
            this.createTime = jsonObject.optLong("createTime");
        }
    }

    public long getFriendId() {
        return friendId;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserFriendModel)) return false;

        UserFriendModel that = (UserFriendModel) o;

        // Two entries for the same friend that come from different friendship records are not
        // equal. To find a friend by user id, compare getUserId instead.
        return friendId == that.friendId;
    }

    @Override
    public int hashCode() {
        return (int) (friendId ^ (friendId >>> 32));
    }
}
