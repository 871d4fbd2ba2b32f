/*
 * A plain bean with one field per column. The nullable Long uid is the key, and the other six
 * values are set through the full constructor or through setters. It has no checks or logic of its
 * own.
 */
package cc.jalrozo.thething.app.db.entities;

/**
 * Entity mapped to table "CONTACT".
 * A friend in the cached address book of the user currentUID. Keyed by the friend's uid.
 */
public class Contact {

    private Long uid;
    /**
     * A primitive, so an unset value is 0, never null.
     */
    private long currentUID;
    private String nickname;
    private String avatar;
    private String mobile;
    /**
     * A primitive long; a contact built with the empty constructor has group 0.
     */
    private long groupId;
    /**
     * Read through getIsCloud rather than isCloud, the accessor form every entity in this package
     * uses for booleans.
     */
    private boolean isCloud;

    public Contact() {
    }

    /**
     * Arguments are in column order, which the entity's DAO relies on when it builds a contact
     * from a cursor row.
     */
    public Contact(Long uid, long currentUID, String nickname, String avatar, String mobile, long groupId, boolean isCloud) {
        this.uid = uid;
        this.currentUID = currentUID;
        this.nickname = nickname;
        this.avatar = avatar;
        this.mobile = mobile;
        this.groupId = groupId;
        this.isCloud = isCloud;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public long getCurrentUID() {
        return currentUID;
    }

    public void setCurrentUID(long currentUID) {
        this.currentUID = currentUID;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public boolean getIsCloud() {
        return isCloud;
    }

    public void setIsCloud(boolean isCloud) {
        this.isCloud = isCloud;
    }

}
