/*
 * Runs the sign-up form, which takes a mobile number, a verify code, a password and an agreement
 * checkbox. The fetch button checks the number and sends a register-type code request. When the
 * reply is OK, the button is disabled and a Timer posts message 1 each second to the handler,
 * which counts the label down and re-enables the button at zero. The register button runs the full
 * checks and sends RegisterRequest. On success it writes the user id, token, avatar and raw reply
 * into "user_info_shared_file", then opens RegisterInfoActivity. The timer and seconds fields are
 * shared by the reply callback, the handler and onDestroy.
 */
package cc.jalrozo.thething.app.user.auth.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.auth.request.FetchVerifyCodeRequest;
import cc.jalrozo.thething.app.user.auth.request.RegisterRequest;
import cc.jalrozo.thething.app.user.auth.response.LoginResponse;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends TTBaseActivity implements View.OnClickListener {
    private NavigationBar navigationBar;
    private EditText mobileEdt;
    private EditText captchaEdt;
    private EditText passwordEdt;
    private Button fetchVerifyCodeButton;
    private CheckBox checkBox;
    /**
     * Null until the first code is sent. It is cancelled when the count reaches zero, when a new
     * countdown replaces it, and in onDestroy.
     */
    private Timer timer;
    /**
     * Shown on the button and then decremented on each tick. The handler puts it back to 60 when
     * it hits zero.
     */
    private int seconds = 60;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("注册");

        mobileEdt = (EditText) findViewById(R.id.mobile);
        captchaEdt = (EditText) findViewById(R.id.captcha);
        passwordEdt = (EditText) findViewById(R.id.password);
        fetchVerifyCodeButton = (Button) findViewById(R.id.fetch_verify_code);
        fetchVerifyCodeButton.setOnClickListener(this);
        // The register and agreement views are looked up only to attach this listener, so no field
        // is kept for them.
        findViewById(R.id.register_button).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // The agreement view shows only a toast.
        findViewById(R.id.user_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fetch_verify_code:
                // Nothing is sent while the mobile field is empty, because validateMobile has
                // already shown its prompt.
                if (validateMobile()) {
                    // The number is sent as typed, since the only check on it is for emptiness.
                    new FetchVerifyCodeRequest(mContext, mobileEdt.getText().toString(), FetchVerifyCodeRequest.Type.TypeRegister, new TTResponseListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            TTSimpleResponse resp = new TTSimpleResponse(response);
                            // Only SC_OK starts the countdown. Any other status shows the server
                            // message and leaves the button enabled, so the user can tap again.
                            if (resp.getStatusCode() == StatusCode.SC_OK) {
                                ToastUtil.showMessage(mContext, "验证码已发送到手机,请注意查收");
                                // Keeps the user from asking for another code until the handler
                                // re-enables the button at the end of the countdown.
                                fetchVerifyCodeButton.setEnabled(false);
                                fetchVerifyCodeButton.setBackgroundResource(R.drawable.register_fetch_verify_code_countdown);

                                // The first tick comes after one second, then one every second.
                                // The task only posts message 1, and all UI changes happen in the
                                // handler.
                                // A second tap's reply replaces the running countdown.
                                if (timer != null)
                                    timer.cancel();
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The message is bound to the handler, and sendToTarget
                                        // queues it on the handler's thread. That is the main
                                        // thread, because the handler is built during the
                                        // activity's field setup, and so the timer thread never
                                        // touches a view.
                                        Message message = handler.obtainMessage(1);
                                        message.sendToTarget();
                                    }
                                }, 1000, 1000);
                            }else{
                                ToastUtil.showMessage(mContext, resp.getStatusMessage());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Appending "" makes a null localized message log as the text "null".
                            Log.e("TAG", error.getLocalizedMessage() + "");
                            ToastUtil.showMessage(mContext, "获取验证码失败");
                        }
                    }).request();
                }
                break;
            case R.id.register_button:
                // validate repeats the mobile check and also checks the code, the password and the
                // agreement box.
                if (validate()) {
                    new RegisterRequest(mContext, mobileEdt.getText().toString(),
                            passwordEdt.getText().toString(), captchaEdt.getText().toString(),
                            new TTResponseListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    LoginResponse resp = new LoginResponse(response);
                                    // The shared file is written and the next screen opened only
                                    // on SC_OK. Otherwise the server message is shown and the form
                                    // stays as it is.
                                    if (resp.getStatusCode() == StatusCode.SC_OK) {
                                        UserInfoModel userInfoModel = resp.getData();
                                        SharedUtil.putLong(mContext, "user_info_shared_file", "user_id", userInfoModel.getUserId());
                                        SharedUtil.putString(mContext, "user_info_shared_file", "user_token", userInfoModel.getToken());
                                        SharedUtil.putString(mContext, "user_info_shared_file", "user_avatar", userInfoModel.getAvatar());
                                        // The whole reply text is stored next to the three single
                                        // fields taken from it.
                                        SharedUtil.putString(mContext, "user_info_shared_file", "user_info_json", response.toString());

                                        // This runs after the four writes, so the stored login is
                                        // in place before RegisterInfoActivity starts.
                                        toRegisterInfoActivity();
                                    }else{
                                        ToastUtil.showMessage(mContext, resp.getStatusMessage());
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e("TAG", error.getLocalizedMessage() + "");
                                    ToastUtil.showMessage(mContext, "注册失败");
                                }
                            }).request();
                }
                break;
            case R.id.user_agreement:
                ToastUtil.showMessage(mContext,"用户协议");
                break;
        }
    }

    private void toRegisterInfoActivity() {
        // This activity is not finished, so it stays on the back stack under the profile screen.
        startActivity(new Intent(mContext, RegisterInfoActivity.class));
    }

    /**
     * The checks run in order and stop at the first failure, which shows its own prompt. For
     * example, "abc12" passes the empty check but fails the length check, since 5 < 6.
     */
    private boolean validate() {
        boolean result = false;
        if (validateMobile()) {
            if (StringUtil.isNullOrEmpty(captchaEdt.getText().toString())) {
                ToastUtil.showMessage(mContext, "请输入验证码");
            } else if (StringUtil.isNullOrEmpty(passwordEdt.getText().toString())) {
                ToastUtil.showMessage(mContext, "请输入密码");
            } else if (passwordEdt.getText().toString().length() < 6) {
                ToastUtil.showMessage(mContext, "密码长度不能小于6位");
            } else if (!checkBox.isChecked()) {
                ToastUtil.showMessage(mContext, "请勾选用户协议");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only emptiness is checked here. Any non-empty text passes.
     */
    private boolean validateMobile() {
        boolean result = true;
        if (StringUtil.isNullOrEmpty(mobileEdt.getText().toString())) {
            ToastUtil.showMessage(mContext, "请输入手机号码");
            result = false;
        }
        return result;
    }

    /**
     * There is one message kind, what == 1, posted by the timer task. The label shows the current
     * value before it is decremented.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fetchVerifyCodeButton.setText("获取验证码(" + seconds + ")");
                    seconds--;
                    // The first tick comes 1 s after sending and shows 60; the tick at 59 s shows
                    // 2. At 60 s the label is set to 1, seconds falls to 0, and this branch
                    // restores the background, the enabled state and the plain label.
                    if (seconds == 0) {
                        fetchVerifyCodeButton.setBackgroundResource(R.drawable.register_btn_bg);
                        fetchVerifyCodeButton.setEnabled(true);
                        fetchVerifyCodeButton.setText("获取验证码");
                        // Stops further ticks. The field still holds the cancelled timer, so a
                        // later cancel call on it is harmless.
                        timer.cancel();
                        seconds = 60;
                    }
                    break;
                default:
                    // Any other message id gets the default Handler handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running on leaving the screen stops with it.
        if (timer != null)
            timer.cancel();
    }
}
