/*
 * Lists friend requests sent to the logged-in user, newest first, and lets the user filter them by
 * nickname, delete one with a long press, open a profile with a tap, and invite friends through
 * WeChat or QQ shares. fillData reads the messages through the FriendMessage DAO, turns them into
 * UserInfoModel rows with addUserInfoToAdapter, writes them back marked read and broadcasts
 * ACTION_NEW_FRIEND. fillData uses the DAO and adapter that initViews creates, so it only works
 * after initViews. The receiver registered in initViews reacts to that same action, and onDestroy
 * unregisters it.
 */
package cc.jalrozo.thething.app.user.addressBook.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.base.TTBaseActivity;
import cc.jalrozo.thething.app.common.constants.Constants;
import cc.jalrozo.thething.app.common.utils.StringUtil;
import cc.jalrozo.thething.app.common.utils.ToastUtil;
import cc.jalrozo.thething.app.common.widget.NavigationBar;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.db.entities.FriendMessage;
import cc.jalrozo.thething.app.user.addressBook.adapter.NewFriendListAdapter;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 玩家新朋友列表
 */
public class NewFriendListActivity extends TTBaseActivity implements View.OnClickListener,PlatformActionListener{

    private ListView listView;
    private EditText searchEdt;

    /**
     * Holds UserInfoModel rows built from FriendMessage entries, not the entries themselves, so
     * list clicks cast items to UserInfoModel.
     */
    private NewFriendListAdapter adapter;

    private FriendMessageDao friendMessageDao;
    /**
     * Last full query result from fillData; the search box filters this list in memory instead of
     * querying the database again.
     */
    private List<FriendMessage> newFriendList;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void initViews() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitle("新朋友");

        friendMessageDao = DaoFactory.getFriendMessageDao(mContext);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new NewFriendListAdapter(mContext);
        listView.setAdapter(adapter);

