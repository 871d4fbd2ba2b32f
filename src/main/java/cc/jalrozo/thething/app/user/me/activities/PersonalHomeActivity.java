/*
 * Shows a user's profile page for the user id passed as the long extra "data": a header with
 * avatar and nickname, then a row of three tabs that sticks below the navigation bar once scrolled
 * past. initViews wires the views and, on the logged-in user's own page, adds the settings entries
 * and a receiver that reloads on the user-info-changed broadcast. fillData requests the user info;
 * for the viewer's own page or a friend it adds the three tab fragments and selects the first,
 * otherwise it shows an add-friend button. Scroll, layout and touch callbacks keep the tab row
 * positioned and call the selected tab's load-more listener at the bottom.
 */
package cc.jalrozo.thething.app.user.me.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.StatusCode;
import cc.jalrozo.thething.app.common.factory.ImageLoaderOptionFactory;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.BitmapUtil;
import cc.jalrozo.thething.app.common.utils.DialogUtils;
import cc.jalrozo.thething.app.common.utils.ScreenUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.common.widget.ObservableScrollView;
import cc.jalrozo.thething.app.post.activities.PreviewActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.VerifyFriendActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.fragments.UserActivitiesFragment;
import cc.jalrozo.thething.app.user.me.fragments.UserFriendsFragment;
import cc.jalrozo.thething.app.user.me.fragments.UserWantFragment;
import cc.jalrozo.thething.app.user.me.request.UserInfoRequest;
import cc.jalrozo.thething.app.user.me.response.UserInfoResponse;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalHomeActivity extends TTBaseActivity implements View.OnClickListener, ObservableScrollView.Callback {

    /**
     * Request code for VerifyFriendActivity; onActivityResult reloads the profile only for this
     * code with RESULT_OK.
     */
    private static final int ADD_FRIEND_REQUEST = 1000;

    private ImageView back;
    private ImageView personalSetting;
    private NavigationBar navigationBar;
    private RelativeLayout userInfoContainer;
    private Button addFriendButton;
    private ImageView avatar;
    private TextView nickname;
    private TextView userActivities;
    private TextView userFriend;
    private TextView userWant;
    private LinearLayout actionLayout;
    private RelativeLayout container;
    private View line;
    private View line1;

    private ObservableScrollView stickyScrollView;
    private LinearLayout placeholderStickyView;
    private LinearLayout stickyViewLayout;
    private SparseArray<Fragment> fragments;

    private long userId;

    /**
     * Distance from the top of the scroll view's content to the placeholder row, summed across
     * ancestors in onGlobalLayout; it stays 0 until the first layout pass.
     */
    private int placeholderViewTop;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED")) {
                fillData();
            }
        }
    };
    /**
     * Replaced on each tab switch with the selected fragment's listener; the touch check fires it
     * only while canLoadMore is true, and canLoadMore starts false.
     */
    private OnLastItemVisibleListener lastItemVisibleListener;
    private boolean canLoadMore;
    /** Whether initViews registered the receiver, which onDestroy then unregisters. */
    private boolean receiverRegistered;

    /**
     * The translation never drops below placeholderViewTop, so the row rests over its placeholder
     * until scrolled past, then moves one to one with the scroll. Example: with top 400, scrollY
     * 100 gives 400 and scrollY 600 gives 600.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        int translateY = Math.max(scrollY, placeholderViewTop);

        // 滑动stickyViewLayout.
        stickyViewLayout.setTranslationY(translateY);
        // The same threshold picks the look, so at exactly placeholderViewTop the row already
        // counts as stuck.
        if (scrollY >= placeholderViewTop)
            onStickyViewShown(true);
        else onStickyViewShown(false);
    }

    /**
     * Runs on every scroll change. When stuck, the navigation bar shows and the row turns white
     * with dark text; otherwise the bar is gone and the row is transparent with white text over
     * the header image.
     */
    private void onStickyViewShown(boolean showed) {
        if (showed) {
            navigationBar.setVisibility(View.VISIBLE);
            stickyViewLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
            userActivities.setTextColor(getResources().getColor(R.color.color_4c4c4c));
            userWant.setTextColor(getResources().getColor(R.color.color_4c4c4c));
            userFriend.setTextColor(getResources().getColor(R.color.color_4c4c4c));
            line.setBackgroundColor(getResources().getColor(R.color.color_4c4c4c));
            line1.setBackgroundColor(getResources().getColor(R.color.color_4c4c4c));
        } else {
            navigationBar.setVisibility(View.GONE);
            stickyViewLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            userActivities.setTextColor(getResources().getColor(R.color.color_white));
            userWant.setTextColor(getResources().getColor(R.color.color_white));
            userFriend.setTextColor(getResources().getColor(R.color.color_white));
            line.setBackgroundColor(getResources().getColor(R.color.color_white));
            line1.setBackgroundColor(getResources().getColor(R.color.color_white));
        }
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener lastItemVisibleListener) {
        this.lastItemVisibleListener = lastItemVisibleListener;
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_personal_home_page;
    }

    @Override
    protected void initViews() {
        // A missing extra gives -1, which is then both compared with the login id and sent in the
        // info request.
        userId = getIntent().getLongExtra("data", -1);

        personalSetting = (ImageView) findViewById(R.id.personal_setting);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        // The receiver is registered only under this condition, and onDestroy unregisters it by
        // receiverRegistered, not by this test: the login may change while the page is open.
        if (userId == TTApplication.getLoginUserId(mContext)) {
            personalSetting.setVisibility(View.VISIBLE);
            personalSetting.setOnClickListener(this);
            setupNavigationBarRightItem(true);
            registerReceiver(receiver, new IntentFilter("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED"));
            receiverRegistered = true;
        } else {
            personalSetting.setVisibility(View.GONE);
            personalSetting.setOnClickListener(null);
            setupNavigationBarRightItem(false);
        }

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        userInfoContainer = (RelativeLayout) findViewById(R.id.user_info_container);
        // Header height is screen width / 1.8, e.g. 1080 px wide gives 600 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(), (int) (ScreenUtil.getScreenWidth() / 1.8));
        userInfoContainer.setLayoutParams(params);
        // The background bitmap is decoded at a quarter of the header size with the same 1.8
        // ratio, e.g. 270×150 for a 1080 px screen, then stretched as a drawable.
        Bitmap bitmap = BitmapUtil.resizeImage(mContext, R.drawable.personal_home_page_bg, ScreenUtil.getScreenWidth() / 4, (int) (ScreenUtil.getScreenWidth() / 7.2));
        userInfoContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        nickname = (TextView) findViewById(R.id.user_name);
        avatar = (ImageView) findViewById(R.id.avatar);

        userActivities = (TextView) findViewById(R.id.user_activities);
        userActivities.setOnClickListener(this);
        userFriend = (TextView) findViewById(R.id.user_friend);
        userFriend.setOnClickListener(this);
        // Inactive tabs sit at alpha 0.6 and the selected one at 1, as onClick sets them.
        userFriend.setAlpha(0.6f);
        userWant = (TextView) findViewById(R.id.user_want);
        userWant.setOnClickListener(this);
        userWant.setAlpha(0.6f);

        placeholderStickyView = (LinearLayout) findViewById(R.id.placeholder_sticky_view_layout);
        stickyViewLayout = (LinearLayout) findViewById(R.id.sticky_view_layout);
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        // Both stay hidden until fillData knows whether to show the tabs or the add-friend button.
        actionLayout.setVisibility(View.INVISIBLE);
        addFriendButton = (Button) findViewById(R.id.add_friend_btn);
        addFriendButton.setVisibility(View.INVISIBLE);
        addFriendButton.setOnClickListener(this);
        line = findViewById(R.id.line);
        line.setAlpha(0.6f);
        line1 = findViewById(R.id.line1);
        line1.setAlpha(0.6f);
        container = (RelativeLayout) findViewById(R.id.container);

        stickyScrollView = (ObservableScrollView) findViewById(R.id.stickyScrollView);
        stickyScrollView.setCallback(this);
        // Returns false so the scroll view still handles every event. On release it checks content
        // height <= view height + scrollY, e.g. 2000 <= 800 + 1200, which counts as the bottom.
        stickyScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 滑到底部时通知当前页加载更多
                        if ((stickyScrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY())
                                && canLoadMore && lastItemVisibleListener != null) {
                            lastItemVisibleListener.onLastItemVisible();
                        }
                        break;
                }
                return false;
            }
        });
        // Runs on every layout pass and is never removed. It applies the current
        // placeholderViewTop before recomputing it, so a changed value takes effect on the next
        // scroll or layout.
        stickyScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(stickyScrollView.getScrollY());

                // 获取预留位置距stickyScrollView顶端的距离.
                placeholderViewTop = placeholderStickyView.getTop();
                ViewGroup parent = (ViewGroup) placeholderStickyView.getParent();
                // Adds each ancestor's top up to the scroll view, giving an offset within its
                // content; e.g. top 20 inside a parent at 580 gives 600.
                while (!(parent instanceof ObservableScrollView)) {
                    placeholderViewTop += parent.getTop();
                    parent = (ViewGroup) parent.getParent();
                }
            }
        });
    }

    /**
     * 设置导航栏
     *
     * @param isSelf 是否自己
     */
    private void setupNavigationBarRightItem(boolean isSelf) {
        if (isSelf) {
            ImageView settingView = new ImageView(mContext);
            settingView.setBackgroundResource(R.drawable.personal_setting_black_bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            navigationBar.setRightView(settingView);
            ((LinearLayout) settingView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toUserInfoActivity();
                }
            });
        } else
            navigationBar.setRightView(null);
    }

    /**
     * Starts UserInfoActivity with no extras; it is reached from the settings icon and the
     * navigation bar item.
     */
    private void toUserInfoActivity() {
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Both response paths dismiss the progress dialog. A non-OK status toasts the server message,
     * and an OK status with null data changes nothing. Also rerun by the broadcast receiver and
     * after a successful friend request.
     */
    @Override
    protected void fillData() {
        DialogUtils.showProgressDialog(mActivity);
        new UserInfoRequest(mContext, userId, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                DialogUtils.dismissProgressDialog();
                UserInfoResponse resp = new UserInfoResponse(response);
                if (resp.getStatusCode() == StatusCode.SC_OK) {
                    final UserInfoModel user = resp.getData();
                    if (user != null) {
                        nickname.setText(user.getNickname());
                        navigationBar.setTitle(user.getNickname());
                        ImageLoader.getInstance().displayImage(user.getAvatar(), avatar, ImageLoaderOptionFactory.getAvatarOptions());
                        avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the preview on a one-image list. If the avatar URL has a
                                // query, every occurrence of that query text is replaced with the
                                // resize suffix: "a.jpg?x" becomes "a.jpg?imageView2/0/w/1080". A
                                // malformed URL is passed on unchanged.
                                Intent intent = new Intent(mContext,
                                        PreviewActivity.class);
                                List<String> imageList = new ArrayList<>(1);
                                String srcUrl = user.getAvatar();
                                try {
                                    URL url = new URL(srcUrl);
                                    String query = url.getQuery();
                                    if (query != null) {
                                        srcUrl = srcUrl.replace(query, "imageView2/0/w/" +
                                                ScreenUtil.getScreenWidth());
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                imageList.add(srcUrl);
                                intent.putExtra("data", (Serializable) imageList);
                                intent.putExtra("index", 0);
                                mContext.startActivity(intent);
                            }
                        });
                        // The tabs show only on the viewer's own page or a friend's page; any
                        // other user gets the add-friend button.
                        if (user.isFriend() || userId == TTApplication.getLoginUserId(mContext)) {
                            actionLayout.setVisibility(View.VISIBLE);
                            addFriendButton.setVisibility(View.INVISIBLE);
                            setupFragments();
                            // As a tap on the tab: shows it, sets the tab alphas and its paging listener.
                            onClick(userActivities);
                        } else {
                            actionLayout.setVisibility(View.INVISIBLE);
                            addFriendButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else
                    ToastUtil.showMessage(mContext, resp.getStatusMessage());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                ToastUtil.showMessage(mContext, "获取数据失败");
            }
        }).request();
    }

    /**
     * Builds the three fragments only when none exist here or in the fragment manager, so repeated
     * fillData calls add no duplicates. All three share one Bundle carrying userId under "data".
     * They all stay visible until commitFragment hides them. commitAllowingStateLoss avoids the
     * exception commit throws once state has been saved, e.g. when a response arrives late.
     */
    private void setupFragments() {
        if (fragments == null || fragments.size() == 0 || getSupportFragmentManager().getFragments().size() == 0) {
            fragments = new SparseArray<>(3);
            Bundle bundle = new Bundle();
            bundle.putLong("data", userId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Fragment userActivitiesFragment = new UserActivitiesFragment();
            fragments.put(R.id.user_activities, userActivitiesFragment);
            userActivitiesFragment.setArguments(bundle);
            ft.add(R.id.container, userActivitiesFragment);

            Fragment userWantFragment = new UserWantFragment();
            fragments.put(R.id.user_want, userWantFragment);
            userWantFragment.setArguments(bundle);
            ft.add(R.id.container, userWantFragment);

            Fragment userFriendFragment = new UserFriendsFragment();
            fragments.put(R.id.user_friend, userFriendFragment);
            userFriendFragment.setArguments(bundle);
            ft.add(R.id.container, userFriendFragment);

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Hides every fragment in the map and shows the one keyed by the tab's view id. An id not in
     * the map commits an empty transaction. Transactions run in commit order, so this applies
     * after the adds from setupFragments.
     */
    private void commitFragment(int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = fragments.get(id);
        if (fragment != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment f = fragments.valueAt(i);
                ft.hide(f);
            }
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The three tab cases cast entries of fragments, so they require setupFragments to have run.
     */
    @Override
    public void onClick(View v) {
        container.invalidate();
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.personal_setting:
                toUserInfoActivity();
                break;
            case R.id.add_friend_btn:
                // Passes a model carrying only the target userId.
                UserInfoModel user = new UserInfoModel(null);
                user.setUserId(userId);
                Intent intent = new Intent(mContext, VerifyFriendActivity.class);
                intent.putExtra("data", user);
                startActivityForResult(intent, ADD_FRIEND_REQUEST);
                break;
            case R.id.user_activities:
                commitFragment(R.id.user_activities);
                userFriend.setAlpha(0.6f);
                userWant.setAlpha(0.6f);
                userActivities.setAlpha(1f);
                setOnLastItemVisibleListener(((UserActivitiesFragment) fragments.get(R.id.user_activities)).onLastItemVisibleListener);
                break;
            case R.id.user_want:
                userFriend.setAlpha(0.6f);
                userWant.setAlpha(1f);
                userActivities.setAlpha(0.6f);
                commitFragment(R.id.user_want);
                setOnLastItemVisibleListener(((UserWantFragment) fragments.get(R.id.user_want)).onLastItemVisibleListener);
                break;
            case R.id.user_friend:
                commitFragment(R.id.user_friend);
                userFriend.setAlpha(1f);
                userWant.setAlpha(0.6f);
                userActivities.setAlpha(0.6f);
                setOnLastItemVisibleListener(((UserFriendsFragment) fragments.get(R.id.user_friend)).onLastItemVisibleListener);
                break;
        }
    }

    /**
     * Any other result or code only reaches super. After a successful verification, fillData may
     * now show the tabs if the user has become a friend.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_FRIEND_REQUEST:
                    fillData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters by the flag set in initViews, and drops the fragment map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered)
            unregisterReceiver(receiver);
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }
}
