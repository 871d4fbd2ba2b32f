/*
 * Sends a POST to the logout endpoint; no body is overridden, so the base request class decides
 * what, if anything, is sent.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

public class LogoutRequest extends TTJsonObjectRequest {

	public LogoutRequest(Context context, TTResponseListener listener) {
		super(context, listener);
	}

	@Override
	public int getRequestMethod() {
		// POST
		return Method.POST;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.server.example:81/thething/user/logout";
	}

}
