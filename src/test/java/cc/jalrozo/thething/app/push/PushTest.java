/*
 * Drives push delivery from start to finish: each test creates users through StubServer, triggers
 * a friend request, praise or reply, then polls with waitUntil until a tab badge or list header
 * shows the expected count. The @Before method logs in, sets up MainActivity and idles the main
 * looper so the push alias is bound before any push is sent. Whether the app counts as in front is
 * decided by frontTask, which replaces the task list the shadow ActivityManager reports.
 * toBackground stops an activity and puts the launcher in front, the state in which the tests
 * expect notifications, read back from the shadow NotificationManager.
 */
package cc.jalrozo.thething.app.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.dao.FriendMessageDao;
import cc.jalrozo.thething.app.db.dao.ReminderMessageDao;
import cc.jalrozo.thething.app.db.entities.FriendMessage;
import cc.jalrozo.thething.app.db.entities.ReminderMessage;
import cc.jalrozo.thething.app.startup.activities.LaunchActivity;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.me.activities.SettingsActivity;
import cc.jalrozo.thething.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user acts on the server replacement, which pushes to this user's alias; the app (logged
 * in, MainActivity up) stores the message, counts it and, when it is not in front, notifies.
 */
public class PushTest extends AppTestBase {

    /**
     * User id returned by loginAs; every StubServer push targets it and friendRows filters stored
     * rows by it.
     */
    private long me;
    /**
     * Controller of the MainActivity set up before each test; toBackground stops it and dot reads
     * its tab views.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void loginAndOpenMain() throws Exception {
        me = loginAs("13800000001", "secret1", "小明");
        // setup() runs create, start and resume, so the tab container and its fragments exist
        // before any lookup.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Reports MainActivity as the front task, so pushes before toBackground are handled as if
        // the app were visible; the first assertions in each test expect no notification in that
        // state.
        frontTask(app.getPackageName(), MainActivity.class.getName());
        // MainActivity starts the push client, whose client id makes the receiver bind the alias.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system reports as the task in front: the app's own, or the home screen. */
    private void frontTask(String packageName, String className) {
        // A single task whose top and base activity are the same component; setTasks swaps the
        // whole list, so each call alone decides what is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The user presses Home: the activity stops and the launcher is in front. */
    private void toBackground(ActivityController<?> activity) {
        // Pause then stop follows the order in which an activity leaves the screen; the front task
        // is switched afterwards so later pushes see the launcher.
        activity.pause().stop();
        frontTask("com.android.launcher3", "com.android.launcher3.Launcher");
    }

    /**
     * Everything currently posted to the shadow NotificationManager; cancelAll in the settings
     * test empties it.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Count badge of the tab at child index tab of the tab container; these tests read index 1 and
     * index 3.
     */
    private TextView dot(int tab) {
        return (TextView) ((ViewGroup) main.get().findViewById(R.id.tab_container)).getChildAt(tab)
                .findViewById(R.id.tab_item_indicator);
    }

    /**
     * Poll condition for waitUntil: true only once the badge is visible and its text equals count
     * exactly, so a badge still showing 1 does not satisfy a wait for 2.
     */
    private static Callable<Boolean> shows(final TextView indicator, final String count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return indicator.getVisibility() == View.VISIBLE && count.equals(indicator.getText().toString());
            }
        };
    }

    /**
     * Friend-request rows for the logged-in user only, newest CreateTime first, so index 0 is the
     * latest push.
     */
    private List<FriendMessage> friendRows() {
        return DaoFactory.getFriendMessageDao(app).queryBuilder()
                .where(FriendMessageDao.Properties.ReceiverId.eq(me))
                .orderDesc(FriendMessageDao.Properties.CreateTime).list();
    }

    @Test
    public void friendRequestIsCountedAndNotifiedWhenTheAppIsNotInFront() throws Exception {
        // Both requesters exist on the server before any push, since requestFriend takes their
        // ids.
        long zhang = createUser("13800000002", "pw1234", "张三");
        long li = createUser("13800000003", "pw1234", "李四");

        // With the app in front, the request must be stored and counted on tab 1 but not notified.
        StubServer.requestFriend(zhang, me, "我是张三");
        waitUntil("the address-book tab's count", shows(dot(1), "1"));
        // Loaded by the requester's id as primary key, so each sender has at most one stored
        // request row.
        FriendMessage row = DaoFactory.getFriendMessageDao(app).load(zhang);
        assertEquals("张三", row.getNickname());
        assertEquals("我是张三", row.getContent());
        // A freshly pushed request is stored with state 1 and as unread.
        assertEquals(1, row.getState());
        assertFalse(row.getIsRead());
        assertTrue("the app is in front: no notification", notifications().isEmpty());

        // The address-book tab: its header counts the new friends.
        ((ViewGroup) main.get().findViewById(R.id.tab_container)).getChildAt(1).performClick();
        // Idling runs the fragment transaction the tab click committed, so the AddressBook
        // fragment and its view exist below.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView book = (ExpandableListView) main.get().getSupportFragmentManager()
                .findFragmentByTag("AddressBook").getView().findViewById(R.id.list_view);
        // Position 0 of the HeaderViewListAdapter is the header, and getView returns that header
        // view itself, so this indicator is the live one later pushes update.
        View header = ((HeaderViewListAdapter) book.getAdapter()).getView(0, null, book);
        TextView newFriends = (TextView) header.findViewById(R.id.new_friend_indicator);
        assertTrue(shows(newFriends, "1").call());

        // From here the launcher is in front, so the next push must both update counts and post a
        // notification.
        toBackground(main);
        StubServer.requestFriend(li, me, "我是李四");
        // The header keeps counting every unread request, so it goes from 1 to 2 while the
        // address-book tab is open.
        waitUntil("the header's count", shows(newFriends, "2"));
        assertEquals(2, friendRows().size());
        // Newest first: the second requester's row sorts ahead of the first.
        assertEquals("李四", friendRows().get(0).getNickname());
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals("新好友通知,快去看看吧", shadowOf(n).getContentText().toString());
        // With default settings sound, vibration and lights are all requested; the settings test
        // shows sound and vibrate dropping out.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        // Tapping the notification starts LaunchActivity, so it goes through the launch flow
        // rather than straight to MainActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void praiseAndReplyAreCountedOnTheMessageTabAndNotifiedInTheBackground() throws Exception {
        long hong = createUser("13800000002", "pw1234", "小红");
        // The post belongs to the logged-in user, so praise and replies on it become reminders
        // addressed to that user.
        long post = StubServer.createPost(me, 1, "", "", "求助帖子");

        StubServer.praise(hong, post);
        waitUntil("the message tab's count", shows(dot(3), "1"));
        // unique() also fails if the praise produced more than one reminder row for this receiver.
        ReminderMessage praise = DaoFactory.getReminderMessageDao(app).queryBuilder()
                .where(ReminderMessageDao.Properties.ReceiverId.eq(me)).unique();
        assertEquals(2, praise.getMessageType());
        assertEquals(post, praise.getPostId());
        assertEquals(hong, praise.getUserId());
        assertEquals("小红", praise.getNickname());
        assertEquals("求助帖子", praise.getPostContent());
        // Post nickname is the owner's, the nickname passed to loginAs.
        assertEquals("小明", praise.getPostNickname());
        assertTrue("the app is in front: no notification", notifications().isEmpty());

        toBackground(main);
        StubServer.comment(hong, post, "我也想知道");
        waitUntil("the second message", shows(dot(3), "2"));
        // Selected by message type because the praise row is still there; unique() fails if the
        // reply left more than one row of type 4.
        ReminderMessage reply = DaoFactory.getReminderMessageDao(app).queryBuilder()
                .where(ReminderMessageDao.Properties.MessageType.eq(4)).unique();
        assertEquals("我也想知道", reply.getContent());
        assertEquals(1, reply.getCommentType());
        assertEquals(me, reply.getReceiverId());
        // The reply is followed by a "related to me" push, whose notification takes the same slot.
        assertEquals(1, notifications().size());
        // The text left showing is the generic new-message text, not one specific to replies.
        assertEquals("您有一条新消息", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void settingsSwitchOffSoundVibrationAndNotifications() throws Exception {
        long zhang = createUser("13800000002", "pw1234", "张三");
        long li = createUser("13800000003", "pw1234", "李四");
        ((ViewGroup) main.get().findViewById(R.id.tab_container)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().getSupportFragmentManager().findFragmentByTag("Me").getView().findViewById(R.id.setting).performClick();
        // waitForStarted only returns the started intent; Robolectric does not run it, so the
        // settings activity is built by hand below.
        Intent intent = waitForStarted(SettingsActivity.class);
        // Main is stopped by hand as it would be when settings covers it; toBackground later stops
        // only the settings controller.
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Each click toggles a checkbox; after both, only the lights default remains, as asserted
        // below.
        settings.get().findViewById(R.id.enable_sound).performClick();
        settings.get().findViewById(R.id.enable_vibrate).performClick();

        toBackground(settings);
        StubServer.requestFriend(zhang, me, "我是张三");
        waitUntil("the notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications().size() == 1;
            }
        });
        // Lights alone: sound and vibrate are off while notifications themselves are still on.
        assertEquals(Notification.DEFAULT_LIGHTS, notifications().get(0).defaults);

        // Notifications off: the request is still stored and counted, but nothing is shown.
        CheckBox notify = (CheckBox) settings.get().findViewById(R.id.enable_message_notify);
        // A click toggles the checkbox, so the assertion confirms it was on before.
        notify.performClick();
        assertFalse(notify.isChecked());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        StubServer.requestFriend(li, me, "我是李四");
        // Waits on the stored row rather than on a notification, since none should appear.
        waitUntil("the second request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friendRows().size() == 2;
            }
        });
        // Both requests are still unread, so the badge reaches 2 even with notifications off.
        waitUntil("the count", shows(dot(1), "2"));
        assertTrue(notifications().isEmpty());
    }
}
