package cc.jalrozo.thething.app.startup.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.TTActivityStack;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.http.TTRequestManager;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.db.dao.ReminderMessageDao;
import cc.jalrozo.thething.app.post.activities.PostTypeActivity;
import cc.jalrozo.thething.app.post.fragments.HomeFragment;
import cc.jalrozo.thething.app.user.addressBook.fragments.AddressBookListFragment;
import cc.jalrozo.thething.app.user.addressBook.manager.AddressBookDataManager;
import cc.jalrozo.thething.app.user.discovery.fragment.DiscoveryFragment;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.fragments.MeFragment;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TTBaseActivity implements View.OnClickListener {
    private long exitTime = 0;
    private NavigationBar navigationBar;
    private LinearLayout tabContainer;
    private LayoutInflater inflater;
    private TabInfo mLastTab;
    private List<TabInfo> tabs;
    private ImageView wizard1;
    private ImageView wizard2;
    private ImageView wizard3;
    private FrameLayout wizardLayout;

    private int[] tabResNormal = {
            R.drawable.home_tab_normal,//首页
            R.drawable.address_book_tab_normal,
            R.drawable.publish_tab,//发布
            R.drawable.discover_tab_normal,//发现
            R.drawable.me_tab_normal//我的
    };
    private int[] tabResSelected = {
            R.drawable.home_tab_pressed,
            R.drawable.address_book_tab_pressed,
            R.drawable.publish_tab,
            R.drawable.discover_tab_pressed,
            R.drawable.me_tab_pressed
    };
    private String[] tabTags = {
            "Home", "AddressBook", "Publish", "Message", "Me"
    };
    private Class[] classes = {
            HomeFragment.class,
            AddressBookListFragment.class,
            PostTypeActivity.class,
            DiscoveryFragment.class,
            MeFragment.class
    };


    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);

        wizard1 = (ImageView) findViewById(R.id.image1);
        wizard2 = (ImageView) findViewById(R.id.image2);
        wizard3 = (ImageView) findViewById(R.id.image3);
        wizard1.setOnClickListener(this);
        wizard2.setOnClickListener(this);
        wizard3.setOnClickListener(this);
        wizardLayout = (FrameLayout) findViewById(R.id.wizard_layout);

        registerMessageReceiver();
        setupTabs();
        setupPushManager();
        //分享
        ShareSDK.initSDK(this);

        boolean isFirstOpenApp = SharedUtil.getBoolean(mContext, "wizard_file", "is_first", true);
        if (isFirstOpenApp) {
            wizardLayout.setVisibility(View.VISIBLE);
            wizard1.setVisibility(View.VISIBLE);
            wizard2.setVisibility(View.GONE);
            wizard3.setVisibility(View.GONE);
            SharedUtil.putBoolean(mContext, "wizard_file", "is_first", false);
        }
        // 外部打开APP
        String url = SharedUtil.getString(mContext, "user_shared_url");
        if (!StringUtil.isNullOrEmpty(url)) {
            Uri uri = Uri.parse(url);
            try {
                int type = Integer.parseInt(uri.getQueryParameter("t"));
                long id = Long.parseLong(uri.getQueryParameter("i"));
                Intent intent = new Intent();
                if (type == 1) {
                    intent.setClass(mContext, PersonalHomeActivity.class);
                    intent.putExtra("data", id);
                    startActivity(intent);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            SharedUtil.putString(mContext, "user_shared_url", "");
        }
    }

    private void setupTabs() {
        tabs = new ArrayList<TabInfo>();
        for (int i = 0; i < 5; i++) {
            TabInfo tab = createTabInfo(i);
            tabs.add(tab);
            if (i == 0) {
                mLastTab = tab;
            }
        }
        setCurrentTab(0);
    }

    private void setCurrentTab(int i) {
        onTabChanged(i);
    }

    private void onTabChanged(int i) {
        FragmentTransaction trans = null;
        trans = doOnTabChange(i, trans);

        if (trans != null) {
            trans.commit();
        }
    }

    private FragmentTransaction doOnTabChange(int i, FragmentTransaction trans) {
        TabInfo newTab = tabs.get(i);
        if (mLastTab != null) {
            if (newTab.target.getSimpleName().endsWith("Fragment")) {
                trans = this.getSupportFragmentManager().beginTransaction();
                if (newTab != mLastTab) {
                    Fragment lastFragment = getSupportFragmentManager()
                            .findFragmentByTag(mLastTab.tabTag);
                    if (lastFragment != null) {
                        trans.hide(lastFragment);
                    }
                    Fragment newFragment = getSupportFragmentManager()
                            .findFragmentByTag(newTab.tabTag);
                    if (newFragment == null) {
                        newFragment = Fragment.instantiate(mContext, newTab.target.getName(), newTab.args);
                        trans.add(R.id.container, newFragment, newTab.tabTag);
                    } else {
                        trans.show(newFragment);
                    }

                    for (int j = 0; j < tabs.size(); j++) {
                        tabs.get(j).tabImage.setBackgroundResource(tabResNormal[j]);
                    }

                    newTab.tabImage.setBackgroundResource(tabResSelected[i]);
                    mLastTab = newTab;
                } else {
                    Fragment newFragment = getSupportFragmentManager()
                            .findFragmentByTag(newTab.tabTag);
                    if (newFragment == null) {
                        newFragment = Fragment.instantiate(mContext, newTab.target.getName(), newTab.args);
                        trans.add(R.id.container, newFragment, newTab.tabTag);
                    } else if (newFragment.isHidden()) {
                        trans.show(newFragment);
                    }
                    newTab.tabImage.setBackgroundResource(tabResSelected[i]);
                    mLastTab = newTab;
                }
            } else if (newTab.target.getSimpleName().endsWith("Activity")) {
                Intent intent = new Intent();
                intent.setClass(mContext, newTab.target);
                if (newTab.args != null) {
                    intent.putExtras(newTab.args);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.translate_in, R.anim.translate_normal);
            }
        }
        return trans;
    }

    private TabInfo createTabInfo(final int i) {
        View view = inflater.inflate(R.layout.home_tab_item, null);
        TabInfo tabInfo = new TabInfo();
        tabInfo.tabTag = tabTags[i];
        tabInfo.tabImage = (ImageView) view.findViewById(R.id.tab_item);
        tabInfo.tabImage.setBackgroundResource(tabResNormal[i]);
        tabInfo.tabIndicator = (TextView) view.findViewById(R.id.tab_item_indicator);
        tabInfo.target = classes[i];
        tabInfo.args = null;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);
        view.setLayoutParams(p);
        tabContainer.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentTab(i);
            }
        });
        return tabInfo;
    }

    private void registerMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE");
        intentFilter.addAction("cc.jalrozo.thething.action.ACTION_NEW_FRIEND");
        intentFilter.addAction("cc.jalrozo.thething.action.ACTION_RELOAD_ADDRESS_BOOK");
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE")) {
                setValuesForMessageIndicatorIf();
            }
            if (action.equals("cc.jalrozo.thething.action.ACTION_NEW_FRIEND")) {
                setValuesForAddressBookIndicatorIf();
            }
            if (action.equals("cc.jalrozo.thething.action.ACTION_RELOAD_ADDRESS_BOOK")) {
                AddressBookDataManager.manager(mContext).loadDataFromServer();
            }
        }
    };

    private void setupPushManager() {
        PushManager.getInstance().initialize(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    private class TabInfo {
        String tabTag;
        ImageView tabImage;
        TextView tabIndicator;
        Class target;
        Bundle args;
    }

    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showMessage(mContext, "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            TTActivityStack.getInstance().finishAllActivity();
            ImageLoader.getInstance().clearMemoryCache();
            TTRequestManager.getInstance(mContext).release();
            ShareSDK.stopSDK(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setValuesForMessageIndicatorIf();
        setValuesForAddressBookIndicatorIf();
    }

    /**
     * 对message进行设置小红点
     */
    private void setValuesForMessageIndicatorIf() {
        ReminderMessageDao dao = DaoFactory.getReminderMessageDao(mContext);
        long unReadMessageCnt = dao.queryBuilder().where(
                ReminderMessageDao.Properties.IsRead.eq(false),
                ReminderMessageDao.Properties.ReceiverId.eq(TTApplication.getLoginUserId(mContext))
        ).count();
        if (!mLastTab.tabTag.equals(tabs.get(3).tabTag)) {
            setValue(unReadMessageCnt, tabs.get(3).tabIndicator, true);
        } else {
            setValue(0, tabs.get(3).tabIndicator, true);
        }
    }

    /**
     * 对address book 设置小红点
     */
    private void setValuesForAddressBookIndicatorIf() {
        FriendMessageDao dao = DaoFactory.getFriendMessageDao(mContext);
        long newFriendCnt = dao.queryBuilder().where(
                FriendMessageDao.Properties.IsRead.eq(false),
                FriendMessageDao.Properties.ReceiverId.eq(TTApplication.getLoginUserId(mContext))
        ).count();
        if (!mLastTab.tabTag.equals(tabs.get(1).tabTag)) {
            setValue(newFriendCnt, tabs.get(1).tabIndicator, true);
        } else {
            setValue(0, tabs.get(1).tabIndicator, true);
        }
    }

    public void setValuesForHomeIndicatorIf(int n) {
        if (!mLastTab.tabTag.equals(tabs.get(0).tabTag)) {
            setValue(n, tabs.get(0).tabIndicator, true);
        } else {
            setValue(0, tabs.get(0).tabIndicator, true);
        }
    }

    private void setValue(long value, TextView view, boolean isNum) {
        if (value > 0) {
            view.setVisibility(View.VISIBLE);
            if (isNum) {
                view.setText(String.valueOf(value > 99 ? "..." : value));
            } else {
                view.setText("");
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image1:
                wizard1.setVisibility(View.GONE);
                wizard2.setVisibility(View.VISIBLE);
                wizard3.setVisibility(View.GONE);
                break;

            case R.id.image2:
                wizard1.setVisibility(View.GONE);
                wizard2.setVisibility(View.GONE);
                wizard3.setVisibility(View.VISIBLE);
                break;

            case R.id.image3:
                wizard1.setVisibility(View.GONE);
                wizard2.setVisibility(View.GONE);
                wizard3.setVisibility(View.GONE);
                wizardLayout.setVisibility(View.GONE);
                break;
        }
    }
}
