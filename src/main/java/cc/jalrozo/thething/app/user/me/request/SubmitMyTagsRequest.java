/*
 * Posts the user's chosen tags as a JSON body of the form {"tagIds":[...]}, listing only each
 * tag's id in list order.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.model.TagModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitMyTagsRequest extends TTJsonObjectRequest {

	private List<TagModel> tags;

	public SubmitMyTagsRequest(Context context, List<TagModel> tagArrayList, TTResponseListener listener) {
		super(context, listener);
		tags = tagArrayList;
	}

	@Override
	public String getRequestUrl() {
		return "https://api.server.example:81/thething/user/tags";
	}

	@Override
	public int getRequestMethod() {
		// POST
		return Method.POST;
	}

	@Override
	public String getRequestBody() {
		JSONObject object = new JSONObject();
		JSONArray tagArray = new JSONArray();
		// Iterates the list given at construction; a null list throws here, and an empty list
		// sends an empty array.
		for(TagModel tagModel : tags) {
			tagArray.put(tagModel.getTagId());
		}
		// A failure to put the array is only logged, leaving the body as {}.
		try {
			object.put("tagIds", tagArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

}
