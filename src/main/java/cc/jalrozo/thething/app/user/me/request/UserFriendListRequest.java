/*
 * Builds a GET request for a page of a user's friends, putting the user id and a cursor from the
 * last friend loaded into the URL path.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.user.me.model.UserFriendModel;

import java.text.MessageFormat;

public class UserFriendListRequest extends TTJsonObjectRequest {
	private UserFriendModel lastModel;
	private long userId;

	public UserFriendListRequest(Context context, long uid, UserFriendModel lastFriend, TTResponseListener listener) {
		super(context, listener);
		lastModel = lastFriend;
		userId = uid;
	}

	@Override
	public int getRequestMethod() {
		// GET
		return Method.GET;
	}

	@Override
	public String getRequestUrl() {
		 // Here the null test comes first, but the result is the same pattern: null gives -1 for
		 // both cursor slots, otherwise the friend id and create time are used.
		 String result = lastModel == null ?
				 MessageFormat.format("https://api.server.example:81/thething/user/friends/{0}/{1}/{2}", String.valueOf(userId), String.valueOf(-1), String.valueOf(-1)) :
				 MessageFormat.format("https://api.server.example:81/thething/user/friends/{0}/{1}/{2}", String.valueOf(userId), 
						 String.valueOf(lastModel.getFriendId()),
						 String.valueOf(lastModel.getCreateTime()));
		return result;
	}

}
