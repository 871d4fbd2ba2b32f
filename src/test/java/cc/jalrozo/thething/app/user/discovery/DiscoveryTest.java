/*
 * Tests the Discovery tab of MainActivity against articles published on StubServer. The first test
 * loads the first page of ten rows, reaches the list's end so the next page loads, and opens a
 * cover in WebViewActivity. It then tries both share platforms from that page's menu and checks
 * the toast each one shows. The second test fires the list's end-of-list callback twice before the
 * next page arrives and checks that the page is added only once. The helpers count only
 * DiscoverModel rows, so anything else the list holds is left out of every count.
 */
package cc.jalrozo.thething.app.user.discovery;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.discovery.activities.WebViewActivity;
import cc.jalrozo.thething.app.user.discovery.model.DiscoverModel;
import cc.jalrozo.thething.stub.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Discovery tab with its pages of articles, one opened and shared. */
public class DiscoveryTest extends AppTestBase {

    /**
     * Counts the positions whose item is a DiscoverModel, so header, footer or other kinds of
     * entry never raise the count; an empty list gives 0.
     */
    private static int rows(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) {
            count += list.getItemAtPosition(i) instanceof DiscoverModel ? 1 : 0;
        }
        return count;
    }

    /**
     * The condition needs an exact count, so a page appended twice (for example 16 rows where 13
     * are expected) never satisfies it.
     */
    private static void waitForRows(final ListView list, final int count) throws Exception {
        waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    /**
     * Only the most recent toast is compared, so a matching toast that a later one replaced does
     * not count; calling equals on the expected text keeps the check from failing when no toast
     * has been shown yet.
     */
    private static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Opens the share panel from the page's menu and picks a platform. */
    private void share(WebViewActivity page, int platform) {
        page.findViewById(R.id.navigation_bar).findViewById(R.id.right_item).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull(menu);
        // The page's menu must not offer delete for an article; it has to be hidden, not just
        // disabled.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.delete_item).getVisibility());
        menu.getContentView().findViewById(R.id.share_item).performClick();
        // Choosing share must close the popup before the platform dialog is used.
        assertFalse(menu.isShowing());
        // The platform is the item index in the latest alert dialog; the test uses 0 and 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
    }

    @Test
    public void discoveryTabPagesArticlesAndOneOpensAndTriesToShare() throws Exception {
        loginAs("13800000001", "secret1", "我");
        for (int i = 0; i < 12; i++) {
            // Twelve articles, each with its own cover image, so the cover click has a row that
            // carries a cover.
            StubServer.publishArticle("文章 " + i, "说明 " + i, StubServer.putImage("cover" + i + ".png", new byte[]{1}),
                    "http://api.app.example/articles/" + i + ".html");
        }
        // A thirteenth article is published through the overload with a leading 0 and empty
        // fields; the check at the first row expects type 0.
        StubServer.publishArticle(0, "精选文章", "", "", "");

        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(3).performClick();
        // Running the main looper's queued work lets the tab switch take effect before the title
        // and list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发现", findTitle(main));
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.discover_list)).getRefreshableView();
        // At least ten rows means the first page is there; an exact count is checked later, once
        // the list has all thirteen rows.
        waitUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) >= 10;
            }
        });
        DiscoverModel first = null;
        // Walks to the first DiscoverModel position; the wait above guarantees that one exists, so
        // the loop ends.
        for (int i = 0; first == null; i++) {
            Object item = list.getItemAtPosition(i);
            first = item instanceof DiscoverModel ? (DiscoverModel) item : null;
        }
        assertEquals(0, first.getType());
        // the end of the list loads the next page
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Thirteen articles published, ten per page: the second page adds the last three, giving
        // 13 rows.
        waitForRows(list, 13);

        // Scrolling back to the top makes the row with a cover near the top the first cover_image
        // the view tree returns.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View cover = list.findViewById(R.id.cover_image);
        // The position is taken from the view itself, so the intent's article can be matched to
        // the model of the row that was clicked.
        int position = list.getPositionForView(cover);
        cover.performClick();
        Intent intent = waitForStarted(WebViewActivity.class);
        DiscoverModel article = (DiscoverModel) intent.getSerializableExtra("data");
        assertEquals(((DiscoverModel) list.getItemAtPosition(position)).getDiscoverId(), article.getDiscoverId());
        // The clicked cover belongs to the last of the twelve articles with covers.
        assertEquals("文章 11", article.getTitle());

        WebViewActivity page = launch(WebViewActivity.class, intent);
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The page loads the link the article was published with.
        assertEquals("http://api.app.example/articles/11.html", shadowOf(web).getLastLoadedUrl());

        // neither client is on this machine: each platform says so
        share(page, 0);
        // Platform 0 reports that its client is missing or too old; platform 1 reports a plain
        // share failure.
        waitForToast("目前您的微信版本过低或未安装微信,需要安装微信才能使用");
        share(page, 1);
        waitForToast("分享失败");
    }

    @Test
    public void theEndReachedAgainWhileItsPageLoadsAddsThePageOnce() throws Exception {
        loginAs("13800000001", "secret1", "我");
        for (int i = 0; i < 13; i++) {
            // Thirteen articles without covers: a first page of ten, then three more.
            StubServer.publishArticle("文章 " + i, "说明 " + i, "", "http://api.app.example/articles/" + i + ".html");
        }
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.discover_list);
        ListView list = pull.getRefreshableView();
        waitForRows(list, 10);
        // the list reports its last row twice before the next page arrives
        Field reported = PullToRefreshListView.class.getDeclaredField("mOnLastItemVisibleListener");
        // The listener is a private field of the pull-to-refresh view, so it is reached by
        // reflection; setAccessible is needed to read it.
        reported.setAccessible(true);
        PullToRefreshBase.OnLastItemVisibleListener end = (PullToRefreshBase.OnLastItemVisibleListener) reported.get(pull);
        // Two end-of-list calls with no reply in between, as a fast scroll could make.
        end.onLastItemVisible();
        end.onLastItemVisible();
        // The exact count of 13 shows the three extra rows were added.
        waitForRows(list, 13);
        // A 500 ms window gives a second, duplicate reply time to arrive before the count is
        // checked for the last time.
        final long settled = System.currentTimeMillis() + 500;
        waitUntil("the replies still on their way", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= settled;
            }
        });
        // Still 13, not 16: the page was appended once.
        assertEquals(13, rows(list));
    }

    private static String findTitle(MainActivity main) {
        View middle = main.findViewById(R.id.navigation_bar).findViewById(R.id.middle_item);
        // Reads the title as the first child of the navigation bar's middle item, which must be a
        // TextView, or the cast fails.
        return ((TextView) ((ViewGroup) middle).getChildAt(0)).getText().toString();
    }
}
