/*
 * Asks the server to send an SMS verification code to a mobile number, choosing the registration
 * or password-reset endpoint by the type code given to the constructor.
 */
package cc.jalrozo.thething.app.user.auth.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;

import java.text.MessageFormat;

public class FetchVerifyCodeRequest extends TTJsonObjectRequest {

    public interface Type {
        public int TypeRegister = 1;
        public int TypeForgotPassword = 2;
    }

    private String mobile;
    private int type;

    public FetchVerifyCodeRequest(Context context, String mobile, int type, TTResponseListener responseListener) {
        super(context, responseListener);

        this.mobile = mobile;
        this.type = type;
    }

    @Override
    public String getRequestUrl() {
        String url = null;
        // The mobile number fills the {0} slot of the URL pattern; a type other than 1 or 2
        // matches no case and the URL stays null.
        switch (type) {
            case Type.TypeRegister: {
                url = MessageFormat.format("https://api.service.example:81/thething/user/reg/sms/{0}", mobile);
            } break;
            case Type.TypeForgotPassword: {
                url = MessageFormat.format("https://api.service.example:81/thething/user/pwd/sms/{0}", mobile);
            } break;
        }
        return url;
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }
}
