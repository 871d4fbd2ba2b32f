/*
 * Posts the mobile number and the hashed, encrypted password to the login endpoint.
 */
package cc.jalrozo.thething.app.user.auth.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.AES;
import cc.jalrozo.thething.app.common.utils.MD5;

import org.json.JSONObject;

public class LoginRequest extends TTJsonObjectRequest {

    private final String username;
    private final String password;
    public LoginRequest(Context context, String username, String password, TTResponseListener responseListener) {
        super(context, responseListener);

        this.username = username;
        this.password = password;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/login";
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }

    @Override
    public String getRequestBody() {
        String requestBody = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The username goes under the "mobile" key, so it has to be the phone number.
            jsonObject.put("mobile", username);
            jsonObject.put("password" , AES.encrypt(MD5.MD5Hashing(password)));
            requestBody = jsonObject.toString();

        }catch (Exception e) {
            e.printStackTrace();
            requestBody = null;
        }
        return requestBody;
    }
}
