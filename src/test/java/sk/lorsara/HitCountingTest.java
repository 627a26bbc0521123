/*
 * Sends MobilePlugin hits to FeedServer and checks what it records: request paths, the cookies
 * hits carry and the plugin's log lines. openArticle starts the app, taps the first title-page
 * article, sets up its ArticleActivity and takes the service intent that the application started.
 * setPrefix points the plugin's server-prefix preference at FeedServer's port. send builds the
 * service and runs handleIntent, so each hit is recorded before the next assertion. Each test sets
 * the prefix before it sends, since startApp writes its own prefix into the same preference.
 */
package sk.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Display;
import android.widget.ListView;

import com.gemius.sdk.MobilePlugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import sk.lorsara.activities.article.ArticleActivity;
import sk.lorsara.activities.main.MainActivity;
import sk.prosoft.lorsara.R;

/** Hits sent by MobilePlugin, pointed at the stand-in by its server-prefix preference. */
public class HitCountingTest extends FeedTestCase {
    /**
     * Kept so the first test can compare the hit's extra parameter with the idArticle extra that
     * the tapped row put on the article intent.
     */
    private Intent articleIntent;

    /**
     * The preferences file the plugin reads, named by MobilePlugin.SHARED_PREFS_NAME, opened in
     * the test application's context.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the value is stored before the caller goes on to send; the
     * tests pass host, FeedServer's port and a trailing slash, and the recorded hit path follows
     * it.
     */
    private static void setPrefix(String prefix) {
        prefs().edit().putString(MobilePlugin.SERVERPREFIX, prefix).commit();
    }

    /** Starts the app, opens the first article of the title page and returns the service intent. */
    private Intent openArticle() {
        MainActivity main = startApp();
        ((ListView) main.findViewById(R.id.rubric_list)).performItemClick(null, 2, 0);
        articleIntent = shadowOf(main).getNextStartedActivity();
        // The service intent is only read here; the service itself runs later, in send.
        Robolectric.buildActivity(ArticleActivity.class, articleIntent).setup();
        // Must come after startApp, which stores a default prefix of its own in this preference
        // (see the second test).
        setPrefix("localhost:" + server.getPort() + "/");
        return shadowOf(main.getApplication()).getNextStartedService();
    }

    private static void send(Intent intent) {
        // handleIntent runs on the calling thread, so the hit, the cookie and the log line all
        // exist once this returns.
        Robolectric.buildIntentService(MobilePlugin.class, intent).create().handleIntent();
    }

    /**
     * The most recent request path FeedServer recorded.
     */
    private static String lastHit() {
        List<String> hits = server.getHits();
        return hits.get(hits.size() - 1);
    }

    @Test
    public void openingAnArticleSendsOneHit() {
        Intent intent = openArticle();
        // Counted after openArticle, whose app start makes requests of its own, so that only this
        // send is measured.
        int before = server.getHits().size();
        send(intent);

        assertEquals(MobilePlugin.class.getName(), intent.getComponent().getClassName());
        assertEquals(before + 1, server.getHits().size());
        Display display = RuntimeEnvironment.getApplication().getSystemService(
                android.view.WindowManager.class).getDefaultDisplay();
        String hit = lastHit();
        // The article's hit is a view with hsrc=1, which is the value the PVTYPE_FULL case gives
        // in hitTypeGivesEventTypeAndSource.
        assertTrue(hit, hit.startsWith("/.hit.gemius.pl/redot.gif?l=60&id=GEMIUS_IDENTIFIER_PLACEHOLDER&et=view&hsrc=1&"));
        // The screen parameter is the default display's width x height in pixels.
        assertTrue(hit, hit.contains("&screen=" + display.getWidth() + "x" + display.getHeight() + "&"));
        assertTrue(hit, hit.endsWith("&extra=" + articleIntent.getStringExtra("idArticle")));
    }

