/*
 * A bean for one REMINDER_MESSAGE row, read and written by ReminderMessageDao. The constructor's
 * parameter order is exactly the column order that ReminderMessageDao.readEntity passes values in,
 * so the two must change together. id stays null until an insert, when
 * ReminderMessageDao.updateKeyAfterInsert stores the new rowid in it. The String fields and
 * createTime may be null and are stored as SQL NULL, while the primitive fields always hold a
 * value and map to NOT NULL columns.
 */
package cc.jalrozo.thething.app.db.entities;

import java.util.Date;

/**
 * Entity mapped to table "REMINDER_MESSAGE".
 * A praise, @-reminder or reply received by push. Each push is stored as a new row under an
 * autoincrement id.
 */
public class ReminderMessage {

    /**
     * Null before the first insert; ReminderMessageDao leaves it unbound then so SQLite assigns
     * the next rowid.
     */
    private Long id;
    private String nickname;
    private String avatar;
    private String cover;
    /**
     * A primitive, so a reminder built with the empty constructor points at post 0 until it is
     * set.
     */
    private long postId;
    private String content;
    private long userId;
    /**
     * Kept as a raw int; nothing in this class checks which values it may take.
     */
    private int messageType;
    private String postContent;
    private String postNickname;
    private int commentType;
    /**
     * Stored as epoch milliseconds; null is kept as SQL NULL and read back as null.
     */
    private Date createTime;
    /**
     * Stored as 1 or 0; a fresh instance starts as false.
     */
    private boolean isRead;
    private long receiverId;

    public ReminderMessage() {
    }

    /**
     * Parameters appear in column order, 0 for id through 13 for receiverId.
     */
    public ReminderMessage(Long id, String nickname, String avatar, String cover, long postId, String content, long userId, int messageType, String postContent, String postNickname, int commentType, Date createTime, boolean isRead, long receiverId) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.cover = cover;
        this.postId = postId;
        this.content = content;
        this.userId = userId;
        this.messageType = messageType;
        this.postContent = postContent;
        this.postNickname = postNickname;
        this.commentType = commentType;
        this.createTime = createTime;
        this.isRead = isRead;
        this.receiverId = receiverId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPostNickname() {
        return postNickname;
    }

    public void setPostNickname(String postNickname) {
        this.postNickname = postNickname;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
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
