/*
 * Exercises LaunchActivity's update check and routing. StubServer publishes a release, the test
 * waits for the update AlertDialog and then follows either the download handed to the package
 * installer or the failure toast; without a release, or with a stored token, it checks which
 * activity is started next. waitForUpdateDialog polls ShadowDialog, and started activities are
 * read from the shadow application because Robolectric records them without running them.
 */
package cc.jalrozo.thething.app.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cc.jalrozo.thething.app.AppTestBase;
import cc.jalrozo.thething.app.R;
import cc.jalrozo.thething.app.common.utils.SharedUtil;
import cc.jalrozo.thething.app.startup.activities.LaunchActivity;
import cc.jalrozo.thething.app.startup.activities.MainActivity;
import cc.jalrozo.thething.app.startup.activities.WelcomeActivity;
import cc.jalrozo.thething.app.user.auth.activities.LoginActivity;
import cc.jalrozo.thething.app.user.auth.activities.RegisterActivity;
import cc.jalrozo.thething.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchActivityTest extends AppTestBase {

    /**
     * Polls because the dialog only appears once the release check has answered, not during
     * launch.
     */
    private AlertDialog waitForUpdateDialog() throws Exception {
        waitUntil("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
        // 50000 bytes in a pattern that repeats every 256, so the byte-for-byte comparison after
        // the download catches truncation or reordering.
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        StubServer.publishRelease(2, "1.1", false, "修复了一些问题", apk);
        launch(LaunchActivity.class);

        AlertDialog dialog = waitForUpdateDialog();
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        // A release that is not forced keeps the cancel button.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // One-element array so the anonymous Callable can hand the intent out;
        // getNextStartedActivity removes it from the queue, so it must be kept when found.
        final Intent[] install = new Intent[1];
        waitUntil("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = shadowOf(app).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is written to the public Downloads directory under a fixed name, and the
        // installer intent points at that file.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "TheThing.apk");
        assertEquals(Uri.fromFile(downloaded), install[0].getData());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void forcedReleaseHasNoCancelAndAFailedDownloadToasts() throws Exception {
        StubServer.publishRelease(3, "2.0", true, "必须更新", new byte[10]);
        launch(LaunchActivity.class);

        AlertDialog dialog = waitForUpdateDialog();
        // A forced release hides the negative button, leaving only the update action.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // The server goes away before the download starts.
        StubServer.stop();
        // The download now fails, and the failure has to surface as a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the failure toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "新版本下载失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void withoutUpdateGoesToWelcomeAfterThreeSecondsThenToLoginOrRegister() throws Exception {
        // No release is published, so after its delay LaunchActivity starts WelcomeActivity and
        // finishes itself.
        LaunchActivity launch = launch(LaunchActivity.class);
        Intent welcome = waitForStarted(WelcomeActivity.class);
        assertTrue(launch.isFinishing());

        WelcomeActivity activity = launch(WelcomeActivity.class, welcome);
        activity.findViewById(R.id.login_button).performClick();
        // Each getNextStartedActivity call takes one intent off the queue, so the second assertion
        // reads the intent of the register click.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.register_button).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoginGoesToMainAndKeepsTheOpeningLink() throws Exception {
        // A token stored under this file and key counts as a stored login.
        SharedUtil.putString(app, "user_info_shared_file", "user_token", "a-token");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("thething://open?t=1&i=7"));
        intent.setClass(app, LaunchActivity.class);
        launch(LaunchActivity.class, intent);
        waitForStarted(MainActivity.class);
        // The opening link is kept verbatim for MainActivity to act on once it starts.
        assertEquals("thething://open?t=1&i=7", SharedUtil.getString(app, "user_shared_url"));
    }
}
