/*
 * Base for the app's screens. onCreate registers each screen with TTActivityStack and then calls
 * the subclass hooks getLayoutResource, initViews and fillData in that order; onDestroy removes
 * the screen from the stack again. Every lifecycle step is also fed to Bugtags, and page start and
 * end are sent to MobclickAgent under the screen's simple class name. While a screen is resumed,
 * it listens for a token-expired broadcast that forces a logout through a dialog that cannot be
 * dismissed.
 */
package cc.jalrozo.thething.app.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;

import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.TTActivityStack;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.user.auth.activities.LoginActivity;
import cc.jalrozo.thething.app.user.me.request.LogoutRequest;

import com.bugtags.library.Bugtags;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

public abstract class TTBaseActivity extends FragmentActivity {

    protected Context mContext;
    protected Activity mActivity;

    private int startX;
    private int startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bugtags.onCreate(this);
        // requestWindowFeature must run before setContentView below, or Android throws. Subclasses
        // override getWindowFeature to change the feature, which defaults to no title bar.
        requestWindowFeature(getWindowFeature());
        TTActivityStack.getInstance().push(TTBaseActivity.this);
        setContentView(getLayoutResource());
        // mContext and mActivity are set before initViews and fillData, so subclasses can use them
        // inside those hooks.
        mContext = TTBaseActivity.this;
        mActivity = TTBaseActivity.this;
        // ScreenUtil is initialised here because dispatchTouchEvent relies on its dip2px for the
        // edge-swipe check.
        ScreenUtil.init(TTBaseActivity.this);
        initViews();
        fillData();
    }

    protected int getWindowFeature() {
        return Window.FEATURE_NO_TITLE;
    }

    protected abstract int getLayoutResource();

    protected abstract void initViews();

    protected void fillData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog shown through DialogUtils, so it does not stay up after this
        // screen is destroyed.
        DialogUtils.dismissProgressDialog();
        TTActivityStack.getInstance().pop(TTBaseActivity.this);

        Bugtags.onDestroy(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        // Screens whose simple class name is exactly "MainActivity" skip the swipe check, so the
        // gesture never closes that screen.
        if (!getClass().getSimpleName().equals("MainActivity")) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startX = (int) ev.getRawX();
                    startY = (int) ev.getRawY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int endX = (int) ev.getRawX();
                    int endY = (int) ev.getRawY();
                    // a mostly horizontal swipe starting at the left edge closes the screen
                    if (endX - startX > Math.abs(endY - startY) && startX < ScreenUtil.dip2px(10)) {
                        finish();
                        return true;
                    }
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(mContext);

        Bugtags.onResume(this);
        // The receiver is registered here and unregistered in onPause, so only the screen in front
        // reacts. The pair must stay balanced, because unregistering a receiver that is not
        // registered throws.
        registerReceiver(receiver, new IntentFilter("cc.jalrozo.thething.action.ACTION_TOKEN_EXPIRED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(mContext);

        Bugtags.onPause(this);
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cc.jalrozo.thething.action.ACTION_TOKEN_EXPIRED")) {
                showExitDialog("您的帐号在别的设备登录!");
            }
        }
    };

    /**
     * Built once per screen and then reused. Later broadcasts only re-show the dialog if it is
     * hidden, and its message stays the one from the first call.
     */
    private AlertDialog alertDialog;

    private void showExitDialog(String title) {

        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage(title)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }).create();
            // With back and outside touches disabled, pressing OK and so calling logout is the
            // only way to close the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Tells the server and unbinds the push alias while the login is still stored, then clears the
     * stored login and cached data, closes every tracked screen and opens the login screen.
     */
    protected void logout() {
        new LogoutRequest(mContext,null).request();
        PushManager.getInstance().unBindAlias(mContext, String.valueOf(TTApplication.getLoginUserId(mContext)), true);
        SharedUtil.clear(mContext, "user_info_shared_file");
        SharedUtil.clear(mContext, "cached_tag");
        SharedUtil.clear(mContext, "app_settings");
        SharedUtil.clear(mContext, "last_create_time");
        SharedUtil.clear(mContext, "message_list");
        SharedUtil.putString(mContext, "user_shared_url", "");
        // finishAllActivity finishes and empties the stack first. LoginActivity, started next,
        // then pushes itself onto the fresh stack in its own onCreate.
        TTActivityStack.getInstance().finishAllActivity();
        startActivity(new Intent(mContext, LoginActivity.class));
    }
}
