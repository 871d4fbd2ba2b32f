package cc.jalrozo.thething.app.user.me.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.widget.NavigationBar;

import java.util.Calendar;

public class AboutUsActivity extends TTBaseActivity {


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("关于");

        TextView appNameText = (TextView) findViewById(R.id.app_name);
        appNameText.setText(R.string.app_name);


        TextView versionText = (TextView) findViewById(R.id.app_version);
        // Looks up this app's own package. If the lookup throws NameNotFoundException, the stack
        // trace is printed and the version view keeps whatever text the layout gave it.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The year comes from the device clock at the moment the screen is built, and is passed as
        // the format argument of the app_copyright string.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        TextView copyRightText = (TextView) findViewById(R.id.copy_right_text);
        copyRightText.setText(getString(R.string.app_copyright, year));

        TextView userAgreementText = (TextView) findViewById(R.id.user_agreement);
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline and keeps every flag the paint already
        // had, such as anti-aliasing.
        userAgreementText.getPaint().setFlags(userAgreementText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);



    }
}
