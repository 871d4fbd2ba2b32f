/*
 * Turns the data string of a login reply into a UserInfoModel.
 */
package cc.jalrozo.thething.app.user.auth.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends TTBaseResponse<UserInfoModel> {

    public LoginResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected UserInfoModel parseData(String dataString) {
        UserInfoModel user = null;
        // Null or empty data gives null; text that is not a JSON object prints the stack trace and
        // also gives null, so callers must check for null.
        if (!StringUtil.isNullOrEmpty(dataString)) {
            try {
                JSONObject object = new JSONObject(dataString);
                user = new UserInfoModel(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }
}
