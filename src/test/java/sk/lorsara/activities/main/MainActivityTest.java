/*
 * Tests MainActivity's lists against FeedServer: the title page, the sections popup menu, rubric
 * lists that page in windows of 20, the day view of the chronology with its calendar,
 * pull-to-refresh, failed and offline fetches, and the stored database version. The helpers read
 * every adapter row as text, header views included, click rows and idle, count recorded requests
 * that contain a fragment, and pick popup items by title. Each click or pick idles the main
 * looper, so the fetches, which FeedTestCase runs inline, have updated the list before the
 * assertions run.
 */
package sk.lorsara.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sk.lorsara.FeedTestCase;
import sk.lorsara.activities.LorsaraApplication;
import sk.lorsara.activities.article.ArticleActivity;
import sk.lorsara.activities.main.titlepage.TitlePageAdapter;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

public class MainActivityTest extends FeedTestCase {
    /**
     * The day format used in the chronology's request URLs.
     */
    private static final String DAY = "yyyy-MM-dd";

    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.rubric_list);
        List<String> rows = new ArrayList<>();
        // Counts from 0, so header views such as the title page's pager are among the rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static void click(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.rubric_list);
        // The position counts header views as well.
        list.performItemClick(null, row, 0);
        idle();
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header_title)).getText().toString();
    }

    private static SwipeRefreshLayout spinner(Activity activity) {
        return activity.findViewById(R.id.list_container);
    }

    private static int requests(String part) {
        int count = 0;
        for (String request : server.getRequests()) {
            if (request.contains(part)) count++;
        }
        return count;
    }

    /** Opens the sections menu and picks the item with the title given; returns all titles. */
    private static List<String> menu(MainActivity activity, String pick) {
        activity.findViewById(R.id.header_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            titles.add(item.getTitle().toString().trim());
            // Compared trimmed, in the same form as collected in titles.
            if (item.getTitle().toString().trim().equals(pick)) {
                // Calls the popup's listener directly, as a tap on the item would, then idles so
                // the list fetch completes.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
            }
        }
        return titles;
    }

    private static Intent nextArticle(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started activity is an ArticleActivity.
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void titlePageRefreshesAndOpensArticlesAndSections() throws Exception {
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add); // the replies come after the page is built
        MainActivity activity = startApp();
        // Back to inline, so the released fetches and any later ones run at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Released only after startApp has built the page, so the list must refill from replies
        // that arrive late: 11 rows, the pager plus 10.
        fetches.forEach(Runnable::run);
        idle();
        assertEquals(11, ((ListView) activity.findViewById(R.id.rubric_list)).getCount());
        pull(spinner(activity));
        // Two requests containing spHp: one at start and one from the pull.
        assertEquals(2, requests("spHp"));
        assertFalse(spinner(activity).isRefreshing());
        // Leaving out the pager row leaves the 10 section and article rows.
        assertEquals(10, rows(activity).size() - 1);

        click(activity, 3); // the pager is row 0, so this is the section's second article
        Intent intent = nextArticle(activity);
        assertEquals("2", intent.getStringExtra("idArticle"));
        assertEquals("domace", intent.getStringExtra("idSection"));
        assertEquals("all", intent.getStringExtra("idRubric"));
        // The extras tell ArticleActivity the article, section and rubric, and that it was opened
        // from the title page.
        assertTrue(intent.getBooleanExtra("fromTitlePage", false));

        ViewPager pager = activity.findViewById(R.id.titlepage_pager);
        // Pager page 0 opens article 101 under section HomePage.
        pager.getChildAt(0).performClick();
        intent = nextArticle(activity);
        assertEquals("101", intent.getStringExtra("idArticle"));
        assertEquals("HomePage", intent.getStringExtra("idSection"));

        click(activity, 7); // the section row "Šport"
        assertEquals("Šport", header(activity));
        assertEquals(1, requests("list=sport:all"));
        // Opened from its section row, the list starts with an article, while a rubric picked from
        // the menu starts with the rubric's title row.
        assertTrue(rows(activity).get(0).startsWith("Hokejisti zvíťazili"));
    }

    @Test
    public void menuListsTheSectionsWithTheirRubricsAndOpensThem() {
        MainActivity activity = startApp();
        List<String> titles = menu(activity, "Futbal");
        // Each section is followed by Všetko and its rubrics; 24 hodín and Reportér have none.
        assertEquals("[Domáce, Všetko, Politika, Regióny, Svet, Všetko, Európa, Šport, Všetko, Futbal, Hokej,"
                + " Ekonomika, Všetko, 24 hodín, Reportér]", titles.toString());
        // Picking a rubric puts its section's name in the header.
        assertEquals("Šport", header(activity));
        List<String> rows = rows(activity);
        // The Futbal title row plus 2 articles.
        assertEquals(3, rows.size());
        assertEquals("Futbal|", rows.get(0));
        assertTrue(rows.get(1).startsWith("Futbalisti spoznali súperov v kvalifikácii"));

        menu(activity, "Svet");
        assertEquals("Svet", header(activity));
        assertEquals(4, rows(activity).size());
    }

    @Test
    public void rubricListShowsItsHeaderAndEveryArticleOpensAndRefreshes() throws Exception {
        MainActivity activity = startApp();
        menu(activity, "Politika");
        List<String> rows = rows(activity);
        assertEquals("Politika|", rows.get(0));
        assertEquals(14, rows.size()); // the header and all 13 articles
        assertTrue(rows.get(13).startsWith("Krátka správa z domova č. 24"));

        // Row 1 is the first article after the title row, hence position 0 and rubric politika.
        click(activity, 1);
        Intent intent = nextArticle(activity);
        assertEquals("101", intent.getStringExtra("idArticle"));
        assertEquals("politika", intent.getStringExtra("idRubric"));
        assertEquals(0, intent.getIntExtra("position", -1));

        pull(spinner(activity));
        // Two requests: the first load and the pull.
        assertEquals(2, requests("list=domace:politika"));
        assertFalse(spinner(activity).isRefreshing());
        assertEquals(14, rows(activity).size());

        LorsaraDao.deleteRubric("domace", "politika");
        // After the rubric is deleted, onResume rebuilds the list, and only the title row is left.
        activity.onResume(); // back from an article
        assertEquals("[Politika|]", rows(activity).toString());
    }

    @Test
    public void theLastRowOfAWindowLoadsTheNext20Once() throws Exception {
        MainActivity activity = startApp();
        menu(activity, "Domáce");
        ListView list = activity.findViewById(R.id.rubric_list);
        // A rubric's first window holds 20 articles.
        assertEquals(20, list.getAdapter().getCount());
        // Position 18 is not the last of the window, so it asks for nothing.
        list.getAdapter().getView(18, null, list);
        assertEquals(0, requests("listOffset"));
        // Position 19, the last, asks for the next window; the second getView for it sends no
        // second request.
        list.getAdapter().getView(19, null, list);
        list.getAdapter().getView(19, null, list);
        idle();
        assertEquals(1, requests("list=domace:all&listOffset=20&listCount=20"));
        // 20 + the 5 articles of the second window.
        assertEquals(25, list.getAdapter().getCount());

        pull(spinner(activity)); // the first 20 again, and the end of the list pages again
        assertEquals(20, list.getAdapter().getCount());
        // The count kept for domace/all drops back to 20, so position 19 is the end of the list
        // again.
        assertEquals(20, LorsaraApplication.getCountForRubricID("domace", "all"));
        list.getAdapter().getView(19, null, list);
        idle();
        // A second request for offset 20.
        assertEquals(2, requests("list=domace:all&listOffset=20&listCount=20"));
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void chronologyShowsADayAndItsCalendarPicksAnother() throws Exception {
        MainActivity activity = startApp();
        menu(activity, "24 hodín");
        String today = new SimpleDateFormat(DAY).format(new Date());
        // The day view asks for today's date when it opens.
        assertEquals(1, requests("?list=sk_24h:all&date=" + today));
        assertEquals("24 hodín", header(activity));
        List<String> rows = rows(activity);
        assertEquals(10, rows.size()); // the date and today's 9 articles
        // Each article row shows an HH:mm time followed by its text.
        assertTrue(rows.get(1), rows.get(1).matches("\\d\\d:\\d\\d\\|.+\\|"));

        View calendarButton = activity.findViewById(R.id.header_calendar_btn);
        View calendar = activity.findViewById(R.id.chronology_calendar);
        assertEquals(View.VISIBLE, calendarButton.getVisibility());
        calendarButton.performClick();
        assertEquals(View.VISIBLE, calendar.getVisibility());

        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        CaldroidFragment caldroid = (CaldroidFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.chronology_calendar);
        // Calls the calendar's listener as a tap on a date would; the list refetches for that date
        // and the calendar hides.
        caldroid.getCaldroidListener().onSelectDate(yesterday, null);
        idle();
        assertEquals(1, requests("date=" + new SimpleDateFormat(DAY).format(yesterday)));
        // The date row plus 6 articles.
        assertEquals(7, rows(activity).size());
        assertEquals(View.GONE, calendar.getVisibility());

        pull(spinner(activity));
        assertEquals(2, requests("date=" + new SimpleDateFormat(DAY).format(yesterday)));
        // Index 19 asks for the next window of the chosen day, not of today.
        activity.loadNextArticlesChronologyList(19);
        assertEquals(1, requests("index.php?list=sk_24h:all&date=" + new SimpleDateFormat(DAY).format(yesterday)
                + "&listOffset=20&listCount=20"));
    }

    @Test
    public void aFailedFetchStillStopsTheSpinner() throws Exception {
        MainActivity activity = startApp();
        String port = System.getProperty("http.proxyPort");
        // Restored in finally even when pull throws, so that the port change is confined to this
        // pull.
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            pull(spinner(activity));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The spinner stops and the 11 rows stay as they were.
        assertFalse(spinner(activity).isRefreshing());
        assertEquals(11, rows(activity).size());
    }

    @Test
    public void offlineNoFetchStartsAndTheAlertShowsOnce() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = startApp();
        pull(spinner(activity));
        // Neither the start nor the pull sent a request.
        assertTrue(server.getRequests().isEmpty());
        assertFalse(spinner(activity).isRefreshing());
        // A single dialog, even though both the start and the pull found no network.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Nie ste pripojený na internet", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\\|")[0]);
    }

    @Test
    public void theDatabaseVersionIsStoredSoHashesSurviveTheNextStart() {
        MainActivity activity = startApp();
        // The database version is saved under versionDB in the activity's private preferences.
        assertEquals(LorsaraDao.getVersion(), activity.getPreferences(Context.MODE_PRIVATE).getInt("versionDB", 0));
        startApp();
        // Of the two starts, exactly one sends the sections request with this hash.
        assertEquals(1, requests("sections&useCssService&hash=sekcie-1"));
    }

    @Test
    public void titlePageRowsMapSectionsAndArticles() {
        MainActivity activity = startApp();
        ListView list = activity.findViewById(R.id.rubric_list);
        // Unwrapped from the HeaderViewListAdapter, so positions leave out the pager header.
        TitlePageAdapter adapter = (TitlePageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.append(adapter.getItemViewType(i) == TitlePageAdapter.ARTICLE_VIEW_TYPE ? 'A' : 'S');
        }
        // A section with three articles, then three section-and-article pairs: 10 rows.
        assertEquals("SAAASASASA", types.toString());
        assertEquals(0, adapter.getIdForPosition(1));
        assertEquals(2, adapter.getIdForPosition(3));
        assertEquals(3, adapter.getIdForPosition(6));
        assertEquals(5, adapter.getIdForPosition(10));
    }
}
