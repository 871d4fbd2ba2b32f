/*
 * Creates or edits a friend group by POSTing its name and member ids as JSON. Both cases use the
 * same endpoint; an "id" field is present only when an existing group is passed.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.user.addressBook.model.FriendGroupModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitGroupRequest extends TTJsonObjectRequest {


    private FriendGroupModel group;  // 修改的分组

    private String name;  // 分组的名字

    /**
     * Member ids as strings. When this is null or empty the body has no "memberIds" key at all,
     * not an empty array.
     */
    private List<String> members;  // 分组的成员

    public CommitGroupRequest(Context context, FriendGroupModel group, String name, List<String> members, TTResponseListener listener) {
        super(context, listener);
        this.group = group;
        this.name = name;
        this.members = members;

    }


    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/group";
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }

    @Override
    public String getRequestBody() {

        // Stays null if building the JSON throws, so this method then supplies no body.
        String requestBody = null;

        try {
            JSONObject requestJO = new JSONObject();

            // 修改分组信息的时候才会传group参数过来

            if (group != null) {
                // The id is sent as a JSON string, not a number.
                requestJO.put("id", String.valueOf(group.getId()));
            }

            // A null name removes the key under org.json. For example, no group, name "Work" and
            // members ["3","7"] give {"name":"Work","memberIds":["3","7"]}.
            requestJO.put("name", name);
            if (members != null && members.size() > 0) {
                JSONArray memberIds = new JSONArray();
                for (String userId : members) {
                    memberIds.put(userId);
                }

                requestJO.put("memberIds", memberIds);
            }

            requestBody = requestJO.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestBody;
    }
}
