/*
 * Posts profile details after sign-up: nickname and avatar only when non-empty, gender always.
 */
package cc.jalrozo.thething.app.user.auth.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.StringUtil;

import org.json.JSONObject;

/**
 * 注册信息补充
 * 用户注册以后补充个人信息
 * 内容包括：头像，昵称，性别
 */
public class RegisterInfoRequest extends TTJsonObjectRequest {

    private String avatar;
    private String nickname;
    private int gender;

    public RegisterInfoRequest(Context context, String avatar, String nickname, int gender, TTResponseListener responseListener) {
        super(context, responseListener);

        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.service.example:81/thething/user/reg/info";
    }

    @Override
    public int getRequestMethod() {
        return Method.POST;
    }

    @Override
    public String getRequestBody() {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            // A null or empty nickname or avatar leaves its key out of the body instead of sending
            // an empty string.
            if (!StringUtil.isNullOrEmpty(nickname)) {
                jsonObject.put("nickname", nickname);
            }
            if (!StringUtil.isNullOrEmpty(avatar)) {
                jsonObject.put("avatar", avatar);
            }
            // Sent unconditionally, so whatever int the caller passed, such as 0, is sent as the
            // gender.
            jsonObject.put("sex", gender);
            body = jsonObject.toString();
        }catch (Exception e) {
            e.printStackTrace();
            body = super.getRequestBody();
        }

        return body;
    }
}
