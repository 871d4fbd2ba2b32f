/*
 * Tests MyFavActivity, which is opened from the Me tab's favourites row. It covers paging the
 * favourites ten at a time, searching them, and opening a favourite's detail and image preview. It
 * also covers a duplicated end-of-list callback, deleting a favourite with a long press and a
 * confirmation, and a favourite whose post was later deleted. openMyFavourites sets the favs and
 * list fields, which rows, row, search and openRow all read, so each test must call it first. Rows
 * are read through the unwrapped adapter, so indices start at 0 regardless of headers.
 */
package cc.jalrozo.thething.app.user.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.post.activities.FavDetailActivity;
import cc.jalrozo.thething.app.post.activities.PreviewActivity;
import cc.jalrozo.thething.app.post.model.FavoriteModel;
import cc.jalrozo.thething.app.post.model.PostModel;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.me.activities.MyFavActivity;
import cc.jalrozo.thething.stub.StubServer;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My favourites from the Me tab, and a favourite's detail.
 */
public class FavoritesTest extends AppTestBase {

    /**
     * Null until openMyFavourites runs; it holds the activity built from the intent the Me tab
     * started.
     */
    private MyFavActivity favs;
    private ListView list;

    /** Main, the Me tab, its favourites row: the list as the user sees it. */
    private void openMyFavourites() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(4).performClick();
        shadowOf(main.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("Me").getView().findViewById(R.id.my_fav).performClick();
        // The intent the Me tab started is built into a running activity, taken through create,
        // start and resume by setup.
        favs = Robolectric.buildActivity(MyFavActivity.class, waitForStarted(MyFavActivity.class)).setup().get();
        list = ((PullToRefreshListView) favs.findViewById(R.id.list_view)).getRefreshableView();
    }

    private ListAdapter rows() {
        // Unwrapping the header adapter gives data positions from 0, without the header offset
        // that ListView positions carry.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private FavoriteModel row(int index) {
        return (FavoriteModel) rows().getItem(index);
    }

    private void waitForRows(final int count) throws Exception {
        waitUntil(count + " favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, so both a duplicated page and a search that fails to narrow the
                // list keep the wait from passing.
                return rows().getCount() == count;
            }
        });
    }

    private void search(String text) {
        EditText edit = (EditText) favs.findViewById(R.id.search_edit);
        edit.setText(text);
        // The search runs through the editor's search action, the same path the keyboard's search
        // key takes.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private FavDetailActivity openRow(int index) throws Exception {
        // ListView positions include headers, so the header count is added to the data index; no
        // view and id 0 are passed.
        list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
        final FavDetailActivity detail = Robolectric.buildActivity(FavDetailActivity.class, waitForStarted(FavDetailActivity.class)).setup().get();
        waitUntil("the favourite's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty source line is taken as the sign that the detail has loaded.
                return ((TextView) detail.findViewById(R.id.source_text)).length() > 0;
            }
        });
        return detail;
    }

    @Test
    public void favouritesPageSearchAndOpenTheirDetail() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long friend = createUser("13800000002", "secret2", "朋友");
        StubServer.befriend(me, friend);
        String image = StubServer.putImage("cover.jpg", new byte[]{1, 2, 3});
        for (int i = 0; i < 12; i++) {
            // Twelve favourites of a friend's posts, all sharing one image, so the favourites span
            // two pages.
            StubServer.favorite(me, StubServer.createPost(friend, 2, "品牌" + i, "型号", "内容 " + i, image));
        }
        openMyFavourites();
        waitForRows(10);
        // Newest first: the last favourite created is row 0.
        assertEquals("品牌11", row(0).getBrand());
        list.setSelection(list.getHeaderViewsCount() + 9); // the last row scrolls into view
        // Ten from the first page plus two from the second gives 12.
        waitForRows(12);
        // The oldest favourite ends the second page.
        assertEquals("品牌0", row(11).getBrand());

        // A match narrows the list to 1, a miss empties it, and searching the match again brings 1
        // back, which shows an empty result does not stick.
        search("品牌3");
        waitForRows(1);
        search("没有这个");
        waitForRows(0);
        search("品牌3");
        waitForRows(1);

        // Index 0 is the single search result.
        FavDetailActivity detail = openRow(0);
        assertEquals("品牌3", ((TextView) detail.findViewById(R.id.brand)).getText().toString());
        assertEquals("内容 3", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        // The source line is the string resource filled in with the nickname of the friend who
        // wrote the post.
        assertEquals(detail.getString(R.string.source_text, "朋友"), ((TextView) detail.findViewById(R.id.source_text)).getText().toString());
        GridView images = (GridView) detail.findViewById(R.id.image_container);
        assertEquals(1, images.getAdapter().getCount());
        images.performItemClick(null, 0, 0);
        Intent preview = waitForStarted(PreviewActivity.class);
        // The preview receives a list whose first entry is the reference that putImage returned.
        assertEquals(image, ((List<?>) preview.getSerializableExtra("data")).get(0));
    }

    @Test
    public void theEndReachedAgainWhileItsPageLoadsAddsThePageOnce() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        for (int i = 0; i < 12; i++) {
            // The user's own posts, without images; twelve of them span two pages.
            StubServer.favorite(me, StubServer.createPost(me, 2, "品牌" + i, "型号", "内容 " + i));
        }
        openMyFavourites();
        waitForRows(10);
        // the list reports its last row twice before the page arrives
        Field reported = PullToRefreshListView.class.getDeclaredField("mOnLastItemVisibleListener");
        reported.setAccessible(true);
        PullToRefreshBase.OnLastItemVisibleListener end = (PullToRefreshBase.OnLastItemVisibleListener)
                reported.get(favs.findViewById(R.id.list_view));
        // Two end-of-list calls arrive before the second page does.
        end.onLastItemVisible();
        end.onLastItemVisible();
        waitForRows(12);
        // A 500 ms window lets a duplicate reply arrive before the final checks.
        final long settled = System.currentTimeMillis() + 500;
        waitUntil("the replies still on their way", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= settled;
            }
        });
        // 12, not 14: the second page was added once, and it still ends with the oldest favourite.
        assertEquals(12, rows().getCount());
        assertEquals("品牌0", row(11).getBrand());
    }

    @Test
    public void aFavouriteIsDeletedAndOneWhosePostWasDeletedSaysSo() throws Exception {
        long me = loginAs("13800000001", "secret1", "我");
        long kept = StubServer.createPost(me, 2, "留下", "A", "留下的");
        StubServer.favorite(me, kept);
        // Created last, so this favourite is the newest and is listed first.
        StubServer.favorite(me, StubServer.createPost(me, 2, "删掉", "B", "删掉的"));
        openMyFavourites();
        waitForRows(2);

        // A long press on the first data row, which holds the newer favourite.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        // The first option of the row's dialog leads to a confirmation.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(1);
        // An empty search reloads the whole list, which shows that the deletion stuck on the
        // server side.
        search("");
        waitForRows(1);
        assertEquals("留下", row(0).getBrand());

        // the favourite stays when its post goes, and its detail says the post is gone
        PostModel post = new PostModel(null);
        // Only the id is set; deletePost needs nothing more to delete the post behind the kept
        // favourite.
        post.setPostId(kept);
        // A one-element array lets the anonymous listener record the reply.
        final boolean[] deleted = new boolean[1];
        post.deletePost(app, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                deleted[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        waitUntil("the post deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleted[0];
            }
        });
        // The kept favourite still opens, and its source line reports that its post is gone.
        assertEquals("原帖已被删除", ((TextView) openRow(0).findViewById(R.id.source_text)).getText().toString());
    }
}
