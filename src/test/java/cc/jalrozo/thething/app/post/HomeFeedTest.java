/*
 * Tests for the Home tab of MainActivity. Each test seeds users and posts on StubServer, opens
 * MainActivity, reaches the help and all feeds through HomeFragment's child fragments, and drives
 * them with selections, clicks, synthetic touch drags and broadcasts. Rows are always counted on
 * the adapter wrapped inside the list's header adapter, so header views never count as rows. Every
 * check on network results waits through waitUntil, and actAs plays the friend's own client by
 * calling the server directly.
 */
package cc.jalrozo.thething.app.post;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.message.activities.MsgRelatedToMeActivity;
import cc.jalrozo.thething.app.message.model.MessageModel;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.activities.PreviewActivity;
import cc.jalrozo.thething.app.post.fragments.HomeFragment;
import cc.jalrozo.thething.app.post.fragments.PostWithAllFragment;
import cc.jalrozo.thething.app.post.fragments.PostWithHelpFragment;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.stub.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home tab: the help and all feeds with their pages, refreshes and
 * reloads, a row's actions, the image preview, and the messages related to me.
 */
public class HomeFeedTest extends AppTestBase {

    /**
     * Replaced each time openHome launches MainActivity again. Helpers read the newest one.
     */
    private MainActivity main;

    /**
     * User ids from meAndAFriend, set before any test uses them.
     */
    private long me;
    private long friend;

    /** I am logged in; a friend of mine posts. */
    private void meAndAFriend() throws Exception {
        me = loginAs("13800000001", "secret1", "我");
        friend = createUser("13800000002", "secret2", "老王");
        StubServer.befriend(me, friend);
    }

    private void openHome() {
        main = launch(MainActivity.class);
    }

    private Fragment child(Class<? extends Fragment> type) {
        // The child fragments are looked up on every call, so after a new openHome they come from
        // the new activity.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Thrown as an AssertionError so a missing feed fails the test rather than erroring out.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private PullToRefreshListView feed(Class<? extends Fragment> type) {
        return (PullToRefreshListView) child(type).getView().findViewById(R.id.post_list);
    }

