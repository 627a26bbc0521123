package sk.lorsara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sk.lorsara.activities.main.MainActivity;
import stubs.FeedServer;

/**
 * Runs the app under Robolectric against the stand-in feed server, which the JVM reaches as its
 * HTTP proxy. Feed fetches run at once on the calling thread, so a test only has to idle the main
 * looper to see their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestCase {
    protected static FeedServer server;

    @Before
    public void startServer() throws Exception {
        server = FeedServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void runFetchesInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the text views in the tree, in layout order. */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Pulls the list down as a reader does: the spinner shows and the page's refresh runs. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /** Starts the app as Android does: the application, then the launcher activity. */
    protected static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }
}
