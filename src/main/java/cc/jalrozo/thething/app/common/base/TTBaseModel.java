/*
 * Serializable root for models; the JSON constructor ignores its argument.
 */
package cc.jalrozo.thething.app.common.base;

import java.io.Serializable;

import org.json.JSONObject;

public class TTBaseModel implements Serializable {

    public TTBaseModel(JSONObject object){}
    public TTBaseModel(){}
}