    private static int rows(PullToRefreshListView feed) {
        // The list wraps its own adapter in a HeaderViewListAdapter because it has header views.
        // The cast needs that, and the count excludes the headers.
        return ((HeaderViewListAdapter) feed.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private static PostModel post(PullToRefreshListView feed, int index) {
        return (PostModel) ((HeaderViewListAdapter) feed.getRefreshableView().getAdapter()).getWrappedAdapter().getItem(index);
    }

    /** Waits for the feed to hold count rows, the first with that text. */
    private static void waitForRows(final PullToRefreshListView feed, final int count, final String first) throws Exception {
        waitUntil(count + " rows from \"" + first + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits for refreshing to end, so a feed that is still refreshing with old
                // rows does not pass early.
                return rows(feed) == count && first.equals(post(feed, 0).getContent()) && !feed.isRefreshing();
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the feed until its last row is on screen, as a user flinging to the end. */
    private static void scrollToEnd(PullToRefreshListView feed) {
        ListView list = feed.getRefreshableView();
        // Converts the row index to a list position past the headers. With 1 header and 10 rows it
        // selects position 10, the last row.
        list.setSelection(list.getHeaderViewsCount() + rows(feed) - 1);
        idle();
    }

    /** The row of the feed on screen, scrolled into view. */
    private static View row(PullToRefreshListView feed, int index) {
        ListView list = feed.getRefreshableView();
        int position = list.getHeaderViewsCount() + index;
        list.setSelection(position);
        idle();
        // Children are indexed from the first visible position. Position 4 with first visible 2 is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger flinging the list to its top, dragging it further down by distance px and letting go. */
    private static void pullDown(final PullToRefreshListView view, int distance) throws Exception {
        // The drag only starts once the list shows its first position, waited for below.
        view.getRefreshableView().smoothScrollToPosition(0);
        waitUntil("the top of the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getRefreshableView().getFirstVisiblePosition() == 0;
            }
        });
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth further down. With a distance of 400 the fifth move
        // is at y 220 and the tenth at 420.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x, y + distance * step / 10f, 0));
        }
        // Released 200 ms after the press at the full distance, then the looper is idled so the
        // release is handled.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + distance, 0));
        idle();
    }

    private void doubleTap(int titleLabelId) {
        View label = main.getNavigationBar().findViewById(titleLabelId);
        // Two clicks in a row with nothing run between them; the idle afterwards runs what they
        // posted.
        label.performClick();
        label.performClick();
        idle();
    }

    private static void waitForToast(final String text) throws Exception {
        waitUntil("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches only the newest toast, so an older toast with the same text still
                // counts.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** What another user does in their own app: a call to the server with their login. */
    private static void actAs(long userId, String method, String path, String body) throws Exception {
        // Sends as the given user with StubServer's token for that user, not through the app's own
        // request stack.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.service.example:81/thething/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("token", StubServer.token(userId));
        connection.setRequestProperty("ukey", String.valueOf(userId));
        // A body is written as UTF-8 only when one is given, which makes the connection send
        // output.
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // Anything other than 200 fails the test, so the friend's action surely landed before the
        // app is checked.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private static String putPicture(String key, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank image of the given size. Distinct sizes let the preview check identify a picture
        // by its width.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return StubServer.putImage(key, png.toByteArray());
    }

    @Test
    public void feedsLoadPageByPageRefreshAndReload() throws Exception {
        meAndAFriend();
        // Twelve posts from the friend in one type, plus one of a second type from me, so the two
        // feeds differ by exactly one post.
        for (int i = 1; i <= 12; i++) {
            StubServer.createPost(friend, 1, "", "", "求助" + i);
        }
        StubServer.createPost(me, 2, "苹果", "X", "晒我的手机");
        openHome();

        // The help feed holds help posts only, newest first, ten a page; its end brings the next.
        PullToRefreshListView help = feed(PostWithHelpFragment.class);
        // The first page holds ten rows, newest first, so the last post created comes first.
        waitForRows(help, 10, "求助12");
        scrollToEnd(help);
        // Reaching the end loads the remaining two, giving 12 rows with the first one unchanged.
        waitForRows(help, 12, "求助12");
        assertEquals("求助1", post(help, 11).getContent());
        // The whole feed has the show post too.
        PullToRefreshListView all = feed(PostWithAllFragment.class);
        waitForRows(all, 10, "晒我的手机");
        scrollToEnd(all);
        // The all feed has 13 rows: the twelve help posts and mine.
        waitForRows(all, 13, "晒我的手机");

        // A double tap on the title scrolls the list back to the top, a second one refreshes it.
        StubServer.createPost(friend, 1, "", "", "求助13");
        doubleTap(R.id.help_label);
        waitUntil("the top of the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed(PostWithHelpFragment.class).getRefreshableView().getFirstVisiblePosition() == 0;
            }
        });
        // After the first double tap the list is back at the top, but nothing reloaded, so it
        // still has 12 rows.
        assertEquals(12, rows(help));
        doubleTap(R.id.help_label);
        // The second double tap reloads only the first page: 10 rows headed by the post just
        // added.
        waitForRows(help, 10, "求助13");

        // Pulling the whole feed down reloads its first page.
        main.getNavigationBar().findViewById(R.id.all_label).performClick();
        idle();
        // A third post type, expected in the all feed only.
        StubServer.createPost(friend, 3, "某牌", "Y", "吐槽一下");
        pullDown(all, 400);
        waitForRows(all, 10, "吐槽一下");

        // A new post published from this phone reloads its feed.
        StubServer.createPost(me, 1, "", "", "求助14");
        // Only the broadcast tells the feed to reload; the post on the server alone would not show
        // until a reload.
        app.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_HELP"));
        waitForRows(help, 10, "求助14");
        StubServer.createPost(me, 2, "华为", "Z", "又晒一个");
        app.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_ALL"));
        waitForRows(all, 10, "又晒一个");

        // Without the server a refresh toasts and ends, keeping the rows.
        StubServer.stop();
        pullDown(all, 400);
        waitForToast("获取数据失败!");
        assertFalse(all.isRefreshing());
        assertEquals(10, rows(all));
    }

    /** Flings the feed to its end until it holds count rows, then until an empty page ends its paging. */
    private static void scrollToTheLastPage(final PullToRefreshListView feed, final int count) throws Exception {
        waitUntil(count + " rows and the empty page after them", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls on every poll, because each page loads only when the end is reached
                // again.
                scrollToEnd(feed);
                // The test takes a null last-item listener as the feed having stopped paging after
                // an empty page.
                return rows(feed) == count && ReflectionHelpers.getField(feed, "mOnLastItemVisibleListener") == null;
            }
        });
    }

