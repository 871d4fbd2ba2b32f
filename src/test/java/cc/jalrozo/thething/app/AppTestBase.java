/*
 * Shared setup for the Robolectric tests. Before each test it starts and resets StubServer and
 * clears the app's cached database and address-book singletons. After each test it releases the
 * request queue and stops the server. Tests drive the app by launching activities and then polling
 * with waitUntil, which advances the main looper along with real time so that network replies
 * posted back to the main thread get delivered. loginAs and createUser seed accounts on StubServer
 * in the form the app itself would send.
 */
package cc.jalrozo.thething.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cc.jalrozo.thething.app.common.http.TTRequestManager;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.common.utils.AES;
import cc.jalrozo.thething.app.common.utils.MD5;
import cc.jalrozo.thething.app.db.DaoMasterManager;
import cc.jalrozo.thething.app.user.addressBook.manager.AddressBookDataManager;
import cc.jalrozo.thething.app.user.auth.request.LoginRequest;
import cc.jalrozo.thething.app.user.auth.response.LoginResponse;
import cc.jalrozo.thething.stub.StubServer;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the server replacement, started fresh for the test, and waits for the
 * app's replies by idling the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void startServer() throws Exception {
        // The start runs first and the reset second, so every test begins with empty server data,
        // even when the server is still up from an earlier test.
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // The database and address-book managers keep the context they were first made with; each
        // test has its own application and data dir.
        for (Field instance : new Field[]{DaoMasterManager.class.getDeclaredField("ourInstance"),
                AddressBookDataManager.class.getDeclaredField("manager")}) {
            // The fields are private statics, so reflection is needed. Setting them to null makes
            // the next getInstance build a fresh manager on this test's application.
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() throws Exception {
        // The request manager is released before the server stops, so no pending request from this
        // test reaches the next one.
        TTRequestManager.getInstance(app).release();
        StubServer.stop();
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; fails
     * after 20 s.
     */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time because the replies come from real network threads,
        // not from the looper's simulated clock.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Each pass moves the looper clock by 10 ms and then sleeps 10 ms, so delayed posts
            // and real replies advance together. Twenty seconds gives about a thousand passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            if (condition.call()) {
                return;
            }
        }
        // Only reached when the condition never held before the deadline. The message names what
        // was awaited.
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() runs the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(app, activityClass));
    }

    /** Waits for the app to start an activity of the given class and returns that intent. */
    protected Intent waitForStarted(final Class<?> activityClass) throws Exception {
        // A one-element array lets the anonymous callback hand the matching intent back out.
        final Intent[] found = new Intent[1];
        waitUntil(activityClass.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Started intents are consumed as they are read. Ones for other activities are
                // dropped, so a later wait cannot see them.
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null
                            && intent.getComponent().getClassName().equals(activityClass.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Creates an account and logs it in as LoginActivity does: the app's LoginRequest, its reply
     * stored through TTApplication. Returns the user id.
     */
    protected long loginAs(String mobile, String password, String nickname) throws Exception {
        long userId = createUser(mobile, password, nickname);
        // Holds the login reply once the listener runs on the main looper. It stays null until
        // then.
        final JSONObject[] reply = new JSONObject[1];
        new LoginRequest(app, mobile, password, new TTResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                reply[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                fail("login failed: " + error);
            }
        }).request();
        waitUntil("the login reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        // The stored user data is what the app reads as the logged-in user on its next screens.
        TTApplication.putLoginUserToFileCache(app, new LoginResponse(reply[0]).getData());
        return userId;
    }

    /** Creates an account on the server replacement with the password the app would send. */
    protected static long createUser(String mobile, String password, String nickname) throws Exception {
        // The password is MD5-hashed and then AES-encrypted, the same as the app's login request
        // does, so the stored credential matches what LoginRequest sends.
        return StubServer.createUser(mobile, AES.encrypt(MD5.MD5Hashing(password)), nickname);
    }
}
