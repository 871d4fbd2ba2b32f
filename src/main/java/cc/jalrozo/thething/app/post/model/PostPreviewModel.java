/*
 * Holds a post's preview of its latest comments and praises, parsed from a JSON object. Both lists
 * are created empty up front, so they are non-null even when the JSON is null or lacks the arrays.
 */
package cc.jalrozo.thething.app.post.model;

import cc.jalrozo.thething.app.common.base.TTBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostPreviewModel extends TTBaseModel {
    private List<CommentModel> lastComments = new ArrayList<>();
    private List<String> lastPraises = new ArrayList<>();

    public PostPreviewModel(JSONObject jsonObject) {
        super(jsonObject);

        if (jsonObject != null) {
            JSONArray commentArray = jsonObject.optJSONArray("lastComments");
            if (commentArray != null) {
                for (int i = 0; i < commentArray.length(); i++) {
                    // Each element is read with optJSONObject, which yields null for an element
                    // that is not an object, and that value goes to CommentModel unchanged.
                    lastComments.add(new CommentModel(commentArray.optJSONObject(i)));
                }
            }

            // Praise entries are read with optString, so each element is stored as a string
            // whatever its JSON type.
            JSONArray praiseArray = jsonObject.optJSONArray("lastParises");
            if (praiseArray != null) {
                for (int i = 0; i < praiseArray.length(); i++) {
                    lastPraises.add(praiseArray.optString(i));
                }
            }
        }
    }

    public List<CommentModel> getLastComments() {
        return lastComments;
    }

    public void setLastComments(List<CommentModel> lastComments) {
        this.lastComments = lastComments;
    }

    public List<String> getLastPraises() {
        return lastPraises;
    }

    public void setLastPraises(List<String> lastPraises) {
        this.lastPraises = lastPraises;
    }
}
