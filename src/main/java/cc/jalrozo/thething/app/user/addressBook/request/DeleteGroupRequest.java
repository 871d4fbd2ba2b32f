/*
 * Sends an HTTP DELETE for one friend group, addressed by its id in the path.
 */
package cc.jalrozo.thething.app.user.addressBook.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

//删除分组
public class DeleteGroupRequest extends TTJsonObjectRequest {

    private long groupId;

    public DeleteGroupRequest(Context context, long groupId, TTResponseListener listener){
        super(context,listener);
        this.groupId = groupId;
    }


    @Override
    public String getRequestUrl() {
        // Same path as GroupDetailRequest; only the DELETE method tells the two apart. The id is
        // passed as a string so no grouping separators appear.
        return MessageFormat.format("https://api.service.example:81/thething/user/group/{0}",String.valueOf(groupId));
    }

    @Override
    public int getRequestMethod() {
        return Method.DELETE;
    }
}
