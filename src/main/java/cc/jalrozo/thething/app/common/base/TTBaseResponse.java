/*
 * Parses the server's JSON envelope. code and msg become the status fields, and the payload under
 * "object", or else under "array", goes as a string to the subclass's parseData. If both keys
 * exist, "object" wins. A null response leaves code 0 and both message and data null.
 */
package cc.jalrozo.thething.app.common.base;

import org.json.JSONObject;

public abstract class TTBaseResponse<T> {

    private int statusCode;
    private String statusMessage;
    private T data;

    public TTBaseResponse(JSONObject response) {
        if (response != null) {
            statusCode = response.optInt("code");
            statusMessage = response.optString("msg");
            if (response.has("object")) {
                data = parseData(response.optString("object"));
            } else if (response.has("array")) {
                data = parseData(response.optString("array"));
            }
        }
    }

    protected abstract T parseData(String data);

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public T getData() {
        return data;
    }
}
