/*
 * Runs the post detail screen end to end against StubServer. Each test first seeds users,
 * friendships, posts and comments on the stub. Then openFromFeed launches Main, finds the chosen
 * feed fragment under Home, waits for its rows and taps one, so the detail starts from the same
 * intent a user's tap would send. The helpers read the detail's views and comment list, and they
 * poll with waitUntil because data arrives asynchronously. backToFeed and resultToFeed hand the
 * finished detail's result to Main and return the feed's first row, so each test checks what the
 * feed learned.
 */
package cc.jalrozo.thething.app.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.post.activities.ActionActivity;
import cc.jalrozo.thething.app.post.activities.FavDetailActivity;
import cc.jalrozo.thething.app.post.activities.FixedPostActivity;
import cc.jalrozo.thething.app.post.activities.OpenCallCloudFriendActivity;
import cc.jalrozo.thething.app.post.activities.PostDetailActivity;
import cc.jalrozo.thething.app.post.fragments.HomeFragment;
import cc.jalrozo.thething.app.post.fragments.PostWithAllFragment;
import cc.jalrozo.thething.app.post.fragments.PostWithHelpFragment;
import cc.jalrozo.thething.app.post.model.CommentModel;
import cc.jalrozo.thething.app.post.model.FavoriteModel;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.me.activities.MyFavActivity;
import cc.jalrozo.thething.stub.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post detail, opened from a feed row as a user does, and what hangs off it.
 */
public class PostDetailTest extends AppTestBase {

    /**
     * Set by openFromFeed; every other helper reads these fields, so a test must open the detail
     * before calling any of them.
     */
    private MainActivity main;
    /**
     * The pull-to-refresh wrapper; its refreshable ListView holds the real adapter inside a
     * HeaderViewListAdapter.
     */
    private PullToRefreshListView feed;
    /**
     * Kept so the detail's result can later be delivered to Main as the answer to this exact
     * intent.
     */
    private Intent detailIntent;
    private PostDetailActivity detail;

