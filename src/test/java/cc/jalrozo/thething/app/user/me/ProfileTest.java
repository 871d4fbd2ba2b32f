/*
 * Tests profile editing and the message list, both reached from the Me tab, under Robolectric
 * against StubServer. A MediaStore content provider, registered before each test, serves the
 * gallery, so album and camera picks resolve to a JPEG file the test writes. meRow launches
 * MainActivity, opens the Me tab and taps a row, keeping main so later checks can read that tab.
 * Each screen is launched from the intent its caller started. Results return through
 * receiveResult, and asynchronous outcomes are polled with waitUntil, waitForRows or waitForToast.
 */
package cc.jalrozo.thething.app.user.me;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.message.model.MessageModel;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.me.activities.MyMessageActivity;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.activities.UpdateUserInfoActivity;
import cc.jalrozo.thething.app.user.me.activities.UserInfoActivity;
import cc.jalrozo.thething.stub.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile (avatar, gender, nickname) and my messages, both from the Me tab. */
public class ProfileTest extends AppTestBase {

    /** The phone's gallery: one picked photo, row 1, with its file under _data. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Set by the test before the album pick; a query for row 1 returns its path, so it must be
         * set before any such query.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Only id 1 gets a row; any other id gives an empty cursor with the _data column
            // alone, and a uri not ending in a number makes parseId throw.
            if (ContentUris.parseId(uri) == 1) {
                cursor.addRow(new Object[]{picked.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /** The camera's new photo is row 1 too. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are ignored; the camera test later registers the picked file's bytes on
            // whatever uri its capture intent carries.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted or updated; both report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Set by meRow, so the nickname check can read the Me tab of the same MainActivity after the
     * edit.
     */
    private MainActivity main;

    @Before
    public void setUpGallery() {
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
    }

    /** Opens the Me tab and taps one of its rows; returns the intent the row started. */
    private Intent meRow(int row, Class<?> screen) throws Exception {
        main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(4).performClick();
        // Idling runs the switch to the Me tab, child 4, so its rows exist before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return waitForStarted(screen);
    }