    @Test
    public void aRefreshAfterTheLastPageLetsTheEndLoadPagesAgain() throws Exception {
        meAndAFriend();
        for (int i = 1; i <= 12; i++) {
            StubServer.createPost(friend, 1, "", "", "求助" + i);
        }
        openHome();
        PullToRefreshListView help = feed(PostWithHelpFragment.class);
        PullToRefreshListView all = feed(PostWithAllFragment.class);
        waitForRows(help, 10, "求助12");
        waitForRows(all, 10, "求助12");
        scrollToTheLastPage(help, 12);
        scrollToTheLastPage(all, 12);

        // New posts, a reload of each feed (a broadcast, a pull), and their ends bring all the pages.
        for (int i = 13; i <= 23; i++) {
            StubServer.createPost(friend, 1, "", "", "求助" + i);
        }
        app.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_NEW_POST_WITH_HELP"));
        waitForRows(help, 10, "求助23");
        // Passing 23 shows that paging started again after the reload, even though the feed had
        // stopped before.
        scrollToTheLastPage(help, 23);
        // The all tab is brought to the front before the pull so the drag reaches its list.
        main.getNavigationBar().findViewById(R.id.all_label).performClick();
        idle();
        pullDown(all, 400);
        waitForRows(all, 10, "求助23");
        scrollToTheLastPage(all, 23);
    }

