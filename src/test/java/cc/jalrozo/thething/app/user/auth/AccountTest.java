/*
 * Drives the login, register, password-reset, profile-setup and logout screens under Robolectric
 * against StubServer. Each test checks the screen's validation toasts, the login state stored
 * through TTApplication, and the push alias. Before every test a fake media provider is installed
 * under the MediaStore authority, so camera and album flows resolve image rows to real files in
 * the app's cache dir. Small helpers type into and click views by id, wait for asynchronous
 * toasts, countdowns and dialogs, and read PushManager's private alias by reflection. Tests that
 * need an account create one or log in first, then drive the screens in the order a user would.
 */
package cc.jalrozo.thething.app.user.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.TTApplication;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.user.auth.activities.ForgotPasswordActivity;
import cc.jalrozo.thething.app.user.auth.activities.LoginActivity;
import cc.jalrozo.thething.app.user.auth.activities.RegisterActivity;
import cc.jalrozo.thething.app.user.auth.activities.RegisterInfoActivity;
import cc.jalrozo.thething.app.user.auth.model.UserInfoModel;
import cc.jalrozo.thething.app.user.auth.request.LoginRequest;
import cc.jalrozo.thething.app.user.me.activities.MyTagsActivity;
import cc.jalrozo.thething.app.user.me.activities.SettingsActivity;
import cc.jalrozo.thething.stub.StubServer;

