/*
 * Drives the user home page under Robolectric against StubServer: each test seeds users,
 * friendships, posts and praises on the server, launches MainActivity, and triggers the navigation
 * that should start PersonalHomeActivity. The page is then launched from the recorded intent. tab
 * and waitForCount find the adapter behind a tab fragment and poll until it holds a given row
 * count. scrollToEnd performs the gesture that asks for the next page. The counts assume pages of
 * ten: a first load shows 10 rows, and a scroll to the end brings the other 2 of 12.
 */
package cc.jalrozo.thething.app.user.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.common.widget.ObservableScrollView;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.addressBook.activities.VerifyFriendActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.fragments.UserActivitiesFragment;
import cc.jalrozo.thething.app.user.me.fragments.UserFriendsFragment;
import cc.jalrozo.thething.app.user.me.fragments.UserWantFragment;
import cc.jalrozo.thething.stub.StubServer;
import cc.jalrozo.thething.thirdparts.pinterestLikeAdapterView.MultiColumnListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's home page with its three paged tabs, opened from a feed row, the Me tab or a shared link. */
public class PersonalHomeTest extends AppTestBase {

    /**
     * Every image put on the stub server gets these same bytes; no test here looks at the
     * pictures, only at row counts and texts.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    /** The adapter behind a tab of the page. */
    private static Adapter tab(PersonalHomeActivity home, Class<? extends Fragment> type) {
        // Returns the adapter of the first added fragment of the given type: the want tab keeps a
        // MultiColumnListView under R.id.list, the activities tab an AdapterView under post_list,
        // and any other type is looked up under grid_view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                View view = fragment.getView();
                if (type == UserWantFragment.class) {
                    return ((MultiColumnListView) view.findViewById(R.id.list)).getAdapter();
                }
                return ((AdapterView<?>) view.findViewById(type == UserActivitiesFragment.class ? R.id.post_list : R.id.grid_view)).getAdapter();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static void waitForCount(final PersonalHomeActivity home, final Class<? extends Fragment> type, final int count) throws Exception {
        waitUntil(count + " rows in " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null and empty checks short-circuit first because, before any tab fragment
                // is added, tab would throw its AssertionError instead of letting the poll answer
                // false.
                return home.getSupportFragmentManager().getFragments() != null && !home.getSupportFragmentManager().getFragments().isEmpty()
                        && tab(home, type).getCount() == count;
            }
        });
    }

    /** Scrolls the page to its end and lifts the finger, as a user asking for the next page. */
    private static void scrollToEnd(PersonalHomeActivity home) {
        // Idling first lets pending layout and loads finish, so the measured height below belongs
        // to the current content.
        shadowOf(Looper.getMainLooper()).idle();
        ObservableScrollView page = (ObservableScrollView) home.findViewById(R.id.stickyScrollView);
        page.scrollTo(0, page.getChildAt(0).getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at an arbitrary point; the page is expected to look at its
        // scroll position when the finger lifts, so no down or move events are needed.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Idles the main looper after the click so a tab switch and the load it starts run before the
     * caller's next wait.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedAvatarOpensFriendsHomeWithThreePagedTabs() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long friend = createUser("13800000002", "secret2", "老王");
        StubServer.befriend(me, friend);
        String cover = StubServer.putImage("post-cover_600x800.png", PNG);
        // an underscore before the size part too
        String underscored = StubServer.putImage("my_cover_600x800.png", PNG);
        // Twelve posts, the first with the underscored cover; each is praised by its own author,
        // and the want tab later expects the same 12 rows as the activities tab.
        for (int i = 0; i < 12; i++) {
            long post = StubServer.createPost(friend, 1, "", "", "求助 " + i, i == 0 ? underscored : cover);
            StubServer.praise(friend, post);
        }
        // Eleven more friends for the friend, whose last phone character runs from 'a' to 'k' so
        // all are distinct; with me that makes 12 friends, two pages on the friends tab.
        for (int i = 0; i < 11; i++) {
            StubServer.befriend(friend, createUser("1390000000" + (char) ('a' + i), "secret", "朋友" + i));
        }

        MainActivity main = launch(MainActivity.class);
        final ListView feed = ((PullToRefreshListView) main.findViewById(R.id.post_list)).getRefreshableView();
        // The feed loads asynchronously, so the test polls until a row with an avatar is laid out.
        waitUntil("the help feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getChildCount() > 1 && feed.findViewById(R.id.avatar) != null;
            }
        });
        // Only the friend has posts, so whichever avatar findViewById returns leads to the friend.
        feed.findViewById(R.id.avatar).performClick();
        Intent intent = waitForStarted(PersonalHomeActivity.class);
        // The page takes the user id as a long "data" extra; the -1 default makes a missing extra
        // fail the assert.
        assertEquals(friend, intent.getLongExtra("data", -1));

        // Robolectric only records the start, so the page is launched here from the recorded
        // intent.
        PersonalHomeActivity home = launch(PersonalHomeActivity.class, intent);
        waitForCount(home, UserActivitiesFragment.class, 10);
        assertEquals("老王", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.personal_setting).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_layout).getVisibility());
        // The first page holds 10 of the 12 posts; the scroll to the end loads the remaining 2.
        scrollToEnd(home);
        waitForCount(home, UserActivitiesFragment.class, 12);

        // Each tab loads from its own first page, 10 rows, when switched to, and its scroll to the
        // end adds the last 2; the friends tab below does the same.
        click(home, R.id.user_want);
        waitForCount(home, UserWantFragment.class, 10);
        scrollToEnd(home);
        waitForCount(home, UserWantFragment.class, 12);

        click(home, R.id.user_friend);
        waitForCount(home, UserFriendsFragment.class, 10);
        scrollToEnd(home);
        waitForCount(home, UserFriendsFragment.class, 12);
    }

    @Test
    public void meTabOpensOwnHomeWhosePostsPageWithoutWantsOrFriends() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        for (int i = 0; i < 12; i++) {
            StubServer.createPost(me, 1, "", "", "我的求助 " + i);
        }
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(4).performClick();
        // Child 4 of the tab bar is the Me tab; idling lets the switch run before user_info is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.user_info);
        Intent intent = waitForStarted(PersonalHomeActivity.class);
        assertEquals(me, intent.getLongExtra("data", -1));

        PersonalHomeActivity home = launch(PersonalHomeActivity.class, intent);
        waitForCount(home, UserActivitiesFragment.class, 10);
        // the empty want tab answers too; it is hidden and must leave the shown tab's paging alone
        waitForCount(home, UserWantFragment.class, 0);
        // Advances the main looper's clock by half a second so delayed work queued by both answers
        // runs before the scroll, which must still page the posts tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        scrollToEnd(home);
        waitForCount(home, UserActivitiesFragment.class, 12);
        assertEquals(View.VISIBLE, home.findViewById(R.id.personal_setting).getVisibility());
    }

    @Test
    public void sharedLinkOpensStrangersHomeWithAddFriendOnly() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long stranger = createUser("13800000003", "secret3", "路人");
        StubServer.createPost(stranger, 1, "", "", "陌生人的求助");
        // The stored link ends with the stranger's id as its last query value; MainActivity reads
        // it at launch and starts the stranger's page without any tap, which the wait right after
        // launch relies on.
        SharedUtil.putString(app, "user_shared_url", "http://api.app.example/share?t=1&i=" + stranger);

        launch(MainActivity.class);
        Intent intent = waitForStarted(PersonalHomeActivity.class);
        final PersonalHomeActivity home = launch(PersonalHomeActivity.class, intent);
        // The button shows only after the stranger's info has loaded, so its visibility is polled.
        waitUntil("the add-friend button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.add_friend_btn).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("路人", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        // A stranger's page hides action_layout and adds no tab fragments, so getFragments may be
        // null or empty.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.action_layout).getVisibility());
        assertTrue(home.getSupportFragmentManager().getFragments() == null || home.getSupportFragmentManager().getFragments().isEmpty());

        click(home, R.id.add_friend_btn);
        Intent verify = waitForStarted(VerifyFriendActivity.class);
        // The verify screen gets the whole UserInfoModel as a serializable "data" extra, not a
        // bare id.
        assertEquals(stranger, ((UserInfoModel) verify.getSerializableExtra("data")).getUserId());
        final VerifyFriendActivity verifyActivity = launch(VerifyFriendActivity.class, verify);
        // The navigation bar's right item sends the request; the screen finishing is the sign of
        // success polled for.
        verifyActivity.findViewById(R.id.navigation_bar).findViewById(R.id.right_item).performClick();
        waitUntil("the request to be sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return verifyActivity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(verifyActivity).getResultCode());

        // the stranger accepts on his phone; back on the page, the reload shows the tabs
        StubServer.befriend(me, stranger);
        // receiveResult hands the verify screen's result to the home page's onActivityResult, as
        // if the user had come back from it.
        shadowOf(home).receiveResult(verify, Activity.RESULT_OK, shadowOf(verifyActivity).getResultIntent());
        // The stranger has one post, so one row means the tabs were added and loaded.
        waitForCount(home, UserActivitiesFragment.class, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_layout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.add_friend_btn).getVisibility());
    }
}
