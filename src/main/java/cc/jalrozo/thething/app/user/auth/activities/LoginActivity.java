/*
 * Logs a user in by phone number and password, pre-filling the number saved by the last successful
 * login. On success the user is cached through TTApplication, MainActivity is started and every
 * activity in TTActivityStack is finished and the stack cleared. The register and forgot-password
 * buttons open their own screens.
 */
package cc.jalrozo.thething.app.user.auth.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.TTActivityStack;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.auth.request.LoginRequest;
import cc.jalrozo.thething.app.user.auth.response.LoginResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TTBaseActivity implements View.OnClickListener {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;

    @Override
    protected void initViews() {
        mUserNameEditText = (EditText) this.findViewById(R.id.username);
        mPasswordEditText = (EditText) this.findViewById(R.id.password);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
    }

    @Override
    protected void fillData() {
        super.fillData();
        // Saved under "cached_account" by the success path of onClick, trimmed.
        String account = SharedUtil.getString(mContext, "cached_account");
        if (!StringUtil.isNullOrEmpty(account)) {
            mUserNameEditText.setText(account);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_button:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;

            case R.id.login_button:
                // No request is sent while either field is empty.
                if (validate()) {
                    LoginRequest request = new LoginRequest(mContext, mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString(), new TTResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoginResponse loginResponse = new LoginResponse(response);
                            if (loginResponse.getStatusCode() == StatusCode.SC_OK) {
                                try {
                                    final UserInfoModel userInfoModel = loginResponse.getData();
                                    // Stored before the user is cached, so a JSONException below
                                    // still leaves the account saved.
                                    SharedUtil.putString(mContext, "cached_account", mUserNameEditText.getText().toString().trim());
                                    TTApplication.putLoginUserToFileCache(mContext, userInfoModel);
                                    ToastUtil.showMessage(mContext, "登录成功");
                                    // MainActivity is started before the stack is finished and
                                    // cleared.
                                    toMain();
                                    TTActivityStack.getInstance().finishAllActivity();
                                    TTActivityStack.getInstance().clear();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showMessage(mContext, "登录失败");
                                }
                            } else {
                                ToastUtil.showMessage(mContext, loginResponse.getStatusMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showMessage(mContext, "登录失败");
                        }
                    });
                    request.request();
                }
                break;

            case R.id.forgot_password:
                startActivity(new Intent(mContext, ForgotPasswordActivity.class));
                break;

            default:
                break;
        }
    }

    private void toMain() {
        startActivity(new Intent(mContext, MainActivity.class));
    }

    /**
     * Only emptiness is checked, number first, so at most one toast appears.
     */
    private boolean validate() {
        if (StringUtil.isNullOrEmpty(mUserNameEditText.getText()
                .toString())) {
            ToastUtil.showMessage(mContext, "手机号码不能为空");
            return false;
        }
        if (StringUtil.isNullOrEmpty(mPasswordEditText.getText()
                .toString())) {
            ToastUtil.showMessage(mContext, "密码不能为空");
            return false;
        }

        return true;
    }
}
