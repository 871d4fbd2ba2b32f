/*
 * Parses the data string into a user info model taken from the nested "user" object.
 */
package cc.jalrozo.thething.app.user.me.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends TTBaseResponse<UserInfoModel> {

	public UserInfoResponse(JSONObject response) {
		super(response);
	}

	@Override
	protected UserInfoModel parseData(String data) {
		JSONObject bodyObject = null;
		UserInfoModel model = null;
		try {
			bodyObject = new JSONObject(data);
			// optJSONObject returns null when "user" is absent or not an object, and that null is
			// passed straight to the model constructor. Invalid JSON in data instead yields a null
			// model.
			JSONObject userObject =  bodyObject.optJSONObject("user");
			model = new UserInfoModel(userObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}
}
