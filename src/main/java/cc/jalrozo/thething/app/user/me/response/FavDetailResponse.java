/*
 * Parses the data string of a response into a single favorite model built from the whole JSON
 * object.
 */
package cc.jalrozo.thething.app.user.me.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.FavoriteModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FavDetailResponse extends TTBaseResponse<FavoriteModel> {
	public FavDetailResponse(JSONObject response) {
		super(response);
	}

	@Override
	protected FavoriteModel parseData(String data) {
		FavoriteModel model = null;
		try {
			JSONObject bodyObject = new JSONObject(data);
			model = new FavoriteModel(bodyObject);
		} catch (JSONException e) {
			// Malformed JSON is only logged, so callers receive null rather than an exception.
			e.printStackTrace();
		}
		return model;
	}
}
