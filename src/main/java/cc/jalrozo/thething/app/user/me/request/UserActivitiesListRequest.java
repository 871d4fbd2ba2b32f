/*
 * Builds a GET request for a page of a user's posts. The user id and a cursor from the last post
 * already loaded go into the URL path, and no body is overridden.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.user.me.model.UserActivityModel;

import java.text.MessageFormat;

public class UserActivitiesListRequest extends TTJsonObjectRequest {
	private UserActivityModel lastModel;
	private long userId;

	public UserActivitiesListRequest(Context context, long userId, UserActivityModel lastPost, TTResponseListener listener) {
		super(context, listener);
		this.userId = userId;
		lastModel = lastPost;
	}

	@Override
	public int getRequestMethod() {
		// GET
		return Method.GET;
	}

	@Override
	public String getRequestUrl() {
		// The cursor pair is the last post's id and create time; a null last post gives -1 for
		// both, for example .../posts/42/-1/-1 for user 42.
		String result = lastModel != null ?
				MessageFormat.format("https://api.server.example:81/thething/user/posts/{0}/{1}/{2}", String.valueOf(userId),
						String.valueOf(lastModel.getPostId()),
						String.valueOf(lastModel.getCreateTime())) :
				MessageFormat.format("https://api.server.example:81/thething/user/posts/{0}/{1}/{2}", String.valueOf(userId), String.valueOf(-1), String.valueOf(-1));
		return result;
	}
}
