/*
 * Builds a PUT that resets a password from the mobile number, the new password and an SMS captcha.
 */
package cc.jalrozo.thething.app.user.auth.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.AES;
import cc.jalrozo.thething.app.common.utils.MD5;

import org.json.JSONObject;

public class ForgotPasswordRequest extends TTJsonObjectRequest {

    private final String mobile;
    private final String password;
    private final String captcha;

    public ForgotPasswordRequest(Context context, String mobile, String password, String captcha, TTResponseListener responseListener) {
        super(context, responseListener);

        this.mobile = mobile;
        this.password = password;
        this.captcha = captcha;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/pwd";
    }

    @Override
    public int getRequestMethod() {
        return Method.PUT;
    }

    @Override
    public String getRequestBody() {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("captcha", captcha);
            jsonObject.put("mobile", mobile);
            // The plain password is never sent: it is MD5-hashed and the hash is then
            // AES-encrypted, the same chain the login and registration requests use.
            jsonObject.put("password" , AES.encrypt(MD5.MD5Hashing(password)));
            body = jsonObject.toString();
        }catch (Exception e) {
            e.printStackTrace();
            body = super.getRequestBody();
        }
        return body;
    }
}