    /**
     * Only the latest toast is compared, so a wanted toast already replaced by another is missed.
     */
    private static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileChangesNicknameGenderAndAvatarFromTheAlbum() throws Exception {
        long me = loginAs("13800000001", "secret1", "小明");
        Intent homeIntent = meRow(R.id.user_info, PersonalHomeActivity.class);
        final PersonalHomeActivity home = launch(PersonalHomeActivity.class, homeIntent);
        home.findViewById(R.id.personal_setting).performClick();
        final UserInfoActivity info = launch(UserInfoActivity.class, waitForStarted(UserInfoActivity.class));
        assertEquals("小明", text(info, R.id.nickname));
        assertEquals("13800000001", text(info, R.id.mobile));

        // nickname: the editor's save stays off while the text is empty or unchanged
        info.findViewById(R.id.nickname_layout).performClick();
        UpdateUserInfoActivity editor = launch(UpdateUserInfoActivity.class, waitForStarted(UpdateUserInfoActivity.class));
        // The save button is the navigation bar's right item; "off" means it has no click listener
        // at all, which the asserts check.
        View save = editor.findViewById(R.id.navigation_bar).findViewById(R.id.right_item);
        EditText field = (EditText) editor.findViewById(R.id.edit_text);
        assertEquals("小明", field.getText().toString());
        field.setText("");
        assertFalse(save.hasOnClickListeners());
        field.setText("小明");
        assertFalse(save.hasOnClickListeners());
        field.setText("大明");
        // With a changed, non-empty nickname the listener is set, so this click saves.
        save.performClick();
        waitForToast("修改成功");
        assertTrue(editor.isFinishing());
        // The login user held by the application carries the new nickname once the save's toast
        // shows.
        assertEquals("大明", TTApplication.getLoginUser(app).getNickname());
        // the change is broadcast: the profile and the Me tab show it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大明", text(info, R.id.nickname));
        assertEquals("大明", text(main, R.id.user_name));

        // gender: "女" is 0
        info.findViewById(R.id.gender_layout).performClick();
        // Item 1 of the gender dialog is the one stored as 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil("the gender saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TTApplication.getLoginUser(app).getGender() == 0;
            }
        });

        // avatar from the album: uploaded, then sent with POST /user/my
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // A real 40 by 30 JPEG encoded by ImageIO, so the app can decode the picked file; its
        // bytes are kept to compare with what the server later serves.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Files.write(picked.toPath(), jpeg.toByteArray());
        GalleryProvider.picked = picked;
        info.findViewById(R.id.avatar_layout).performClick();
        // Item 1 of the avatar dialog opens the album and item 0 the camera, as the action checks
        // below confirm.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The result uri is the external images uri with id 1, which GalleryProvider answers with
        // the picked file's path.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        waitUntil("the new avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait assumes the fresh user's avatar starts empty, so any non-empty value
                // means the upload and the profile update have both finished.
                return TTApplication.getLoginUser(app).getAvatar().length() > 0;
            }
        });
        UserInfoModel user = TTApplication.getLoginUser(app);
        assertEquals(me, user.getUserId());
        assertEquals("大明", user.getNickname());
        assertEquals(0, user.getGender());
        // The avatar url is fetched from the stub server, and its bytes must equal the JPEG
        // written above, so the upload kept the file unchanged.
        InputStream served = new URL(user.getAvatar()).openStream();
        try {
            assertArrayEquals(jpeg.toByteArray(), served.readAllBytes());
        } finally {
            served.close();
        }

        // avatar from the camera: its photo's file is read from the row the camera was handed
        final String albumAvatar = user.getAvatar();
        // The album's avatar was kept above so the poll below can tell when the camera's avatar
        // replaces it.
        info.findViewById(R.id.avatar_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Opening the capture intent's output uri through the content resolver now reads the
        // picked file.
        shadowOf(app.getContentResolver()).registerInputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new FileInputStream(picked));
        // A camera handed an output uri returns no data intent, so the result carries null and the
        // app must read the uri it gave out.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the camera's avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TTApplication.getLoginUser(app).getAvatar().equals(albumAvatar);
            }
        });
    }

    /** Drags the list down (fromStart) or up past the refresh distance and lets go. */
    private static void pull(PullToRefreshListView list, boolean fromStart) {
        ListView view = list.getRefreshableView();
        // Twenty scrolls of a full list height each bring the list to its first or last row before
        // the drag starts.
        for (int i = 0; i < 20; i++) {
            view.scrollListBy(fromStart ? -view.getHeight() : view.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The drag starts 10 pixels inside the top edge when pulling from the start and 10 inside
        // the bottom otherwise; step makes the moves go down or up.
        float y = fromStart ? 10 : list.getHeight() - 10;
        float step = fromStart ? 1 : -1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves of 40 then 600 pixels, all at the same timestamp: from the start y goes 10, 50,
        // 610; from the end of a list of height h it goes h-10, h-50, h-610.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y + step * 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y + step * 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y + step * 600, 0));
    }

    private static void waitForRows(final ListAdapter adapter, final int count) throws Exception {
        waitUntil(count + " messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() == count;
            }
        });
    }

    @Test
    public void myMessagesPageAndRefresh() throws Exception {
        long me = loginAs("13800000001", "secret1", "小明");
        long fan = createUser("13800000002", "secret2", "小红");
        StubServer.befriend(me, fan);
        // Each of the 12 posts is praised by the friend, giving 12 messages, two pages of 10 and
        // 2.
        for (int i = 0; i < 12; i++) {
            StubServer.praise(fan, StubServer.createPost(me, 1, "", "", "求助 " + i));
        }
        MyMessageActivity messages = launch(MyMessageActivity.class, meRow(R.id.my_message, MyMessageActivity.class));
        PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.list_view);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // The pull-to-refresh list may wrap its adapter to add header or footer views; unwrapping
        // it makes the counts cover messages only.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        waitForRows(adapter, 10);
        // Row 0 is the newest: post 11 was created last.
        MessageModel newest = (MessageModel) adapter.getItem(0);
        assertEquals("小红", newest.getReplyNickname());
        assertEquals("求助 11", newest.getPostContent());

        // Pulling up from the end loads the second page, 10 + 2 = 12.
        pull(list, false);
        waitForRows(adapter, 12);
        // A second pull finds nothing more, so the app toasts and the count stays 12.
        pull(list, false);
        waitForToast("无更多数据!");
        assertEquals(12, adapter.getCount());
        // Pulling down from the start refreshes and reloads only the first page of 10.
        pull(list, true);
        waitForRows(adapter, 10);
    }
}
