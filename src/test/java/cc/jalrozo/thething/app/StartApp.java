/*
 * Launches LaunchActivity, waits for it to start the next activity and builds that one. It then
 * prints its class name and renders its window into a PNG file.
 */
package cc.jalrozo.thething.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cc.jalrozo.thething.app.startup.activities.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): launches the app at LaunchActivity with the server replacement running,
 * follows it to the screen it reaches, prints which activity that is and writes target/start.png.
 * Not a test by name, so `mvn test` leaves it out; run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // With no intent given, the base class makes one aimed at LaunchActivity on the test
        // application.
        Activity activity = launch(LaunchActivity.class);
        final Intent[] next = new Intent[1];
        waitUntil("the screen after the launch screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Takes the first activity the app starts, whatever its class.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The started intent names its class as a string, so it is loaded here and narrowed to
        // Activity before Robolectric can build it.
        Class<? extends Activity> reached = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(reached, next[0]).setup().get();
        // The condition always holds, so this only idles the looper once for 10 ms and sleeps 10
        // ms, letting posted layout work run before drawing.
        waitUntil("the screen to settle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        System.out.println("The app reached " + reached.getName());

        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates the target directory if it is absent so the stream can be opened.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
