/*
 * Response for calls whose payload is ignored: only code and msg are kept, and data is always
 * null.
 */
package cc.jalrozo.thething.app.common.base;

import org.json.JSONObject;

public class TTSimpleResponse extends TTBaseResponse<Object> {

    public TTSimpleResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected Object parseData(String data) {
        return null;
    }
}