    /** Opens Home, waits for the feed's rows and taps a row (or its comment button); shows the detail. */
    private PostDetailActivity openFromFeed(Class<? extends Fragment> feedType, final int rows, int row, boolean commentButton) throws Exception {
        main = launch(MainActivity.class);
        // Feed fragments are children of the fragment tagged Home, so the search goes through
        // Home's child manager, not Main's.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
        // If several children are instances of feedType, the last one found wins; if none is, feed
        // stays null.
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (feedType.isInstance(fragment)) {
                feed = (PullToRefreshListView) fragment.getView().findViewById(R.id.post_list);
            }
        }
        // The count must match exactly, so an extra row keeps the condition false just as a
        // missing one does.
        waitUntil(rows + " rows in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedAdapter().getCount() == rows;
            }
        });
        // A fresh row view is built from the adapter with the ListView as parent, so its click
        // listeners are the ones the adapter attaches.
        View rowView = feedAdapter().getView(row, null, feed.getRefreshableView());
        // With commentButton set, the tap goes to the row's comment button, and the detail intent
        // then carries showKeyboard, as the first test checks.
        rowView.findViewById(commentButton ? R.id.add_comment_button : R.id.item_layout).performClick();
        // Robolectric does not start the next activity by itself, so the started intent is
        // captured and the detail is built from it with setup, which runs create, start and
        // resume.
        detailIntent = waitForStarted(PostDetailActivity.class);
        detail = Robolectric.buildActivity(PostDetailActivity.class, detailIntent).setup().get();
        // The detail counts as loaded once the poster's nickname has text.
        waitUntil("the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.nickname).length() > 0;
            }
        });
        return detail;
    }

    private ListAdapter feedAdapter() {
        // The header adapter added by pull-to-refresh is unwrapped, so counts and item positions
        // leave out the header rows.
        return ((HeaderViewListAdapter) feed.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Leaves the detail with the back key and hands its result to Main, returning the feed's first row. */
    private PostModel backToFeed() {
        detail.onBackPressed();
        return resultToFeed();
    }

    /** The finished detail's result reaches Main as Android would deliver it. */
    private PostModel resultToFeed() {
        // This fails at once if the detail has not finished, so every caller must end the detail
        // first.
        assertTrue(detail.isFinishing());
        // Replays the detail's result code and intent into Main's result handling for
        // detailIntent, which is how the feed row gets updated.
        shadowOf(main).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Returns null when the feed is empty, as after a deletion; otherwise returns row 0, which
        // is the only post in these tests.
        return feedAdapter().getCount() == 0 ? null : (PostModel) feedAdapter().getItem(0);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private ListView comments() {
        return (ListView) detail.findViewById(R.id.comment_list);
    }

    private CommentModel comment(int index) {
        return (CommentModel) comments().getAdapter().getItem(index);
    }

    /**
     * Builds a fresh view for one comment so its subviews can be read or clicked; index 0 is the
     * newest comment, as the paging checks show.
     */
    private View commentRow(int index) {
        return comments().getAdapter().getView(index, null, comments());
    }

    /**
     * Waits for an exact count, because a new page or a sent comment arrives after a server round
     * trip.
     */
    private void waitForComments(final int count) throws Exception {
        waitUntil(count + " comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments().getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Fills the input and taps send; whether the text goes out as a reply depends on which
     * comment, if any, was tapped before.
     */
    private void send(String text) {
        ((EditText) detail.findViewById(R.id.input_text)).setText(text);
        detail.findViewById(R.id.send_btn).performClick();
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text also satisfies the
     * wait.
     */
    private static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Polls because the activity finishes only after an asynchronous server reply.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        waitUntil(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void commentButtonOpensDetailThatPagesCommentsAndRepliesAndTheFeedGetsTheCount() throws Exception {
        // loginAs returns the logged-in user's id; the nickname given here is what the comment
        // rows show later.
        long me = loginAs("13800000001", "secret1", "我");
        long friend = createUser("13800000002", "secret2", "朋友");
        StubServer.befriend(me, friend);
        long postId = StubServer.createPost(friend, 2, "苹果", "X", "晒一下");
        // Twelve comments span two pages: the first page shows ten, newest first, so index 0 holds
        // the last comment written, number 11.
        for (int i = 0; i < 12; i++) {
            StubServer.comment(friend, postId, "评论 " + i);
        }
        openFromFeed(PostWithAllFragment.class, 1, 0, true);
        // Opening the detail through the comment button asks for the keyboard.
        assertTrue(detailIntent.getBooleanExtra("showKeyboard", false));
        assertTrue(text(R.id.content).contains("晒一下"));
        waitForComments(10);
        assertEquals("评论 11", comment(0).getCommentContent());

        // the next page comes when the end of the comments scrolls into view (a device's window
        // reports the scroll when it draws; Robolectric's has no surface, so it is reported here)
        ScrollView scrollView = (ScrollView) detail.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        // 12 is the first page's 10 plus the 2 remaining, and the oldest comment now sits at index
        // 11.
        waitForComments(12);
        assertEquals("评论 0", comment(11).getCommentContent());

        // empty text is refused; a top-level comment is not sent as a reply
        send("  ");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        send("好看");
        waitForComments(13);
        assertEquals("好看", comment(0).getCommentContent());
        // A reply target of 0 marks a top-level comment.
        assertEquals(0, comment(0).getReplyToUserId());
        assertEquals("我", ((TextView) commentRow(0).findViewById(R.id.nickname)).getText().toString());

        // tapping someone's comment answers it
        comments().performItemClick(commentRow(1), 1, 0);
        assertEquals("回复 朋友", ((EditText) detail.findViewById(R.id.input_text)).getHint().toString());
        send("谢谢");
        waitForComments(14);
        // The reply target is the friend's id, the author of the tapped comment.
        assertEquals(friend, comment(0).getReplyToUserId());
        // Reply rows show the template header built from the author and the user being answered,
        // instead of the plain nickname.
        assertEquals(detail.getString(R.string.reply_comment_header_template, "我", "朋友"),
                ((TextView) commentRow(0).findViewById(R.id.nickname)).getText().toString());

        // The feed row receives 14, the 12 seeded comments plus the 2 sent, and its comment
        // preview leads with the reply.
        PostModel row = backToFeed();
        assertEquals(14, row.getCommentCount());
        assertEquals("谢谢", row.getPostPreviewModel().getLastComments().get(0).getCommentContent());
    }

    @Test
    public void onlyOwnCommentsCanBeDeleted() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long friend = createUser("13800000002", "secret2", "朋友");
        StubServer.befriend(me, friend);
        long postId = StubServer.createPost(friend, 2, "苹果", "X", "晒一下");
        StubServer.comment(friend, postId, "朋友的评论");
        StubServer.comment(me, postId, "我的评论");
        openFromFeed(PostWithAllFragment.class, 1, 0, false);
        waitForComments(2);

        ListView list = comments();
        // Index 1 is the friend's older comment: the long-click listener returns false and opens
        // no menu. Index 0 is my own newest comment: the listener returns true and opens a dialog.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, commentRow(1), 1, 0));
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, commentRow(0), 0, 0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of that menu deletes the comment.
        shadowOf(menu).clickOnItem(0);
        waitForComments(1);
        assertEquals("朋友的评论", comment(0).getCommentContent());
        // The count the feed receives drops from 2 to 1.
        assertEquals(1, backToFeed().getCommentCount());
    }

    @Test
    public void likeAndFavouriteGoBackToTheFeed() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long friend = createUser("13800000002", "secret2", "朋友");
        StubServer.befriend(me, friend);
        StubServer.createPost(friend, 2, "苹果", "X", "晒一下");
        openFromFeed(PostWithAllFragment.class, 1, 0, false);

        // action_button opens the action panel; it is tapped again after the like so the like
        // button's label can be read.
        detail.findViewById(R.id.action_button).performClick();
        detail.findViewById(R.id.action_like_button).performClick();
        // The like is confirmed once the panel of praising avatars becomes visible.
        waitUntil("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.praised_avatar_panel).getVisibility() == View.VISIBLE;
            }
        });
        detail.findViewById(R.id.action_button).performClick();
        // After a like, the like button shows the cancel label.
        assertEquals("取消", text(R.id.action_like_button));
        detail.findViewById(R.id.add_fav_button).performClick();
        waitForToast("已收藏");

        // Both flags and the single praise preview reach the feed row through the detail's result
        // alone.
        PostModel row = backToFeed();
        assertTrue(row.isPraised());
        assertTrue(row.isFavorited());
        assertEquals(1, row.getPostPreviewModel().getLastPraises().size());
    }

    @Test
    public void actionMenuDeletesOwnPostAndTheFeedDropsIt() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        // My own post, so the action screen offers delete.
        StubServer.createPost(me, 2, "苹果", "X", "我的帖子");
        openFromFeed(PostWithAllFragment.class, 1, 0, false);

        // right_item in the detail's bar starts ActionActivity, which is built from the captured
        // intent.
        detail.findViewById(R.id.right_item).performClick();
        ActionActivity action = Robolectric.buildActivity(ActionActivity.class, waitForStarted(ActionActivity.class)).setup().get();
        // Delete is visible for my own post; the next test shows it hidden for a friend's post.
        assertEquals(View.VISIBLE, action.findViewById(R.id.delete_button).getVisibility());
        action.findViewById(R.id.delete_button).performClick();
        waitForToast("删除成功");
        // Deleting finishes the detail by itself, and its result empties the feed, so resultToFeed
        // returns null.
        waitForFinish(detail);
        assertNull(resultToFeed());
    }

    @Test
    public void actionMenuLikesSomeonesPostAndTheFeedGetsIt() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long friend = createUser("13800000002", "secret2", "朋友");
        StubServer.befriend(me, friend);
        StubServer.createPost(friend, 2, "苹果", "X", "晒一下");
        openFromFeed(PostWithAllFragment.class, 1, 0, false);

        detail.findViewById(R.id.right_item).performClick();
        ActionActivity action = Robolectric.buildActivity(ActionActivity.class, waitForStarted(ActionActivity.class)).setup().get();
        // Delete is gone for someone else's post, while like is still offered.
        assertEquals(View.GONE, action.findViewById(R.id.delete_button).getVisibility());
        action.findViewById(R.id.like_button).performClick();
        // The like finishes the action screen at once. The test never delivers that screen's
        // result to the detail, yet it still waits for the like to show there.
        assertTrue(action.isFinishing());
        waitUntil("the like in the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.praised_avatar_panel).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(backToFeed().isPraised());
    }

    @Test
    public void ownerPublishesTheAnswerAndOpensTheHelpPostToCloudFriends() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        // A type 1 post with empty brand and model is listed in the help feed, where openFromFeed
        // looks for it.
        StubServer.createPost(me, 1, "", "", "这是什么牌子?");
        openFromFeed(PostWithHelpFragment.class, 1, 0, false);
        // While the post is unanswered, its owner sees the tips and the button for opening the
        // post to cloud friends.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tips_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.open_call_cloud_friend_btn).getVisibility());

        // fixed_button starts FixedPostActivity, where the owner writes the answer.
        detail.findViewById(R.id.fixed_button).performClick();
        FixedPostActivity fixed = Robolectric.buildActivity(FixedPostActivity.class, waitForStarted(FixedPostActivity.class)).setup().get();
        View publish = fixed.findViewById(R.id.right_item);
        publish.performClick();
        // Publishing with an empty brand is refused with a toast.
        assertEquals("请出入品牌", ShadowToast.getTextOfLatestToast());
        ((EditText) fixed.findViewById(R.id.brand)).setText("华为");
        ((EditText) fixed.findViewById(R.id.model)).setText("P9");
        ((EditText) fixed.findViewById(R.id.description)).setText("就是它");
        publish.performClick();
        // The answer appears in the detail without its result being delivered by hand.
        waitUntil("the answer in the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.answer_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(text(R.id.answer_text).contains("华为"));
        // Once an answer exists, the tips are hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tips_layout).getVisibility());

        detail.findViewById(R.id.open_call_cloud_friend_btn).performClick();
        Intent cloudIntent = waitForStarted(OpenCallCloudFriendActivity.class);
        OpenCallCloudFriendActivity cloud = Robolectric.buildActivity(OpenCallCloudFriendActivity.class, cloudIntent).setup().get();
        cloud.findViewById(R.id.ok).performClick();
        waitForFinish(cloud);
        // The cloud-friend screen's result is delivered to the detail by hand; after that, the
        // open button is hidden.
        shadowOf(detail).receiveResult(cloudIntent, shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
        assertEquals(View.GONE, detail.findViewById(R.id.open_call_cloud_friend_btn).getVisibility());

        // The feed row learns both the fixed flag and the answer's description.
        PostModel row = backToFeed();
        assertTrue(row.isFixed());
        assertEquals("就是它", row.getAnswerContent());
    }

    @Test
    public void aFavouriteIsRecommendedFromMyFavourites() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long friend = createUser("13800000002", "secret2", "朋友");
        StubServer.befriend(me, friend);
        // The older show post is favourited by me; favId is the id the favourite detail must carry
        // later.
        long older = StubServer.createPost(friend, 2, "索尼", "A7", "相机");
        long favId = StubServer.favorite(me, older);
        // Only this help post is in the help feed, so openFromFeed waits for exactly one row
        // there.
        StubServer.createPost(friend, 1, "", "", "求推荐相机");
        openFromFeed(PostWithHelpFragment.class, 1, 0, false);

        // functions_btn reveals the extra functions; open_fav starts MyFavActivity.
        detail.findViewById(R.id.functions_btn).performClick();
        detail.findViewById(R.id.open_fav).performClick();
        Intent favIntent = waitForStarted(MyFavActivity.class);
        // The favourites list is opened in its selected mode, for picking a favourite.
        assertEquals(MyFavActivity.Mode.selectedMode, favIntent.getIntExtra("mode", -1));
        MyFavActivity favs = Robolectric.buildActivity(MyFavActivity.class, favIntent).setup().get();
        final ListView favList = ((PullToRefreshListView) favs.findViewById(R.id.list_view)).getRefreshableView();
        waitUntil("my favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((HeaderViewListAdapter) favList.getAdapter()).getWrappedAdapter().getCount() == 1;
            }
        });
        // Item positions include header views, so the first data row sits at
        // getHeaderViewsCount(); null is passed as the clicked view.
        favList.performItemClick(null, favList.getHeaderViewsCount(), 0);
        // Picking a favourite finishes the list.
        assertTrue(favs.isFinishing());

        // The pick is posted to the help post as one comment of type TYPE_ADD_FAV.
        waitForComments(1);
        assertEquals(CommentModel.CommentType.TYPE_ADD_FAV, comment(0).getCommentType());
        View row = commentRow(0);
        // The favourite card shows brand and model joined by a space.
        assertEquals("索尼 A7", ((TextView) row.findViewById(R.id.fav_brand)).getText().toString());
        row.findViewById(R.id.fav_layout).performClick();
        // Tapping the card starts FavDetailActivity with the FavoriteModel as its data extra, and
        // that model's id matches the one StubServer returned.
        assertEquals(favId, ((FavoriteModel) waitForStarted(FavDetailActivity.class).getSerializableExtra("data")).getFavId());
    }
}
