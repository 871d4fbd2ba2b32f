/*
 * Parses one friend group from JSON into fields that only have getters, and compares groups by id
 * alone. Missing keys leave 0 or the empty string.
 */
package cc.jalrozo.thething.app.user.addressBook.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A friend group ("朋友分组"): id, name, member count and the avatars of its first members.
 * Equality uses the id, so a copy that came back through an intent matches the listed group.
 */
public class FriendGroupModel extends TTBaseModel {

    /** 分组ID */
    private long id;
    /** 分组名称 */
    private String name;
    /** 成员数 */
    private int memberCount;
    /** 成员头像, 没有时为null */
    private List<String> imageList;

    public FriendGroupModel(JSONObject json) {
        super(json);
        if (json != null) {
            id = json.optLong("id");
            name = json.optString("name");
            memberCount = json.optInt("memberCount");
            JSONArray avatarArray = json.optJSONArray("avatars");
            // If "avatars" is absent or not an array, the list stays null. An empty array gives an
            // empty list, and otherwise the list holds one string per element, in order.
            if (avatarArray != null) {
                imageList = new ArrayList<String>(avatarArray.length());
                for (int i = 0; i < avatarArray.length(); i++) {
                    imageList.add(avatarArray.optString(i));
                }
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public List<String> getImageList() {
        return imageList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FriendGroupModel)) return false;

        FriendGroupModel that = (FriendGroupModel) o;

        // Name, count and avatars are ignored, so a group with updated members still equals the
        // stale copy.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Xors the two 32-bit halves of the id to get an int that agrees with equals. For example,
        // id 4294967297 (high half 1, low half 1) xors to 4294967296, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }
}