import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * The same account number is used by every test.
     */
    private static final String MOBILE = "13900000001";

    /**
     * The phone's gallery: rows with _id and _data (a file). The camera fills the file of the row
     * it was handed; the album hands a row back.
     */
    public static class GalleryProvider extends ContentProvider {
        /**
         * A row's id is its list index plus one: the first insert names IMG_0.jpg and returns id
         * 1, and a query for id 1 reads FILES.get(0). The list is static so the test and the
         * provider instance share it.
         */
        static final List<File> FILES = new ArrayList<File>();
        /**
         * Where insert places new files; setUpGallery points it at the app cache dir. insert only
         * names a file, and the test writes its bytes.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name uses the size before the add and the returned id uses the size after, so
            // the n-th insert (counting from 0) gives IMG_n.jpg at id n+1.
            FILES.add(new File(dir, "IMG_" + FILES.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, FILES.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An id of 0, or one above FILES.size(), makes FILES.get below throw.
            long id = ContentUris.parseId(uri);
            // With a null projection the cursor offers both _id and _data.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            List<Object> row = new ArrayList<Object>();
            for (String column : cursor.getColumnNames()) {
                // Each requested column gets the file path if it is _data and the id otherwise;
                // for example, a projection of {_data} on id 1 yields one row holding
                // FILES.get(0)'s path. The Object cast lets the two branches share one type.
                row.add(MediaStore.Images.Media.DATA.equals(column) ? FILES.get((int) id - 1).getPath() : (Object) id);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every row reports JPEG, whichever URI is asked.
            return "image/jpeg";
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpGallery() throws Exception {
        // FILES is static and outlives a test, so clearing it keeps ids starting at 1 in every
        // test.
        GalleryProvider.FILES.clear();
        GalleryProvider.dir = app.getCacheDir();
        // Resolver calls on media URIs now reach GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Replaces the field's text rather than appending to it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Compares only the latest toast, so a matching toast followed by another one does not satisfy
     * the wait. Used for messages that arrive after a server reply; assertToast is for checks made
     * synchronously on the click.
     */
    private static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen LoginActivity starts from one of its links. */
    private <T extends Activity> T openFromLogin(int linkId, Class<T> screen) {
        // Clicking the link only records the started intent; the screen is then launched from that
        // intent so it gets whatever extras login put in it.
        LoginActivity login = launch(LoginActivity.class);
        click(login, linkId);
        return launch(screen, shadowOf(login).getNextStartedActivity());
    }

    /** Asks for the SMS code on a register or password screen and returns what the SMS says. */
    private static String fetchCode(final Activity activity, String mobile) throws Exception {
        // The caller must pass a number the screen accepts: unregistered for register, registered
        // for password reset.
        type(activity, R.id.mobile, mobile);
        click(activity, R.id.fetch_verify_code);
        waitForToast("验证码已发送到手机,请注意查收");
        final Button button = (Button) activity.findViewById(R.id.fetch_verify_code);
        // After the send toast the button must be disabled and its label must reach the 60
        // countdown.
        assertFalse(button.isEnabled());
        waitUntil("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取验证码(60)".equals(button.getText().toString());
            }
        });
        // The code is read from the stub server, as the SMS would carry it.
        return StubServer.smsCode(mobile);
    }

    /**
     * Reads the private alias field of the PushManager singleton. bindAlias waits for it to equal
     * the user id, and assertLoggedOut expects null.
     */
    private static String alias() throws Exception {
        Field alias = PushManager.class.getDeclaredField("alias");
        alias.setAccessible(true);
        return (String) alias.get(PushManager.getInstance());
    }

    /**
     * Encodes a blank RGB image of the given size, so the avatar test can match the size in the
     * uploaded URL.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The finally closes the stream even when reading fails.
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void loginChecksItsFieldsAndOpensMain() throws Exception {
        long id = createUser(MOBILE, "secret1", "小明");
        LoginActivity login = launch(LoginActivity.class);

        // Empty-field checks happen on the click, so assertToast suffices; the wrong password is
        // only known after the server replies, hence waitForToast.
        click(login, R.id.login_button);
        assertToast("手机号码不能为空");
        type(login, R.id.username, MOBILE);
        click(login, R.id.login_button);
        assertToast("密码不能为空");
        type(login, R.id.password, "secret2");
        click(login, R.id.login_button);
        waitForToast("密码错误");

        type(login, R.id.password, "secret1");
        click(login, R.id.login_button);
        waitForStarted(MainActivity.class);
        assertToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(id, TTApplication.getLoginUserId(app));
        assertEquals(StubServer.token(id), TTApplication.getLoginUserToken(app));
        assertEquals("小明", TTApplication.getLoginUser(app).getNickname());
        // The stored cached_account is what the next login screen is expected to show.
        assertEquals(MOBILE, SharedUtil.getString(app, "cached_account"));

        // The next login screen offers the account again.
        LoginActivity again = launch(LoginActivity.class);
        assertEquals(MOBILE, ((EditText) again.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void registerSendsTheCodeChecksTheFormAndOpensRegisterInfo() throws Exception {
        RegisterActivity register = openFromLogin(R.id.register_button, RegisterActivity.class);

        // Tapping before a number is typed gives a toast on the spot.
        click(register, R.id.fetch_verify_code);
        assertToast("请输入手机号码");
        String code = fetchCode(register, MOBILE);

        // The form checks run in order: code, then password length (5 characters rejected, 6
        // accepted), then the agreement box. Each fix lets the next check surface.
        click(register, R.id.register_button);
        assertToast("请输入验证码");
        type(register, R.id.captcha, code);
        type(register, R.id.password, "12345");
        click(register, R.id.register_button);
        assertToast("密码长度不能小于6位");
        type(register, R.id.password, "123456");
        CheckBox agreement = (CheckBox) register.findViewById(R.id.checkbox);
        // Unchecked explicitly so the test does not depend on the box's default state.
        agreement.setChecked(false);
        click(register, R.id.register_button);
        assertToast("请勾选用户协议");
        agreement.setChecked(true);
        click(register, R.id.register_button);

        waitForStarted(RegisterInfoActivity.class);
        UserInfoModel user = TTApplication.getLoginUser(app);
        assertEquals(MOBILE, user.getMobile());
        assertEquals(user.getUserId(), TTApplication.getLoginUserId(app));
        assertEquals(StubServer.token(user.getUserId()), TTApplication.getLoginUserToken(app));

        // The number is now taken.
        RegisterActivity second = launch(RegisterActivity.class);
        type(second, R.id.mobile, MOBILE);
        click(second, R.id.fetch_verify_code);
        waitForToast("该手机号已注册");
    }

    @Test
    public void forgottenPasswordIsResetAndTheUserLoggedIn() throws Exception {
        long id = createUser(MOBILE, "oldpass", "小明");
        ForgotPasswordActivity forgot = openFromLogin(R.id.forgot_password, ForgotPasswordActivity.class);
        String code = fetchCode(forgot, MOBILE);

        type(forgot, R.id.captcha, code);
        // The reset screen reuses the register_button id for its submit button.
        click(forgot, R.id.register_button);
        assertToast("请输入新密码");
        type(forgot, R.id.password, "newpass");
        click(forgot, R.id.register_button);

        waitForStarted(MainActivity.class);
        assertEquals(id, TTApplication.getLoginUserId(app));
        assertEquals(StubServer.token(id), TTApplication.getLoginUserToken(app));
        assertEquals("小明", TTApplication.getLoginUser(app).getNickname());

        // The old password no longer logs in, the new one does.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.username, MOBILE);
        type(login, R.id.password, "oldpass");
        click(login, R.id.login_button);
        waitForToast("密码错误");
        type(login, R.id.password, "newpass");
        click(login, R.id.login_button);
        waitForToast("登录成功");
    }

    @Test
    public void aSecondCodeTapAndLeavingTheScreenLeaveNoCountdownRunning() throws Exception {
        createUser(MOBILE, "oldpass", "小明");
        // Built through a controller so the test can run the activity's pause, stop and destroy
        // itself.
        ActivityController<ForgotPasswordActivity> screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        ForgotPasswordActivity forgot = screen.get();
        type(forgot, R.id.mobile, MOBILE);
        click(forgot, R.id.fetch_verify_code);
        // Both taps go out before either reply, so two countdowns could start.
        click(forgot, R.id.fetch_verify_code); // again, before the reply
        final Button button = (Button) forgot.findViewById(R.id.fetch_verify_code);
        // Waits for both replies' toasts and for a visible countdown label.
        waitUntil("both replies and a tick", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == 2 && button.getText().toString().startsWith("获取验证码(");
            }
        });
        // After destroy, any countdown still running would keep rewriting the button label.
        screen.pause().stop().destroy();
        String left = button.getText().toString();
        // Waits on wall-clock time rather than a condition, because what is checked is that
        // nothing changes.
        final long later = System.currentTimeMillis() + 1500;
        waitUntil("a second and a half", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= later;
            }
        });
        assertEquals(left, button.getText().toString());
    }

    @Test
    public void registerInfoUploadsTheCameraPhotoAndOpensMyTags() throws Exception {
        // An empty nickname makes the profile screen start without one.
        long id = loginAs(MOBILE, "secret1", "");
        RegisterInfoActivity info = launch(RegisterInfoActivity.class);

        click(info, R.id.avatar);
        // Item 0 is the camera; item 1 at the album step is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo into the row it was handed, which the app then reads.
        byte[] photo = jpeg(64, 48);
        Uri row = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The row was created by GalleryProvider.insert, so its id minus one indexes its file.
        File file = GalleryProvider.FILES.get((int) ContentUris.parseId(row) - 1);
        Files.write(file.toPath(), photo);
        // Registering the stream makes the shadow resolver return these bytes when the app opens
        // the row.
        shadowOf(app.getContentResolver()).registerInputStream(row, new FileInputStream(file));
        // No result data is passed: the photo is only in the row named by EXTRA_OUTPUT.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        click(info, R.id.gender_text);
        // Gender item 1 is expected to store gender 0, as asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(info, R.id.nickname, "小红");
        click(info, R.id.confirm_btn);

        Intent tags = waitForStarted(MyTagsActivity.class);
        assertEquals("RegisterInfoActivity", tags.getStringExtra("sourceActivity"));
        UserInfoModel user = TTApplication.getLoginUser(app);
        assertEquals(id, user.getUserId());
        assertEquals("小红", user.getNickname());
        assertEquals(0, user.getGender());
        // The URL must end in the photo's width x height, 64x48 here; on failure the message shows
        // the actual URL.
        assertTrue(user.getAvatar(), user.getAvatar().matches("http://upload\\.qiniu\\.example/avatar-.*_64x48\\.jpg"));
        // The downloaded bytes must equal the photo exactly.
        assertArrayEquals(photo, download(user.getAvatar()));
    }

    @Test
    public void registerInfoNeedsAnAvatarAndANicknameAndTakesOneFromTheAlbum() throws Exception {
        loginAs(MOBILE, "secret1", "");
        RegisterInfoActivity info = launch(RegisterInfoActivity.class);
        type(info, R.id.nickname, "小红");
        // With a nickname but no avatar, the avatar check fires first.
        click(info, R.id.confirm_btn);
        assertToast("请添加头像");

        File picked = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg(32, 32));
        // FILES was cleared before the test, so this file is row id 1, the id the album result
        // returns below.
        GalleryProvider.FILES.add(picked);
        click(info, R.id.avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(info).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        // The avatar view's tag holds the path read from the row's _data column.
        assertEquals(picked.getPath(), info.findViewById(R.id.avatar).getTag());

        // With an avatar now set, an empty nickname is the only failing check.
        type(info, R.id.nickname, "");
        click(info, R.id.confirm_btn);
        assertToast("请填写昵称");
    }

    /** Binds the push alias as the app does once the push client has its id. */
    private void bindAlias(final long id) throws Exception {
        // The alias is set some time after initialize, hence the wait.
        PushManager.getInstance().initialize(app);
        waitUntil("the alias", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return String.valueOf(id).equals(alias());
            }
        });
    }

    private void assertLoggedOut() throws Exception {
        waitForStarted(LoginActivity.class);
        assertNull(alias());
        // Logged-out state is id -1 and an empty token.
        assertEquals(-1, TTApplication.getLoginUserId(app));
        assertEquals("", TTApplication.getLoginUserToken(app));
    }

    @Test
    public void logoutFromSettingsTellsTheServerAndUnbindsTheAlias() throws Exception {
        final long id = loginAs(MOBILE, "secret1", "小明");
        // Kept before logout because TTApplication's token is empty afterwards.
        final String token = TTApplication.getLoginUserToken(app);
        bindAlias(id);
        SettingsActivity settings = launch(SettingsActivity.class);

        click(settings, R.id.log_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出登录?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertLoggedOut();
        assertTrue(settings.isFinishing());
        // The server forgot the token it was sent.
        waitUntil("the server to drop the token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !token.equals(StubServer.token(id));
            }
        });
    }

    @Test
    public void aStaleTokenBringsTheDialogThatLogsOut() throws Exception {
        long id = loginAs(MOBILE, "secret1", "小明");
        bindAlias(id);
        // The same account logs in on another phone: this phone's token goes stale (812).
        final boolean[] elsewhere = new boolean[1];
        // Logs in again through the app's own request class, so the server issues a new token and
        // this phone's stored one goes stale.
        new LoginRequest(app, MOBILE, "secret1", new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                elsewhere[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }).request();
        waitUntil("the other login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return elsewhere[0];
            }
        });

        // Main starts with the stale token still stored; the test expects this to bring up the
        // dialog.
        launch(MainActivity.class);
        waitUntil("the dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog is null until some dialog has been created, hence the null
                // check.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的帐号在别的设备登录!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertLoggedOut();
    }
}
