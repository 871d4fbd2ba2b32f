/*
 * Builds a POST request for a page of favorites. The search keyword goes in a JSON body and a
 * paging cursor goes in the URL path. The caller passes the last favorite of the previous page, or
 * null to start over, and the overrides below supply the method, URL and body.
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.model.FavoriteModel;

import java.text.MessageFormat;

import org.json.JSONObject;

public class FavListRequest extends TTJsonObjectRequest {
	private FavoriteModel lastFavModel;
	private String keyword;

	public FavListRequest(Context context, String keyword, FavoriteModel lastFav, TTResponseListener listener) {
		super(context, listener);
		lastFavModel = lastFav;
		this.keyword = keyword;
	}

	@Override
	public int getRequestMethod() {
		// POST
		return Method.POST;
	}

	@Override
	public String getRequestUrl() {
		// The cursor is the last favorite's id and create time; with no last favorite both slots
		// become -1, as in .../favorite/-1/-1. String.valueOf stops MessageFormat from adding
		// locale grouping, so 12345 stays "12345" and not "12,345".
		String result = lastFavModel != null ?
				MessageFormat.format("https://api.server.example:81/thething/post/favorite/{0}/{1}", 
						String.valueOf(lastFavModel.getFavId()),
						String.valueOf(lastFavModel.getCreateTime())) :
			    MessageFormat.format("https://api.server.example:81/thething/post/favorite/{0}/{1}", 
			    		String.valueOf(-1),
			    		String.valueOf(-1));
		return result;
	}

	@Override
	public String getRequestBody() {
		String bodyStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("content", keyword);
            bodyStr = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON throws, the body falls back to whatever the base class returns.
            bodyStr = super.getRequestBody();
        }

        return bodyStr;
	}

}
