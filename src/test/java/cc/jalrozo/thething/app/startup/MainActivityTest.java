/*
 * Covers MainActivity after a login: the first-run wizard, the five tabs and what each shows, the
 * unread badges counted from the local database and refreshed by broadcasts, and a stored shared
 * link plus the double back press that exits. Tabs are clicked through open, which idles the main
 * looper so the committed fragment transaction has run before shown inspects the fragment manager.
 * Badges are the indicator TextView inside each tab, and asynchronous updates are awaited with
 * waitUntil.
 */
package cc.jalrozo.thething.app.startup;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.db.DaoFactory;
import cc.jalrozo.thething.app.db.entities.FriendMessage;
import cc.jalrozo.thething.app.db.entities.ReminderMessage;
import cc.jalrozo.thething.app.post.activities.PostTypeActivity;
import cc.jalrozo.thething.app.post.fragments.HomeFragment;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.addressBook.fragments.AddressBookListFragment;
import cc.jalrozo.thething.app.user.discovery.fragment.DiscoveryFragment;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.fragments.MeFragment;
import cc.jalrozo.thething.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * User id from loginAs; only rows inserted with it as receiver count toward the badges.
     */
    private long me;

    @Before
    public void login() throws Exception {
        me = loginAs("13800000001", "secret1", "小明");
    }

    /**
     * Child i of the tab container, 0-based, five in all.
     */
    private static View tab(MainActivity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(i);
    }

    /** Clicks a tab and lets the fragment transaction it commits run. */
    private static void open(MainActivity main, int i) {
        tab(main, i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView dot(MainActivity main, int i) {
        return (TextView) tab(main, i).findViewById(R.id.tab_item_indicator);
    }

    /**
     * First fragment that is added and not hidden, taken as the one on screen; null entries are
     * skipped, and null is returned when none qualifies.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void fiveTabsAndTheFirstRunWizard() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Visible on the first start; each image click advances the wizard and the third closes
        // it.
        View wizard = main.findViewById(R.id.wizard_layout);
        assertEquals(View.VISIBLE, wizard.getVisibility());
        main.findViewById(R.id.image1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.image2).getVisibility());
        main.findViewById(R.id.image2).performClick();
        main.findViewById(R.id.image3).performClick();
        assertEquals(View.GONE, wizard.getVisibility());

        assertEquals(5, ((ViewGroup) main.findViewById(R.id.tab_container)).getChildCount());
        assertTrue(shown(main) instanceof HomeFragment);
        open(main, 1);
        assertTrue(shown(main) instanceof AddressBookListFragment);
        // Tab 2 starts PostTypeActivity instead of switching fragments, so the address-book
        // fragment stays shown.
        open(main, 2);
        assertEquals(PostTypeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof AddressBookListFragment);
        open(main, 3);
        assertTrue(shown(main) instanceof DiscoveryFragment);
        open(main, 4);
        assertTrue(shown(main) instanceof MeFragment);
        // On the Me tab the title is the first child of the navigation bar's middle item.
        assertEquals("我", ((TextView) ((ViewGroup) main.getNavigationBar().findViewById(R.id.middle_item))
                .getChildAt(0)).getText().toString());

        // The wizard shows on the first start only.
        MainActivity again = launch(MainActivity.class);
        // The first start was recorded, so a second launch keeps the wizard hidden.
        assertEquals(View.GONE, again.findViewById(R.id.wizard_layout).getVisibility());
    }

    /**
     * Builds a friend-request row from a sender id and read flag; the nickname is derived from the
     * id, so sender 101 gets a nickname ending in 101.
     */
    private FriendMessage friendRequest(long from, long receiver, boolean read) {
        FriendMessage m = new FriendMessage();
        m.setFriendId(from);
        m.setFriendType(1);
        m.setNickname("朋友" + from);
        m.setState(1);
        m.setCreateTime(new Date());
        m.setIsRead(read);
        m.setReceiverId(receiver);
        return m;
    }

    @Test
    public void redDotsCountWhatIsUnreadForMe() throws Exception {
        // Two unread for the user, one read, one unread for another receiver: only the first two
        // count, so tab 1 reads 2.
        DaoFactory.getFriendMessageDao(app).insertOrReplace(friendRequest(101, me, false));
        DaoFactory.getFriendMessageDao(app).insertOrReplace(friendRequest(102, me, false));
        DaoFactory.getFriendMessageDao(app).insertOrReplace(friendRequest(103, me, true));
        DaoFactory.getFriendMessageDao(app).insertOrReplace(friendRequest(104, me + 1, false));
        // One unread reminder for the user gives tab 3 a count of 1.
        ReminderMessage praised = new ReminderMessage();
        praised.setMessageType(2);
        praised.setCreateTime(new Date());
        praised.setIsRead(false);
        praised.setReceiverId(me);
        DaoFactory.getReminderMessageDao(app).insertOrReplace(praised);

        final MainActivity main = launch(MainActivity.class);
        assertEquals(View.VISIBLE, dot(main, 1).getVisibility());
        assertEquals("2", dot(main, 1).getText().toString());
        assertEquals("1", dot(main, 3).getText().toString());

        // A new request arrives: the address-book tab counts it; on that tab the dot goes.
        DaoFactory.getFriendMessageDao(app).insertOrReplace(friendRequest(105, me, false));
        // The row is inserted before the broadcast, so the recount it triggers sees 3 unread
        // requests.
        app.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_FRIEND"));
        waitUntil("the new count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(dot(main, 1).getText().toString());
            }
        });
        open(main, 1);
        // With tab 1 open, the same broadcast hides its badge instead of raising it.
        app.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_FRIEND"));
        waitUntil("the dot on the current tab to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dot(main, 1).getVisibility() == View.GONE;
            }
        });

        // Someone likes my post: the Home tab counts the new message related to me.
        long post = StubServer.createPost(me, 1, "", "", "求助帖子");
        // The praise happens on the server; the broadcast below makes MainActivity update the Home
        // tab badge even while the Me tab is open.
        StubServer.praise(createUser("13800000002", "secret2", "小红"), post);
        open(main, 4);
        app.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_MESSAGE_RELATED_WITH_ME"));
        waitUntil("the Home tab's dot", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dot(main, 0).getVisibility() == View.VISIBLE
                        && "1".equals(dot(main, 0).getText().toString());
            }
        });
    }

    @Test
    public void sharedLinkOpensPersonalHomeAndBackTwiceLeaves() throws Exception {
        long other = createUser("13800000003", "secret3", "小华");
        // A link whose i parameter is the other user's id; MainActivity opens that user's personal
        // home and clears the stored link.
        SharedUtil.putString(app, "user_shared_url", "thething://open?t=1&i=" + other);
        MainActivity main = launch(MainActivity.class);
        Intent home = waitForStarted(PersonalHomeActivity.class);
        // The id arrives as the long extra named data; -1 only if it is missing.
        assertEquals(other, home.getLongExtra("data", -1));
        assertEquals("", SharedUtil.getString(app, "user_shared_url"));

        // The first back press only warns with a toast; a second one finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharedLinkWithoutANumericIdOpensMainAndIsForgotten() throws Exception {
        // Without an id the link is dropped: the stored value is cleared, nothing is started and
        // main stays open.
        SharedUtil.putString(app, "user_shared_url", "thething://open?t=1");
        MainActivity main = launch(MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals("", SharedUtil.getString(app, "user_shared_url"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
