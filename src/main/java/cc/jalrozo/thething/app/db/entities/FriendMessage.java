/*
 * A bean for one FRIEND_MESSAGE row, with no logic beyond getters and setters. friendId is the
 * only nullable key; friendType, state, isRead and receiverId are primitives, so a message built
 * with the empty constructor holds 0 or false in them rather than null. The full constructor takes
 * the values in column order. avatar, content, nickname and createTime are objects and may be
 * null.
 */
package cc.jalrozo.thething.app.db.entities;

import java.util.Date;

/**
 * Entity mapped to table "FRIEND_MESSAGE".
 * A new-friend request received by push, shown in the new-friend list. Keyed by the requesting
 * friend's user id, so a repeated request from the same person replaces the earlier row.
 */
public class FriendMessage {

    /**
     * Nullable Long key; as the row key, a second request from the same friendId overwrites the
     * stored one.
     */
    private Long friendId;
    private int friendType;
    private String avatar;
    private String content;
    private String nickname;
    /**
     * Kept as a raw int; nothing here limits its range.
     */
    private int state;
    /**
     * May be null; nothing here fills it in.
     */
    private Date createTime;
    /**
     * A boolean in the entity, read through getIsRead.
     */
    private boolean isRead;
    private long receiverId;

    public FriendMessage() {
    }

    /**
     * Argument order is the column order, which any cursor-reading code must follow.
     */
    public FriendMessage(Long friendId, int friendType, String avatar, String content, String nickname, int state, Date createTime, boolean isRead, long receiverId) {
        this.friendId = friendId;
        this.friendType = friendType;
        this.avatar = avatar;
        this.content = content;
        this.nickname = nickname;
        this.state = state;
        this.createTime = createTime;
        this.isRead = isRead;
        this.receiverId = receiverId;
    }

    public Long getFriendId() {
        return friendId;
    }

    public void setFriendId(Long friendId) {
        this.friendId = friendId;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

}
