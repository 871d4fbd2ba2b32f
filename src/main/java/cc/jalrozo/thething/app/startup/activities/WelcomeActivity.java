/*
 * Shows two buttons that start the login or the registration screen; getLayoutResource names the
 * layout, and initViews makes this activity the click listener of both buttons.
 */
package cc.jalrozo.thething.app.startup.activities;

import android.content.Intent;
import android.view.View;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.user.auth.activities.LoginActivity;
import cc.jalrozo.thething.app.user.auth.activities.RegisterActivity;

/**
 * First screen without a stored login. It leads to login or to registration; a successful login
 * closes every screen, this one included.
 */
public class WelcomeActivity extends TTBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both screens are started on top of this one without finishing it, so going back returns
        // here. A click from any other view matches no case and does nothing.
        switch (v.getId()) {
            case R.id.login_button:
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.register_button:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
        }
    }
}
