/*
 * Builds a GET request for a page of a user's want list, addressed by user id and a 1-based page
 * number in the path.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class UserWantListRequest extends TTJsonObjectRequest {
	private int pageIdx;
	private long userId;

	public UserWantListRequest(Context context, long userId, int pageIdx, TTResponseListener listener) {
		super(context, listener);
		// Page numbers below 1 are clamped, so 0 or -3 both request page 1.
		this.pageIdx = pageIdx < 1 ? 1 : pageIdx;
		this.userId = userId;
	}

	@Override
	public int getRequestMethod() {
		// GET
		return Method.GET;
	}

	@Override
	public String getRequestUrl() {
		String result = MessageFormat.format("https://api.server.example:81/thething/user/wanto/{0}/{1}", String.valueOf(userId), String.valueOf(pageIdx));
		return result;
	}
}