        findViewById(R.id.add_contact_friend).setOnClickListener(this);
        findViewById(R.id.add_wechat_friend).setOnClickListener(this);
        findViewById(R.id.add_qq_friend).setOnClickListener(this);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is the UserInfoModel that addUserInfoToAdapter built, whose userId was
                // copied from the message's friend id.
                final UserInfoModel user = (UserInfoModel) parent.getItemAtPosition(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setItems(new String[]{"删除","取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Index 0 is the "删除" entry; choosing "取消" (index 1) only dismisses the
                        // dialog.
                        if (which == 0){
                            // Deletes the FriendMessage whose key equals this row's friend id,
                            // then reloads from the database so the list and newFriendList match
                            // what is stored.
                            friendMessageDao.deleteByKey(user.getUserId());
                            fillData();
                        }
                        dialogInterface.dismiss();
                    }
                });
                dialog.create().show();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserInfoModel userInfoModel = (UserInfoModel) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(mContext,PersonalHomeActivity.class);
                // The profile screen gets the friend's id under the extra key "data".
                intent.putExtra("data",userInfoModel.getUserId());
                startActivity(intent);
            }
        });

        searchEdt = (EditText) findViewById(R.id.search_edit);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                List<FriendMessage> filterMemberList = new ArrayList<FriendMessage>();
                // An empty or null keyword restores the full list rather than an empty one.
                if (StringUtil.isNullOrEmpty(keyword)) {
                    filterMemberList = newFriendList;
                } else {
                    for (FriendMessage member : newFriendList) {
                        // Case-insensitive substring match on the nickname, so keyword "Al" keeps
                        // a request from "sally".
                        if (member.getNickname().toLowerCase().contains(keyword.toLowerCase())) {
                            filterMemberList.add(member);
                        }
                    }
                }
                addUserInfoToAdapter(filterMemberList);
            }
        });
        // Listens for the same action fillData sends; it is unregistered in onDestroy so the
        // receiver does not outlive the activity.
        registerReceiver(receiver, new IntentFilter("cc.jalrozo.thething.action.ACTION_NEW_FRIEND"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void fillData() {
        // Only messages addressed to the logged-in user, ordered by CreateTime descending so the
        // newest request is shown first.
        QueryBuilder<FriendMessage> query = friendMessageDao.queryBuilder()
                .where(FriendMessageDao.Properties.ReceiverId.eq(TTApplication.getLoginUserId(mContext)))
                .orderDesc(FriendMessageDao.Properties.CreateTime);
        newFriendList = query.list();
        addUserInfoToAdapter(newFriendList);
        // Saves, in one transaction, the isRead flags that addUserInfoToAdapter has just set on
        // every loaded message.
        friendMessageDao.updateInTx(newFriendList);
        // Tells other listeners that the unread state changed; this activity's own receiver also
        // gets it but finds no unread messages and skips the reload.
        sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_FRIEND"));
    }

    /**
     * Replaces the adapter contents with one row per message: friend id becomes userId, content
     * becomes description, state becomes type, and a friendType equal to ADD_CLOUD_FRIEND sets the
     * cloud-user flag. It also sets isRead on each message, but only in memory; fillData is what
     * stores it, so filtering alone does not save anything.
     */
    private void addUserInfoToAdapter(List<FriendMessage> friendList){
        adapter.getData().clear();
        for (FriendMessage friendMessage : friendList) {
            friendMessage.setIsRead(true);
            UserInfoModel userInfoModel = new UserInfoModel(null);
            userInfoModel.setUserId(friendMessage.getFriendId());
            userInfoModel.setAvatar(friendMessage.getAvatar());
            userInfoModel.setDescription(friendMessage.getContent());
            userInfoModel.setNickname(friendMessage.getNickname());
            userInfoModel.setCloudUser(friendMessage.getFriendType() == Constants.PushMessageType.ADD_CLOUD_FRIEND);
            userInfoModel.setType(friendMessage.getState());

            adapter.getData().add(userInfoModel);
        }
        // Called once after the whole rebuild so the list redraws a single time.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact_friend:
                startActivity(new Intent(mContext, ContactFriendListActivity.class));
                break;
            // Shares a web page invitation whose title carries the logged-in user's nickname and
            // whose image is their avatar; the outcome is reported to onComplete, onError or
            // onCancel because this activity is the listener.
            case R.id.add_wechat_friend:
            {
                Wechat.ShareParams wechatShareParams = new Wechat.ShareParams();
                wechatShareParams.setText("答你所惑，求你所需\n" +
                        "寻宝达人永远挑战您最挑剔的目光\n" +
                        "快和我一起来加入吧");
                wechatShareParams.setTitle(TTApplication.getLoginUser(mContext).getNickname() + "邀请您成为好友");
                wechatShareParams.setImageUrl(TTApplication.getLoginUserAvatar(mContext));
                // The id is turned into a String before formatting because MessageFormat would
                // format a number with grouping separators, so an id of 12345 would become
                // "12,345" in the link.
                wechatShareParams.setUrl(MessageFormat.format("https://api.sample.example:81/app/share/addfriend/{0}",String.valueOf(TTApplication.getLoginUserId(mContext))));
                wechatShareParams.setShareType(Platform.SHARE_WEBPAGE); // 以网页类型分享


                Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
                wechat.setPlatformActionListener(this);
                // 执行图文分享
                wechat.share(wechatShareParams);
                break;
            }
            case R.id.add_qq_friend:
            {

                QQ.ShareParams qqShareParams = new QQ.ShareParams();
                qqShareParams.setText("答你所惑，求你所需\n" +
                        "寻宝达人永远挑战您最挑剔的目光\n" +
                        "快和我一起来加入吧");
                qqShareParams.setTitle(TTApplication.getLoginUser(mContext).getNickname() + "邀请您成为好友");
                qqShareParams.setImageUrl(TTApplication.getLoginUserAvatar(mContext));
                // QQ opens the title URL when someone taps the shared item; it carries the same
                // per-user invite link as the WeChat share.
                qqShareParams.setTitleUrl(MessageFormat.format("https://api.sample.example:81/app/share/addfriend/{0}",String.valueOf(TTApplication.getLoginUserId(mContext)))); // 网友点击分享内容时跳转到链接的地址

                Platform qq = ShareSDK.getPlatform( mContext, QQ.NAME);
                qq.setPlatformActionListener(this);
                // 执行图文分享
                qq.share(qqShareParams);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        ToastUtil.showMessage(mContext,"分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // A WechatClientNotExistException means WeChat is missing or too old, which gets its own
        // message; every other error shows a generic share failure.
        if (throwable instanceof WechatClientNotExistException) {
            ToastUtil.showMessage(mContext,"目前您的微信版本过低或未安装微信,需要安装微信才能使用");
        }else {
            ToastUtil.showMessage(mContext,"分享失败");
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        ToastUtil.showMessage(mContext,"已取消分享");

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fillData marks every message read before it sends ACTION_NEW_FRIEND itself, so only
            // a broadcast that finds unread messages (a new push) reloads, and it does not loop.
            if (intent.getAction().equals("cc.jalrozo.thething.action.ACTION_NEW_FRIEND")
                    && friendMessageDao.queryBuilder().where(FriendMessageDao.Properties.IsRead.eq(false),
                    FriendMessageDao.Properties.ReceiverId.eq(TTApplication.getLoginUserId(mContext))).count() > 0) {
                fillData();
            }
        }
    };
}
