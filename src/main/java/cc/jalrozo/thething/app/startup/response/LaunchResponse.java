/*
 * Wraps the launch reply and passes its data string through unchanged as the payload.
 */
package cc.jalrozo.thething.app.startup.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;

import org.json.JSONObject;

public class LaunchResponse extends TTBaseResponse<String> {

    public LaunchResponse(JSONObject jsonResponse) {
        super(jsonResponse);
    }

    @Override
    protected String parseData(String dataStr) {
        return dataStr;
    }
}
