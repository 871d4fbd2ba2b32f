/*
 * Posts profile changes as a JSON body. Nickname and avatar are sent only when non-empty, while
 * the gender is always sent under the key "sex".
 */
package cc.jalrozo.thething.app.user.me.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.StringUtil;

import org.json.JSONObject;

public class UpdateMyInfoRequest extends TTJsonObjectRequest {
	private final String nickname;
	private final int gender;
	private final String avatar;


	public UpdateMyInfoRequest(Context context, String nickname,String avatar, int gender, TTResponseListener listener) {
		super(context, listener);
		this.nickname = nickname;
		this.gender = gender;
		this.avatar = avatar;

	}

	@Override
	public String getRequestUrl() {
		return "https://api.server.example:81/thething/user/my";
	}

	@Override
	public int getRequestMethod() {
		// POST
		return Method.POST;
	}

	@Override
	public String getRequestBody() {
        String bodyStr = null;
        try {
            JSONObject object = new JSONObject();
            // An empty or null nickname or avatar leaves its key out; for example nickname "bob",
            // avatar null and gender 1 give {"nickname":"bob","sex":1}.
            if(!StringUtil.isNullOrEmpty(nickname))
                object.put("nickname", nickname);
            
            if(!StringUtil.isNullOrEmpty(avatar))
                object.put("avatar", avatar);
            
            object.put("sex", gender);

            bodyStr = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If JSON building throws, the base class body is sent instead of a partial object.
            bodyStr = super.getRequestBody();
        }

        return bodyStr;
	}
}
