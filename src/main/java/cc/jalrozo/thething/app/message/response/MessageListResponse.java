/*
 * Turns the data string of a reply into a list of MessageModel, one per JSON array element,
 * keeping the array order. parseData never returns null. If the string is not a JSON array, the
 * JSONArray constructor throws, the stack trace is printed and the list comes back empty.
 */
package cc.jalrozo.thething.app.message.response;

import cc.jalrozo.thething.app.common.base.TTBaseResponse;
import cc.jalrozo.thething.app.message.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification messages: the "array" of the reply, one MessageModel per element, in a list the callers may sort.
 */
public class MessageListResponse extends TTBaseResponse<List<MessageModel>> {

    public MessageListResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected List<MessageModel> parseData(String data) {
        // Created before the try block, so the failure path still returns a list.
        List<MessageModel> resultList = new ArrayList<MessageModel>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to MessageModel as it is.
                resultList.add(new MessageModel(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
