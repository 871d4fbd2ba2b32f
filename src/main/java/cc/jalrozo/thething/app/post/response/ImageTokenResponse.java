/*
 * Parses the data payload of the image-upload token reply into one ImageTokenModel.
 */
package cc.jalrozo.thething.app.post.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.post.model.ImageTokenModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成上传图片的token
 * @see     TTBaseResponse
 */

public class ImageTokenResponse extends TTBaseResponse<ImageTokenModel> {

    public ImageTokenResponse(JSONObject rawData) {
        super(rawData);
    }

    @Override
    protected ImageTokenModel parseData(String data) {
        ImageTokenModel model = null;
        try {
            // Returns null when data is not a JSON object, because the JSONException is only
            // printed.
            model = new ImageTokenModel(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

}
