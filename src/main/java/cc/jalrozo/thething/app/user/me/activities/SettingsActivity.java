/*
 * Settings screen whose three checkboxes mirror boolean keys in the "app_settings" shared
 * preferences, each defaulting to true. fillData loads the stored values, and onCheckedChanged
 * writes every change back at once. One row opens ForgotPasswordActivity; log out asks for
 * confirmation before calling the inherited logout().
 */
package cc.jalrozo.thething.app.user.me.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.user.auth.activities.ForgotPasswordActivity;

public class SettingsActivity extends TTBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView logout;
    private TextView modifyPassword;
    private CheckBox enableMessageNotify;
    private CheckBox enableSound;
    private CheckBox enableVibrate;
    private NavigationBar navigationBar;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);
        navigationBar.setTitle("设置");

        enableMessageNotify = (CheckBox)findViewById(R.id.enable_message_notify);
        enableMessageNotify.setOnCheckedChangeListener(this);
        enableSound = (CheckBox)findViewById(R.id.enable_sound);
        enableSound.setOnCheckedChangeListener(this);
        enableVibrate = (CheckBox)findViewById(R.id.enable_vibrate);
        enableVibrate.setOnCheckedChangeListener(this);
        findViewById(R.id.modify_password).setOnClickListener(this);
        findViewById(R.id.log_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_password:
                //修改密码
                startActivity(new Intent(mContext, ForgotPasswordActivity.class));
                break;
            case R.id.log_out:
                // logout() runs only on the positive button; the negative button, with a null
                // listener, just dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确认退出登录?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
                break;
        }
    }

    /**
     * If the listeners from initViews are already set, setChecked fires onCheckedChanged only when
     * the state actually changes, and that writes back the value just read.
     */
    @Override
    protected void fillData() {
        enableMessageNotify.setChecked(SharedUtil.getBoolean(mContext, "app_settings", "enable_message_notify", true));
        enableSound.setChecked(SharedUtil.getBoolean(mContext, "app_settings", "enable_sound", true));
        enableVibrate.setChecked(SharedUtil.getBoolean(mContext, "app_settings", "enable_vibrate", true));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.enable_message_notify:
                SharedUtil.putBoolean(mContext, "app_settings", "enable_message_notify", isChecked);
                break;
            case R.id.enable_sound:
                SharedUtil.putBoolean(mContext, "app_settings", "enable_sound", isChecked);
                break;
            case R.id.enable_vibrate:
                SharedUtil.putBoolean(mContext, "app_settings", "enable_vibrate", isChecked);
                break;
            default:
                break;
        }
    }
}
