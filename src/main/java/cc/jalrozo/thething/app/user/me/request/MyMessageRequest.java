/*
 * Builds a GET request for a page of a user's messages. The user id and a cursor from the last
 * message already held all go into the URL path, and passing null for the last message starts from
 * the beginning.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.message.model.MessageModel;

import java.text.MessageFormat;

public class MyMessageRequest extends TTJsonObjectRequest {
	private MessageModel lastMessageModel;
	private long uid;

	public MyMessageRequest(Context context, long uid, MessageModel lastMessageModel, TTResponseListener listener) {
		super(context, listener);
		this.uid = uid;
		this.lastMessageModel = lastMessageModel;
	}

	@Override
	public int getRequestMethod() {
		// GET
		return Method.GET;
	}

	@Override
	public String getRequestUrl() {
		// With a last message the cursor is its id and create time, otherwise -1 and -1; for
		// example user 7 with no last message gives .../mymsg/7/-1/-1.
		String result = lastMessageModel != null ?
				MessageFormat.format("https://api.server.example:81/thething/user/mymsg/{0}/{1}/{2}", String.valueOf(uid),
						String.valueOf(lastMessageModel.getMessageId()),
						String.valueOf(lastMessageModel.getCreateTime())) :
				MessageFormat.format("https://api.server.example:81/thething/user/mymsg/{0}/{1}/{2}", String.valueOf(uid), String.valueOf(-1), String.valueOf(-1));
		return result;
	}
}
