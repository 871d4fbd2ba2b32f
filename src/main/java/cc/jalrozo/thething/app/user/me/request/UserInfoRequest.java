/*
 * Builds a GET request for one user's home profile, identified only by the user id in the URL
 * path.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class UserInfoRequest extends TTJsonObjectRequest {
	private long userId;

	public UserInfoRequest(Context context, long userId, TTResponseListener listener) {
		super(context, listener);
		this.userId = userId;
	}

	@Override
	public int getRequestMethod() {
		// GET
		return Method.GET;
	}

	@Override
	public String getRequestUrl() {
		// String.valueOf keeps an id such as 1234 from being formatted as "1,234" by
		// MessageFormat.
		return MessageFormat.format("https://api.server.example:81/thething/user/home/{0}", String.valueOf(userId));
	}

}
