/*
 * Wraps the reply to a version check and turns its data string into a PackageInfoModel.
 */
package cc.jalrozo.thething.app.startup.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.startup.model.PackageInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionResponse extends TTBaseResponse<PackageInfoModel> {

    public CheckVersionResponse(JSONObject jsonResponse) {
        super(jsonResponse);
    }

    @Override
    protected PackageInfoModel parseData(String dataStr) {
        PackageInfoModel model = null;
        try {
            // Malformed JSON is only logged, so parseData then returns null and callers must allow
            // for a missing model.
            model = new PackageInfoModel(new JSONObject(dataStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