    @Test
    public void aLikeRepliedToAfterTheRowWasReusedLeavesTheRowOnItsNewPost() throws Exception {
        meAndAFriend();
        StubServer.createPost(friend, 2, "苹果", "X", "第一帖");
        StubServer.createPost(friend, 2, "华为", "Y", "第二帖");
        openHome();
        PullToRefreshListView all = feed(PostWithAllFragment.class);
        waitForRows(all, 2, "第二帖");
        // The inner adapter is used directly so rows can be bound outside the list's own layout.
        final ListAdapter adapter = ((HeaderViewListAdapter) all.getRefreshableView().getAdapter()).getWrappedAdapter();

        // I like the newest post; before the reply the list scrolls and its view shows the other post.
        View row = adapter.getView(0, null, all.getRefreshableView());
        row.findViewById(R.id.action_button).performClick();
        row.findViewById(R.id.action_like_button).performClick();
        // Rebinds the same view to position 1 before the like's reply arrives, as a scrolled list
        // would reuse it.
        adapter.getView(1, row, all.getRefreshableView());
        waitUntil("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The like is applied to the post at index 0 itself once the reply comes.
                return ((PostModel) adapter.getItem(0)).isPraised();
            }
        });
        idle();
        // After the reply the reused view must still show the post at index 1, the older one.
        assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().contains("第一帖"));
    }

    @Test
    public void rowLikesFavouritesCommentsAndOpensPicturesAndTheAuthor() throws Exception {
        meAndAFriend();
        // Four pictures with different sizes; the third one is 43 pixels wide.
        List<String> pictures = Arrays.asList(putPicture("p1.png", 37, 23), putPicture("p2.png", 41, 29),
                putPicture("p3.png", 43, 31), putPicture("p4.png", 47, 19));
        StubServer.createPost(friend, 1, "", "", "求助帖");
        long showId = StubServer.createPost(friend, 2, "苹果", "X", "晒四张图",
                pictures.toArray(new String[0]));
        openHome();
        main.getNavigationBar().findViewById(R.id.all_label).performClick();
        final PullToRefreshListView all = feed(PostWithAllFragment.class);
        waitForRows(all, 2, "晒四张图");

        // A help post has neither like nor favourite.
        View helpRow = row(all, 1);
        helpRow.findViewById(R.id.action_button).performClick();
        assertEquals(View.GONE, helpRow.findViewById(R.id.action_like_button).getVisibility());
        assertEquals(View.GONE, helpRow.findViewById(R.id.add_fav_button).getVisibility());

        // Like: the row shows my heart and my avatar among the praises.
        View showRow = row(all, 0);
        showRow.findViewById(R.id.action_button).performClick();
        // The like label is checked after the actions open and before the like is sent.
        assertEquals("想要", ((TextView) showRow.findViewById(R.id.action_like_button)).getText().toString());
        showRow.findViewById(R.id.action_like_button).performClick();
        waitUntil("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post(all, 0).isPraised();
            }
        });
        // The row is fetched again because the like rebinds it; one child means only my avatar.
        assertEquals(1, ((ViewGroup) row(all, 0).findViewById(R.id.praised_avatar_container)).getChildCount());

        // Favourite, then take it back.
        showRow = row(all, 0);
        showRow.findViewById(R.id.action_button).performClick();
        showRow.findViewById(R.id.add_fav_button).performClick();
        waitForToast("已收藏");
        showRow.findViewById(R.id.action_button).performClick();
        assertEquals("取消", ((TextView) showRow.findViewById(R.id.add_fav_button)).getText().toString());

        // The server keeps both: a refresh brings them back.
        final PostModel before = post(all, 0);
        pullDown(all, 400);
        waitUntil("the refreshed row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !all.isRefreshing() && rows(all) == 2 && post(all, 0) != before;
            }
        });
        // Both flags come back from the server after the reload, not from local state.
        assertTrue(post(all, 0).isPraised());
        assertTrue(post(all, 0).isFavorited());
        showRow = row(all, 0);
        showRow.findViewById(R.id.action_button).performClick();
        showRow.findViewById(R.id.add_fav_button).performClick();
        waitForToast("已取消收藏");
        assertFalse(post(all, 0).isFavorited());

        // Comment opens the detail with the keyboard.
        showRow.findViewById(R.id.action_button).performClick();
        showRow.findViewById(R.id.add_comment_button).performClick();
        Intent detail = waitForStarted(PostDetailActivity.class);
        // The detail receives the post under "data", with the keyboard flag set because the
        // comment button opened it.
        assertEquals(showId, ((PostModel) detail.getSerializableExtra("data")).getPostId());
        assertTrue(detail.getBooleanExtra("showKeyboard", false));

        // The row itself opens the detail.
        showRow.findViewById(R.id.item_layout).performClick();
        assertEquals(showId, ((PostModel) waitForStarted(PostDetailActivity.class).getSerializableExtra("data")).getPostId());

        // The author's avatar opens their home.
        showRow.findViewById(R.id.avatar).performClick();
        assertEquals(friend, waitForStarted(PersonalHomeActivity.class).getLongExtra("data", -1));

        // Once my friend has deleted the post, a like is refused with the server's reason.
        actAs(friend, "DELETE", "post/" + showId, null);
        showRow.findViewById(R.id.action_button).performClick();
        showRow.findViewById(R.id.action_like_button).performClick();
        waitForToast("帖子已被删除");
        // The refused like leaves the earlier like in place.
        assertTrue(post(all, 0).isPraised());

        // Three thumbnails of four pictures, the third one counting them all; it opens the preview there.
        ViewGroup thumbnails = (ViewGroup) showRow.findViewById(R.id.image_container);
        // Three thumbnails for four pictures. The third holds the image at child 0 and a count
        // label at child 1.
        assertEquals(3, thumbnails.getChildCount());
        ViewGroup third = (ViewGroup) thumbnails.getChildAt(2);
        assertEquals("共4张", ((TextView) third.getChildAt(1)).getText().toString());
        third.getChildAt(0).performClick();
        Intent preview = waitForStarted(PreviewActivity.class);
        assertEquals(pictures, preview.getSerializableExtra("data"));
        // The preview gets every picture URL in order and starts at index 2, the clicked
        // thumbnail.
        assertEquals(2, preview.getIntExtra("index", -1));

        // The preview is launched from the captured intent, since started activities are not built
        // automatically here.
        PreviewActivity previewActivity = launch(PreviewActivity.class, preview);
        final ViewPager pager = (ViewPager) previewActivity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(4, ((ViewGroup) previewActivity.findViewById(R.id.dot_container)).getChildCount());
        waitUntil("the third picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ImageView page = (ImageView) pager.getChildAt(i);
                    if (page.getDrawable() instanceof BitmapDrawable
                            && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 43) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void messagesRelatedToMeShowInTheFeedsUntilRead() throws Exception {
        meAndAFriend();
        long mine = StubServer.createPost(me, 2, "苹果", "X", "我的手机");
        StubServer.createPost(friend, 2, "华为", "Z", "他的手机");
        openHome();
        waitForRows(feed(PostWithAllFragment.class), 2, "他的手机");

        // My friend likes and comments on my post.
        actAs(friend, "POST", "post/praise/" + mine, null);
        // The comment body is JSON with type, post id and text, sent as the friend.
        actAs(friend, "POST", "post/comment", "{\"type\":\"1\",\"pid\":\"" + mine + "\",\"content\":\"真好看\"}");

        // The next time I open the app, both feeds have the header.
        openHome();
        final PullToRefreshListView help = feed(PostWithHelpFragment.class);
        waitUntil("the header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two headers here against one after reading, the extra one being the messages
                // header.
                return help.getRefreshableView().getHeaderViewsCount() == 2;
            }
        });
        // Pushes of the same messages (if this phone gets them) bring more replies: let them land.
        final long settled = System.currentTimeMillis() + 1000;
        waitUntil("the replies to land", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        TextView label = (TextView) help.getRefreshableView().findViewById(R.id.message_label);
        // The label counts both messages, the like and the comment.
        assertEquals("2条与我相关的新消息", label.getText().toString());
        PullToRefreshListView all = feed(PostWithAllFragment.class);
        assertEquals(2, all.getRefreshableView().getHeaderViewsCount());

        // It opens the list of them, newest first; reading them takes the headers away.
        label.performClick();
        // The started intent is launched to get the activity itself.
        MsgRelatedToMeActivity messages = launch(MsgRelatedToMeActivity.class, waitForStarted(MsgRelatedToMeActivity.class));
        ListView list = (ListView) messages.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Runs the pending layout so the list has child rows to inspect.
        idle();
        // Newest first: the comment came after the like, so it is row 0 and the like is row 1.
        assertEquals("真好看", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.praised_image_view).getVisibility());
        // Opening the list marks them read and removes the message header from both feeds.
        assertEquals(1, help.getRefreshableView().getHeaderViewsCount());
        assertEquals(1, all.getRefreshableView().getHeaderViewsCount());
        // A message opens my post; its avatar, my friend's home.
        list.getChildAt(0).findViewById(R.id.layout).performClick();
        assertEquals(mine, ((PostModel) waitForStarted(PostDetailActivity.class).getSerializableExtra("data")).getPostId());
        list.getChildAt(1).findViewById(R.id.avatar).performClick();
        assertEquals(friend, waitForStarted(PersonalHomeActivity.class).getLongExtra("data", -1));

        // Opening the app again asks only for newer ones: there are none.
        SharedUtil.putString(app, "message_list", "");
        openHome();
        waitUntil("the messages reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedUtil.getString(app, "message_list").length() > 0;
            }
        });
        // The new reply's array is empty, so no header comes back.
        assertEquals(0, new JSONObject(SharedUtil.getString(app, "message_list")).getJSONArray("array").length());
        assertEquals(1, feed(PostWithHelpFragment.class).getRefreshableView().getHeaderViewsCount());
    }

    @Test
    public void relatedMessagesWithEqualTimesOpenNewestFirst() throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < 32; i++) {
            // Thirty-two messages whose times cycle through 1000, 2000 and 3000, so many share a
            // time.
            array.put(new JSONObject().put("id", i + 1).put("type", 2).put("createTime", 1000 * (1 + i % 3)));
        }
        SharedUtil.putString(app, "message_list", new JSONObject().put("code", 200).put("array", array).toString());
        MsgRelatedToMeActivity messages = launch(MsgRelatedToMeActivity.class);
        ListAdapter adapter = ((ListView) messages.findViewById(R.id.list_view)).getAdapter();
        assertEquals(32, adapter.getCount());
        // Each item's time is no later than the one before it, so equal times do not break the
        // newest-first order.
        for (int i = 1; i < 32; i++) {
            assertTrue(((MessageModel) adapter.getItem(i - 1)).getCreateTime() >= ((MessageModel) adapter.getItem(i)).getCreateTime());
        }
        // The stored last time is the largest one, 3000, which later requests for newer messages
        // build on.
        assertEquals(3000, SharedUtil.getLong(app, "last_create_time"));
    }
}