    @Test
    public void settingsMissingFromTheIntentComeFromPreferences() {
        startApp();
        // Starting the app writes a default prefix, which the next line overwrites.
        assertEquals("gask", prefs().getString(MobilePlugin.SERVERPREFIX, null));
        setPrefix("localhost:" + server.getPort() + "/");
        // The identifier, extra parameters ("a b") and hit type ACTION come only from preferences,
        // because the intent below holds nothing but a hit type of 0.
        prefs().edit().putString(MobilePlugin.IDENTIFIER, "prefsId")
                .putString(MobilePlugin.EXTRAPARAMS, "a b").putInt(MobilePlugin.HITTYPE, MobilePlugin.ACTION).commit();
        // A hit type of 0 counts as absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobilePlugin.class)
                .putExtra(MobilePlugin.HITTYPE, 0);
        send(intent);
        // ACTION read from preferences gives et=action&hsrc=3, and the extra "a b" is form-encoded
        // as a+b.
        assertTrue(lastHit(), lastHit().startsWith("/.hit.gemius.pl/redot.gif?l=60&id=prefsId&et=action&hsrc=3&"));
        assertTrue(lastHit(), lastHit().endsWith("&extra=a+b"));

        int before = server.getHits().size();
        // With no identifier in either the intent or the preferences, the service sends nothing,
        // so the hit count stays the same.
        prefs().edit().remove(MobilePlugin.IDENTIFIER).commit();
        send(intent);
        assertEquals(before, server.getHits().size());
    }

    @Test
    public void cookieSetByTheServerIsSentBackByANewInstance() {
        // The first hit goes out with no cookie. FeedServer answers it with one, and the second
        // send builds a new service instance that still sends a Gmid= cookie, so the cookie
        // outlives the instance.
        Intent intent = openArticle();
        send(intent);
        List<String> cookies = server.getHitCookies();
        assertNull(cookies.get(cookies.size() - 1));

        send(intent);
        cookies = server.getHitCookies();
        assertTrue(String.valueOf(cookies), cookies.get(cookies.size() - 1).startsWith("Gmid="));
    }

    @Test
    public void hitTypeGivesEventTypeAndSource() {
        setPrefix("localhost:" + server.getPort() + "/");
        // 7 matches no known type and falls back to et=view&hsrc=0. No app start is needed,
        // because the identifier comes in the intent.
        int[] types = {MobilePlugin.PVTYPE_FULL, MobilePlugin.PVTYPE_PARTIAL, MobilePlugin.ACTION, 7};
        String[] expected = {"et=view&hsrc=1", "et=view&hsrc=2", "et=action&hsrc=3", "et=view&hsrc=0"};
        for (int i = 0; i < types.length; i++) {
            send(new Intent().putExtra(MobilePlugin.IDENTIFIER, "id").putExtra(MobilePlugin.HITTYPE, types[i]));
            assertTrue(lastHit(), lastHit().contains("&" + expected[i] + "&"));
        }
    }

    @Test
    public void onlyAnsweredHitsCountAsDelivered() throws Exception {
        // Answers the status named by the first path segment; 302 redirects to a 200.
        HttpServer status = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A request path such as /302/redot.gif splits on '/' into an empty first element, then
        // the status code at index 1.
        status.createContext("/", ex -> {
            int code = Integer.parseInt(ex.getRequestURI().getPath().split("/")[1]);
            if (code == 302) ex.getResponseHeaders().add("Location", "/200/redot.gif");
            // Only 200 and 500 carry the two-byte body; -1 tells HttpServer that no body follows.
            ex.sendResponseHeaders(code, code == 200 || code == 500 ? 2 : -1);
            if (code == 200 || code == 500) ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        status.start();
        int closed;
        // Binds an ephemeral port and closes it at once, leaving a port number to connect to where
        // the socket no longer listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            String[] prefixes = {"200/", "302/", "204/", "500/"};
            // 302 is followed to /200/redot.gif and so succeeds. 204 counts as failed although it
            // is a 2xx code, the same as 500.
            String[] expected = {"succeeded.", "succeeded.", "failed.", "failed."};
            for (int i = 0; i < prefixes.length; i++) {
                setPrefix("127.0.0.1:" + status.getAddress().getPort() + "/" + prefixes[i]);
                send(new Intent().putExtra(MobilePlugin.IDENTIFIER, "id"));
                assertEquals(prefixes[i], "Request for 'id' " + expected[i], lastLog());
            }
            // A refused connection is logged as failed too.
            setPrefix("127.0.0.1:" + closed + "/");
            send(new Intent().putExtra(MobilePlugin.IDENTIFIER, "id"));
            assertEquals("Request for 'id' failed.", lastLog());
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            status.stop(0);
        }
    }

    private static String lastLog() {
        // ShadowLog captures what the plugin logs under its tag; the last entry reports the
        // outcome of the latest send.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GemiusMobilePlugin");
        return logs.get(logs.size() - 1).msg;
    }
}
