/*
 * Holds one user's profile parsed from a server JSON object and writes most of it back to JSON.
 * The constructor maps wire keys to fields (for example "sex" to gender, "gid" to groupId,
 * "realName" to contactName), setters patch values afterwards, and toJson emits the same keys.
 * Equality and hashing rest on the user id alone.
 */
package cc.jalrozo.thething.app.user.auth.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import org.json.JSONObject;

public class UserInfoModel extends TTBaseModel {

    public interface CloudFriendType {
        public int TYPE_NOT_ADDED = 1;
        public int TYPE_ADDED = 2;
    }

    /**
     * Plain int codes from 0 to 5; nothing here checks that a value passed around is one of them.
     */
    public interface ContactFriendType {
        public int TYPE_NOT_FRIEND = 0;
        public int TYPE_ADDED_BY_FRIEND = 1;
        public int TYPE_FRIEND = 2;
        public int TYPE_ADDED_BY_ME = 3;
        public int TYPE_INVITE = 4;
        public int TYPE_INVITED = 5;
    }

    private long userId;
    private String nickname;
    private String description;
    private int device;
    private String cid;
    private String token;
    private int gender;
    private String avatar;
    private String mobile;
    private String birthday;
    private boolean isCloudUser;
    private long groupId;
    private int type;

    private int adoptCount;
    private String contactName;
    private boolean isFriend;

    /**
     * Never read from or written to JSON; it changes only through setChecked.
     */
    private boolean isChecked;
    /**
     * When response is null every field keeps its Java default (0, null or false). The opt getters
     * give 0 for a missing number and an empty string for missing text, so a partial response
     * never throws.
     */
    public UserInfoModel(JSONObject response) {
        super(response);

        if (response != null) {

            userId = response.optLong("id");
            nickname = response.optString("nickname");
            device = response.optInt("device");
            cid = response.optString("cid");
            token = response.optString("token");
            gender = response.optInt("sex");
            avatar = response.optString("avatar");
            mobile = response.optString("mobile");
            birthday = response.optString("birthday");
            // Only the exact value 1 counts as true: "cloud": 2 or a missing key gives false.
            // "isfriend" below follows the same rule.
            isCloudUser = (response.optInt("cloud") == 1);
            type = response.optInt("type");
            groupId = response.optLong("gid");
            adoptCount = response.optInt("adoptCount");
            contactName = response.optString("realName");
            isFriend = (response.optInt("isfriend") == 1);

        }
    }

    /**
     * Serializes this user to JSON.
     * @return the JSON object, or null if serialization fails
     */
    public JSONObject toJson() {
        // Leaves out description, realName, isfriend and the checked flag, so a user rebuilt from
        // this output has an empty contact name and isFriend false.
        JSONObject rtn = null;
        try {
            rtn = new JSONObject();
            rtn.put("id", userId);
            rtn.put("nickname", nickname);
            rtn.put("device", device);
            rtn.put("cid", cid);
            rtn.put("token", token);
            rtn.put("sex", gender);
            rtn.put("avatar", avatar);
            rtn.put("mobile", mobile);
            rtn.put("birthday", birthday);
            rtn.put("cloud", (isCloudUser ? 1 : 0));
            rtn.put("type", type);
            rtn.put("gid", groupId);
            rtn.put("adoptCount", adoptCount);

        } catch (Exception e) {
            e.printStackTrace();
            // Discards any partly filled object, so callers get a complete object or null.
            rtn = null;
        }

        return rtn;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getDevice() {
        return device;
    }

    public String getCid() {
        return cid;
    }

    public String getToken() {
        return token;
    }

    public int getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isCloudUser() {
        return isCloudUser;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCloudUser(boolean isCloudUser) {
        this.isCloudUser = isCloudUser;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfoModel)) return false;

        UserInfoModel that = (UserInfoModel) o;

        // A user with id 42 and nickname "a" equals one with id 42 and nickname "b".
        if (userId != that.userId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits of the id into the low 32, as Long.hashCode does; for id 5 the
        // high half is zero and the hash is 5.
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public java.lang.String toString() {
        // Null when the constructor got a null response.
        return nickname;
    }

    public int getAdoptCount() {
        return adoptCount;
    }

    public void setAdoptCount(int adoptCount) {
        this.adoptCount = adoptCount;
    }

    public String getGenderString() {
        // Gender 0 picks the first string; every other value, including unknown codes, picks the
        // second.
        return (gender == 0 ? "\u5973" : "\u7537");
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }
}
