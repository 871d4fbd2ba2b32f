/*
 * Resets a forgotten password in two taps, one to have a verify code sent to a mobile number and
 * one to submit the code with a new password. A successful code request disables the code button
 * and starts a java.util.Timer that ticks once a second. Each tick posts message 1 to a
 * main-thread Handler, which shows the remaining seconds and re-enables the button once 60 ticks
 * have passed. A successful reset is followed at once by a login with the same number and new
 * password, whose user data is stored in shared preferences before MainActivity opens.
 */
package cc.jalrozo.thething.app.user.auth.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.base.TTSimpleResponse;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.auth.request.FetchVerifyCodeRequest;
import cc.jalrozo.thething.app.user.auth.request.ForgotPasswordRequest;
import cc.jalrozo.thething.app.user.auth.request.LoginRequest;
import cc.jalrozo.thething.app.user.auth.response.LoginResponse;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends TTBaseActivity implements View.OnClickListener {

    private NavigationBar navigationBar;
    private EditText mobileEdt;
    private EditText captchaEdt;
    private EditText passwordEdt;
    /**
     * Requests a verify code, and also shows the countdown text while it is disabled.
     */
    private Button fetchVerifyCodeButton;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("忘记密码");

        mobileEdt = (EditText) findViewById(R.id.mobile);
        captchaEdt = (EditText) findViewById(R.id.captcha);
        passwordEdt = (EditText) findViewById(R.id.password);
        fetchVerifyCodeButton = (Button) findViewById(R.id.fetch_verify_code);
        fetchVerifyCodeButton.setOnClickListener(this);
        // In this layout the register_button submits the password reset.
        findViewById(R.id.register_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fetch_verify_code:
                // Only checks that a number was typed; no code request is sent for an empty field.
                if (validateMobile()) {
                    // The Type value marks the code as being for a password reset and not for
                    // another flow.
                    FetchVerifyCodeRequest request = new FetchVerifyCodeRequest(mContext, mobileEdt.getText().toString(), FetchVerifyCodeRequest.Type.TypeForgotPassword, new TTResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            TTSimpleResponse resp = new TTSimpleResponse(response);
                            if (resp.getStatusCode() == StatusCode.SC_OK) {
                                ToastUtil.showMessage(mContext, "验证码已发送到手机,请注意查收");
                                // Stays disabled until the handler's countdown reaches zero.
                                fetchVerifyCodeButton.setEnabled(false);
                                // A second tap's reply replaces the running countdown.
                                if (timer != null)
                                    timer.cancel();
                                timer = new Timer();
                                // First tick after 1000 ms, then one every 1000 ms. TimerTask runs
                                // off the main thread, so it only posts a message and leaves the
                                // button to the handler.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // what = 1 selects the countdown branch in handleMessage.
                                        Message message = handler.obtainMessage(1);
                                        message.sendToTarget();
                                    }
                                }, 1000, 1000);
                            } else {
                                ToastUtil.showMessage(mContext, resp.getStatusMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", "" + error.getLocalizedMessage());
                            ToastUtil.showMessage(mContext, "获取验证码失败");
                        }
                    });
                    request.request();
                }

                break;

            case R.id.register_button:
                // The reset is sent only when number, code and a password of 6 or more characters
                // are all present.
                if (validate()) {
                    // Arguments go in the order mobile, new password, captcha.
                    ForgotPasswordRequest request = new ForgotPasswordRequest(mContext, mobileEdt.getText().toString(),
                            passwordEdt.getText().toString(), captchaEdt.getText().toString(),
                            new TTResponseListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    TTSimpleResponse resp = new TTSimpleResponse(response);
                                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                                        // Logs in straight after the reset, using the password
                                        // just set, so the user lands in MainActivity without
                                        // visiting the login screen.
                                        new LoginRequest(mContext, mobileEdt.getText().toString(), passwordEdt.getText().toString(), new TTResponseListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                LoginResponse loginResponse = new LoginResponse(response);
                                                if (loginResponse.getStatusCode() == StatusCode.SC_OK) {

                                                    final UserInfoModel userInfoModel = loginResponse.getData();
                                                    // All four values go into the same
                                                    // "user_info_shared_file" store, under separate
                                                    // keys.
                                                    SharedUtil.putLong(mContext, "user_info_shared_file", "user_id", userInfoModel.getUserId());//userId
                                                    SharedUtil.putString(mContext, "user_info_shared_file", "user_token", userInfoModel.getToken());//token
                                                    SharedUtil.putString(mContext, "user_info_shared_file", "user_avatar", userInfoModel.getAvatar());//头像
                                                    // Keeps the whole raw login reply as JSON text next
                                                    // to the single fields.
                                                    SharedUtil.putString(mContext, "user_info_shared_file", "user_info_json", response.toString());//用户数据
                                                    startActivity(new Intent(mContext, MainActivity.class));
                                                } else {
                                                    // A failed login after a successful reset shows the
                                                    // same reset-failed toast as a failed reset.
                                                    ToastUtil.showMessage(mContext, "重置密码失败");
                                                }
                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                ToastUtil.showMessage(mContext, "重置密码失败");
                                            }
                                        }).request();
                                    } else {
                                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e("TAG", "" + error.getLocalizedMessage());
                                    ToastUtil.showMessage(mContext, "重置密码失败");
                                }
                            });
                    request.request();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks stop at the first failure, so only one toast shows: number, then code, then empty
     * password, then length.
     */
    private boolean validate() {
        if (!validateMobile()) {
            return false;
        }

        if (StringUtil.isNullOrEmpty(captchaEdt.getText().toString())) {
            ToastUtil.showMessage(mContext, "请输入验证码");
            return false;
        }

        if (StringUtil.isNullOrEmpty(passwordEdt.getText().toString())) {
            ToastUtil.showMessage(mContext, "请输入新密码");
            return false;
        }

        // Example: "abc12" has length 5 and is rejected, while "abc123" passes.
        if (passwordEdt.getText().toString().length() < 6) {
            ToastUtil.showMessage(mContext, "密码长度不能小于6位");
            return false;
        }

        return true;
    }

    /**
     * Only emptiness is checked here, not the number's format.
     */
    private boolean validateMobile() {
        if (StringUtil.isNullOrEmpty(mobileEdt.getText().toString())) {
            ToastUtil.showMessage(mContext, "请输入手机号码");
            return false;
        }

        return true;
    }

    /**
     * Countdown value; it is shown before it is decremented and is restored to 60 when it reaches
     * zero.
     */
    private int seconds = 60;

    /**
     * Built by the no-argument Handler constructor while the activity is created, so it binds to
     * the main looper and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: the first tick shows 60 and leaves 59, and the 60th tick shows 1 and
                    // leaves 0, which ends the countdown.
                    fetchVerifyCodeButton.setText("获取验证码(" + seconds + ")");
                    seconds--;
                    if (seconds == 0) {
                        fetchVerifyCodeButton.setEnabled(true);
                        fetchVerifyCodeButton.setText("获取验证码");
                        // Stops the ticks and restores seconds so that the next code request
                        // counts down from 60 again.
                        timer.cancel();
                        seconds = 60;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private java.util.Timer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running on leaving the screen stops with it.
        if (timer != null)
            timer.cancel();
    }
}
