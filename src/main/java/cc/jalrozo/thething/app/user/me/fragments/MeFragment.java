/*
 * Shows the logged-in user's avatar and nickname on the "me" tab of MainActivity and opens the
 * matching screen when a menu row is tapped. initViews wires the row clicks, takes over the shared
 * navigation bar and registers a receiver for the user-info-changed broadcast. That receiver and
 * onHiddenChanged both call fillData, so the header is refreshed whenever the profile changes or
 * the tab is shown again. The receiver is registered on the host activity and must be unregistered
 * in onDestroyView, which pairs it with initViews.
 */
package cc.jalrozo.thething.app.user.me.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseFragment;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.widget.CircleImageView;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.activities.AboutUsActivity;
import cc.jalrozo.thething.app.user.me.activities.MyFavActivity;
import cc.jalrozo.thething.app.user.me.activities.MyMessageActivity;
import cc.jalrozo.thething.app.user.me.activities.MyTagsActivity;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.activities.SettingsActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Me  Fragment
 */
public class MeFragment extends TTBaseFragment implements View.OnClickListener {
    /**
     * Host activity, cast in initViews; resetNavigation reads its navigation bar, so the fragment
     * only works inside MainActivity.
     */
    private MainActivity mainActivity;
    private TextView nickName;
    private CircleImageView avatar;
    /**
     * Avatar display options from the factory, set once in initViews and reused by every fillData
     * call.
     */
    private DisplayImageOptions options;
    /**
     * Refreshes the header when the user-info-changed broadcast arrives; the action string here
     * must match the IntentFilter passed to registerReceiver in initViews.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is registered, so the check just filters out any other intent
            // delivered to the receiver.
            if (action.equals("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED")) {
                fillData();
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews(View view) {
        options = ImageLoaderOptionFactory.getAvatarOptions();
        // The cast throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        nickName = (TextView) view.findViewById(R.id.user_name);
        view.findViewById(R.id.user_info).setOnClickListener(this);
        view.findViewById(R.id.my_fav).setOnClickListener(this);
        view.findViewById(R.id.my_tag).setOnClickListener(this);
        view.findViewById(R.id.about_us).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.my_message).setOnClickListener(this);
        // Sets the bar for the first display; onHiddenChanged repeats this each later time the tab
        // is shown.
        resetNavigation();
        // Registered on the activity rather than the fragment, so it lives until onDestroyView
        // removes it.
        getActivity().registerReceiver(receiver, new IntentFilter("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED"));
    }

    @Override
    protected void fillData() {
        UserInfoModel user = TTApplication.getLoginUser(mContext);
        // With no logged-in user nothing is touched, and the views keep whatever they last showed.
        if (user != null) {
            // The image is decoded to a square of ScreenUtil.dip2px(50) pixels on each side; the
            // two null arguments mean no load or progress callbacks.
            ImageLoader.getInstance().displayImage(user.getAvatar(), new ImageViewAware(avatar), options,
                    new ImageSize(ScreenUtil.dip2px(50), ScreenUtil.dip2px(50)), null, null);
            nickName.setText(user.getNickname());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info:
                Intent userInfoIntent = new Intent(mContext, PersonalHomeActivity.class);
                // Passes the logged-in user's id under the "data" key, the same key
                // UserFriendsFragment uses when it opens this activity for a friend.
                userInfoIntent.putExtra("data", TTApplication.getLoginUserId(mContext));
                startActivity(userInfoIntent);
                break;
            case R.id.my_message:
                Intent myMessageIntent = new Intent(mContext, MyMessageActivity.class);
                startActivity(myMessageIntent);
                break;
            case R.id.my_fav:
                Intent favIntent = new Intent(mContext, MyFavActivity.class);
                startActivity(favIntent);
                break;
            case R.id.my_tag:
                Intent myTagIntent = new Intent(mContext, MyTagsActivity.class);
                startActivity(myTagIntent);
                break;
            case R.id.about_us:
                Intent aboutUsIntent = new Intent(mContext, AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.setting:
                Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
                startActivity(settingsIntent);
                // Views with other ids fall through the switch and do nothing.
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The navigation bar is shared with the other tabs, so it is reclaimed and the data
        // reloaded every time this tab comes back into view.
        if (!hidden) {
            resetNavigation();
            fillData();
        }
    }

    /**
     * Restores the plain title view, sets this tab's title and clears the back and right views so
     * no control left by another tab stays visible.
     */
    private void resetNavigation() {
        mainActivity.getNavigationBar().restoreTitleView();
        mainActivity.getNavigationBar().setTitle("我");
        mainActivity.getNavigationBar().setBackView(null);
        mainActivity.getNavigationBar().setRightView(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in initViews; without it the activity keeps a
        // receiver that calls fillData on a destroyed view.
        getActivity().unregisterReceiver(receiver);
    }
}
