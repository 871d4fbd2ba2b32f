/*
 * Tests the Me tab of MainActivity and the screens it opens: which activity each row starts, and a
 * broadcast that refreshes the nickname at once. MyTagsActivity must refuse to save with no tag
 * chosen and must save the chosen tags, reading them back from the server once the cache is
 * cleared. After registration the tags screen leads to QuickAddFriendActivity, which offers the
 * contacts of the ContactBook provider that have accounts. Other tests check that settings are
 * kept and reset on logout, and what the About screen shows. login runs before each test and keeps
 * the logged-in id in me; server effects are checked by sending requests directly and waiting on
 * listener and waitForReply.
 */
package cc.jalrozo.thething.app.user.me;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.addressBook.request.UploadAddressBookRequest;
import cc.jalrozo.thething.app.user.addressBook.response.AddressBookListResponse;
import cc.jalrozo.thething.app.user.auth.activities.ForgotPasswordActivity;
import cc.jalrozo.thething.app.user.auth.activities.LoginActivity;
import cc.jalrozo.thething.app.user.auth.activities.QuickAddFriendActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.auth.request.LoginRequest;
import cc.jalrozo.thething.app.user.auth.response.LoginResponse;
import cc.jalrozo.thething.app.user.me.activities.AboutUsActivity;
import cc.jalrozo.thething.app.user.me.activities.MyFavActivity;
import cc.jalrozo.thething.app.user.me.activities.MyMessageActivity;
import cc.jalrozo.thething.app.user.me.activities.MyTagsActivity;
import cc.jalrozo.thething.app.user.me.activities.PersonalHomeActivity;
import cc.jalrozo.thething.app.user.me.activities.SettingsActivity;
import cc.jalrozo.thething.stub.StubServer;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTestBase {

    /** The phone's contact book: the numbers a test gives it. */
    public static class ContactBook extends ContentProvider {
        /**
         * Static, so a test sets it before building the provider and every query reads it; each
         * row holds a name and then a number.
         */
        static String[][] contacts = new String[0][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns come from the caller's projection, while uri, selection, arguments and
            // sort are ignored; MatrixCursor.addRow rejects a row whose length does not match the
            // columns, so the projection must have exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : contacts) {
                cursor.addRow(new Object[]{contact[0], contact[1]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only query returns data; insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The id of the account logged in before each test.
     */
    private long me;

    @Before
    public void login() throws Exception {
        me = loginAs("13800000001", "secret1", "小明");
    }

    private MainActivity meTab() {
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(4).performClick();
        // Running queued main-looper work lets the switch to the Me tab finish before its views
        // are used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks a row of the Me tab and returns the screen it starts. */
    private static Intent row(MainActivity main, int id, Class<?> expected) {
        main.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // the screen its own click started; with no start the intent is null and the next line
        // throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View rightItem(android.app.Activity activity) {
        return activity.findViewById(R.id.right_item);
    }

    private static void waitForCells(final GridView grid, final int n) throws Exception {
        waitUntil(n + " cells", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out children must equal n, because the tests
                // then use getChildAt on those cells.
                return grid.getAdapter().getCount() == n && grid.getChildCount() == n;
            }
        });
    }

    private static int checkedCells(GridView grid) {
        int checked = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell counts as chosen when its checkbox view has a background.
            checked += grid.getChildAt(i).findViewById(R.id.checkbox).getBackground() != null ? 1 : 0;
        }
        return checked;
    }

    @Test
    public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
        MainActivity main = meTab();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        assertEquals("小明", name.getText().toString());
        // PersonalHomeActivity receives the user id as the long extra "data"; -1 would show that
        // it is missing.
        assertEquals(me, row(main, R.id.user_info, PersonalHomeActivity.class).getLongExtra("data", -1));
        row(main, R.id.my_message, MyMessageActivity.class);
        row(main, R.id.my_fav, MyFavActivity.class);
        row(main, R.id.my_tag, MyTagsActivity.class);
        row(main, R.id.setting, SettingsActivity.class);
        row(main, R.id.about_us, AboutUsActivity.class);

        // A profile change elsewhere shows at once.
        UserInfoModel user = TTApplication.getLoginUser(app);
        // The changed nickname is written to the cache before the broadcast, because the tab
        // reloads the user from there.
        user.setNickname("明明");
        TTApplication.putLoginUserToFileCache(app, user);
        app.sendBroadcast(new Intent("cc.jalrozo.thething.action.ACTION_USER_INFO_CHANGED"));
        // Running the looper delivers the broadcast, after which the same TextView already shows
        // the new name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("明明", name.getText().toString());
    }

    @Test
    public void myTagsNeedsOneTagAndSavesTheChosenOnes() throws Exception {
        StubServer.addTag("手机", "");
        StubServer.addTag("相机", "");
        StubServer.addTag("电脑", "");
        MyTagsActivity tags = launch(MyTagsActivity.class, row(meTab(), R.id.my_tag, MyTagsActivity.class));
        GridView grid = (GridView) tags.findViewById(R.id.my_tag_grid);
        waitForCells(grid, 3);

        // Saving with nothing chosen shows a toast and keeps the screen open.
        rightItem(tags).performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        assertFalse(tags.isFinishing());

        // The first and third cells are chosen.
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        grid.getChildAt(2).findViewById(R.id.imageView).performClick();
        rightItem(tags).performClick();
        final MyTagsActivity saving = tags;
        // The screen finishing is the sign that the save completed.
        waitUntil("the tags to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saving.isFinishing();
            }
        });

        // Without the cache the screen asks the server for my tags: the two saved ones are marked.
        SharedUtil.clear(app, "cached_tag");
        // A fresh launch, which now has to get the saved tags from the server.
        final GridView again = (GridView) launch(MyTagsActivity.class).findViewById(R.id.my_tag_grid);
        waitForCells(again, 3);
        // The marks arrive after the cells are laid out, so they get a wait of their own.
        waitUntil("my tags from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return checkedCells(again) == 2;
            }
        });
        // The marked cells are the two that were chosen.
        assertTrue(again.getChildAt(0).findViewById(R.id.checkbox).getBackground() != null);
        assertTrue(again.getChildAt(2).findViewById(R.id.checkbox).getBackground() != null);
    }

    @Test
    public void afterRegistrationTagsLeadToQuickAddFromThePhoneContacts() throws Exception {
        StubServer.addTag("手机", "");
        StubServer.addTag("相机", "");
        createUser("13800000002", "secret2", "小红");
        createUser("13800000003", "secret3", "小刚");
        // Four contacts: one number written with spaces, one number with no account, and the
        // logged-in user's own number; only two cells are expected to be offered.
        ContactBook.contacts = new String[][]{
                {"红", "138 0000 0002"}, {"刚", "13800000003"}, {"陌生人", "13900000009"}, {"我", "13800000001"}};
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // ContactBook.
        Robolectric.buildContentProvider(ContactBook.class).create(ContactsContract.AUTHORITY);

        // RegisterInfoActivity opens the tags so. I pick 手机, take all ("博爱"), then drop 手机 again.
        Intent fromRegistration = new Intent(app, MyTagsActivity.class);
        // This source extra makes saving go on to QuickAddFriendActivity rather than only closing.
        fromRegistration.putExtra("sourceActivity", "RegisterInfoActivity");
        MyTagsActivity tags = launch(MyTagsActivity.class, fromRegistration);
        GridView tagGrid = (GridView) tags.findViewById(R.id.my_tag_grid);
        waitForCells(tagGrid, 2);
        // The clicks wait until the server's tag list for the user has been cached.
        waitUntil("my (still empty) tags from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SharedUtil.getString(app, "cached_tag", "my_tag").isEmpty();
            }
        });
        // Trace: cell 0 chosen, then both taken, then cell 0 dropped, which leaves only the second
        // tag.
        tagGrid.getChildAt(0).findViewById(R.id.imageView).performClick();
        tags.findViewById(R.id.left_item).performClick();
        tagGrid.getChildAt(0).findViewById(R.id.imageView).performClick();
        rightItem(tags).performClick();
        QuickAddFriendActivity quick = launch(QuickAddFriendActivity.class, waitForStarted(QuickAddFriendActivity.class));
        assertTrue(tags.isFinishing());
        // The cache keeps the chosen tags as an "array" of objects, each with a "tag" field.
        JSONObject saved = new JSONObject(SharedUtil.getString(app, "cached_tag", "my_tag"));
        assertEquals(1, saved.getJSONArray("array").length());
        assertEquals("相机", saved.getJSONArray("array").getJSONObject(0).getString("tag"));

        // The contacts who have an account are offered; I ask 小红.
        GridView grid = (GridView) quick.findViewById(R.id.grid_view);
        // Two of the four contacts are offered.
        waitForCells(grid, 2);
        // Cell order is not relied on; the cell is picked by its nickname.
        for (int i = 0; i < 2; i++) {
            TextView nickname = (TextView) grid.getChildAt(i).findViewById(R.id.nickname);
            if (nickname.getText().toString().equals("小红")) {
                grid.getChildAt(i).findViewById(R.id.imageView).performClick();
            }
        }
        rightItem(quick).performClick();
        // Sending the request returns to MainActivity.
        waitForStarted(MainActivity.class);

        // 小红 sees my request: in her contact match I am someone who asked her (type 1).
        loginExisting("13800000002", "secret2");
        // A one-entry contact book that holds the first account's number, uploaded while logged in
        // as the second account.
        UserInfoModel mine = new UserInfoModel(null);
        mine.setContactName("小明");
        mine.setMobile("13800000001");
        List<UserInfoModel> book = new ArrayList<UserInfoModel>();
        book.add(mine);
        final JSONObject[] reply = new JSONObject[1];
        new UploadAddressBookRequest(app, book, listener(reply)).request();
        waitForReply(reply);
        UserInfoModel asker = new AddressBookListResponse(reply[0]).getData().get(0);
        // The uploaded number is matched to the first account.
        assertEquals(me, asker.getUserId());
        assertEquals(1, asker.getType());
    }

    @Test
    public void settingsKeepTheSwitchesAndLogOut() throws Exception {
        SettingsActivity settings = launch(SettingsActivity.class, row(meTab(), R.id.setting, SettingsActivity.class));
        CheckBox notify = (CheckBox) settings.findViewById(R.id.enable_message_notify);
        // Notifications and sound both start switched on.
        assertTrue(notify.isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.enable_sound)).isChecked());
        notify.performClick();
        settings.findViewById(R.id.enable_vibrate).performClick();
        // A switch is stored as soon as it is clicked, under the app_settings file.
        assertFalse(SharedUtil.getBoolean(app, "app_settings", "enable_message_notify", true));
        SettingsActivity again = launch(SettingsActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.enable_message_notify)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.enable_sound)).isChecked());
        // Vibrate reads off after one click, so it started on.
        assertFalse(((CheckBox) again.findViewById(R.id.enable_vibrate)).isChecked());

        again.findViewById(R.id.modify_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        again.findViewById(R.id.log_out).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(LoginActivity.class);
        // After logout no user is logged in, and the stored notification switch reads true again
        // rather than the false saved earlier.
        assertEquals(-1, TTApplication.getLoginUserId(app));
        assertTrue(SharedUtil.getBoolean(app, "app_settings", "enable_message_notify", true));
    }

    @Test
    public void aboutShowsNameVersionAndCopyright() throws Exception {
        AboutUsActivity about = launch(AboutUsActivity.class, row(meTab(), R.id.about_us, AboutUsActivity.class));
        assertEquals("TheThing", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals("Copyright © " + year + " TheThing. All Rights Reserved.",
                ((TextView) about.findViewById(R.id.copy_right_text)).getText().toString());
    }

    /**
     * Stores the reply for waitForReply; any error fails the test.
     */
    private static TTResponseListener listener(final JSONObject[] reply) {
        return new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                reply[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                fail("request failed: " + error);
            }
        };
    }

    private static void waitForReply(final JSONObject[] reply) throws Exception {
        waitUntil("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
    }

    /** Logs in an existing account as LoginActivity does. */
    private void loginExisting(String mobile, String password) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        new LoginRequest(app, mobile, password, listener(reply)).request();
        waitForReply(reply);
        // Only the login user from the reply is stored in the file cache; no screen is started.
        TTApplication.putLoginUserToFileCache(app, new LoginResponse(reply[0]).getData());
    }
}
