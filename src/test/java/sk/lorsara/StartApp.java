/*
 * Nothing is asserted here: the run's output is the printed list of texts and the image file.
 */
package sk.lorsara;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import sk.lorsara.activities.main.MainActivity;
import stubs.FeedServer;

/**
 * The start command (not a test, run alone with -Dtest=StartApp): starts the stand-in feed server,
 * points the JVM's HTTP proxy at it, launches the app as Android does, lets the fetches and image
 * loads finish, prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // No executor is overridden here, so fetches run as the app schedules them, and the wait
        // loop mixes looper idling with real sleeps.
        FeedServer server = FeedServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 60 rounds of 100 ms of main-looper time plus 50 ms of real sleep: about 6 s of looper
        // clock and 3 s of wall time for fetches and image loads to post their results.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        print(screen, shown);
        System.out.println("== The screen shows ==\n" + shown);

        // The size comes from the decor view's layout; the w360dp-h640dp-mdpi qualifier gives a
        // 360x640 dp screen, which at mdpi is 360x640 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved target/screen.png ==");
        server.stop();
    }

    private static void print(View view, StringBuilder shown) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out, and line breaks become spaces so that each text prints as
        // a single line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
