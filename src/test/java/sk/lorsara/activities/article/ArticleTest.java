/*
 * Drives ArticleActivity against FeedServer: opening from the title page or a section, paging into
 * the next batch, refresh, sharing, comments, galleries, links and the like view, then some rules
 * of LorsaraDao, the article pager and the discussion parser. The helpers chain: startApp, tap a
 * row, open the activity that the tap started, then reach the pager's current ArticlePage and its
 * WebView. When fetches are deferred, the AsyncTask executor queues them in fetches, so a test can
 * see what is shown before the replies arrive and then release them with fetchAll. laidOut makes
 * the WebView report a finished 800 px page so that the views placed under the text appear.
 */
package sk.lorsara.activities.article;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.*;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;

import sk.lorsara.FeedTestCase;
import sk.lorsara.activities.LorsaraApplication;
import sk.lorsara.activities.article.gallery.ArticleGalleryActivity;
import sk.lorsara.activities.xmlparser.XMLCommentaryHandler;
import sk.lorsara.model.*;
import sk.prosoft.lorsara.R;

public class ArticleTest extends FeedTestCase {
    /**
     * An instance field, so each test starts with an empty queue; it only fills while the executor
     * is overridden to add to it.
     */
    List<Runnable> fetches = new ArrayList<>();

    /**
     * Idles after the click so that the started intent is queued before open reads it; returns the
     * activity so calls can be chained.
     */
    static Activity tap(Activity a, int row) {
        ((ListView) a.findViewById(R.id.rubric_list)).performItemClick(null, row, 0);
        idle();
        return a;
    }

    static ArticleActivity open(Activity from) {
        // Consumes the next started intent, so each call opens the intent from the latest tap or
        // click not yet opened.
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    /** Article 1, opened from its title page row; with `deferred` its fetches wait in `fetches`. */
    ArticleActivity article1(boolean deferred) {
        Activity main = startApp();
        // Overridden after startApp, so the title page still loads inline and only the article
        // screen's fetches are held back.
        if (deferred) ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        return open(tap(main, 2));
    }

    void fetchAll() {
        // Runs one fetch and then idles, so fetches queued by earlier results are also run, in the
        // order they were queued.
        while (!fetches.isEmpty()) { fetches.remove(0).run(); idle(); }
    }

    static ArticlePage page(ArticleActivity a) {
        return ((ArticleViewPagerAdapter) a.getPagerAdapter()).getCurrentPage();
    }

    static WebView web(ArticleActivity a) {
        return page(a).findViewById(R.id.article_web_view);
    }

    static boolean shows(ArticleActivity a, String html) {
        // Looks only at the HTML last handed to loadDataWithBaseURL, so only the latest load
        // counts.
        return shadowOf(web(a)).getLastLoadDataWithBaseURL().data.contains(html);
    }

    /** The page reports it has loaded, 800 px high, as a device's WebView does; then it redraws. */
    static WebView laidOut(ArticleActivity a) {
        WebView wv = web(a);
        // mProvider is the object the WebView delegates to; its first interface is the type the
        // proxy implements.
        Object real = ReflectionHelpers.getField(wv, "mProvider");
        Class<?> p = real.getClass().getInterfaces()[0];
        // Progress 100 and content height 800 make the page look loaded, and its scroll range
        // comes as 800 through a proxied scroll delegate; every other call goes to the real
        // provider.
        ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(p.getClassLoader(), new Class<?>[] {p}, (o, m, x) ->
                switch (m.getName()) {
                    case "getProgress" -> 100;
                    case "getContentHeight" -> 800;
                    case "getScrollDelegate" -> Proxy.newProxyInstance(p.getClassLoader(), new Class<?>[] {m.getReturnType()},
                            (o2, m2, x2) -> m2.getName().equals("computeVerticalScrollRange") ? 800 : 0);
                    default -> m.invoke(real, x);
                }));
        // Redrawn after the swap, so code that runs on drawing reads the proxied values.
        wv.invalidate();
        idle();
        return wv;
    }

    static long requests(String part) {
        // Counts recorded request URLs that contain the fragment; a fragment such as article=1&
        // keeps article=10 from matching.
        return server.getRequests().stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void readingShowsTitleAndPerexThenFullTextAndBackCloses() {
        ArticleActivity a = article1(true);
        // shown from the cache while the section's list is still on its way
        assertTrue(shows(a, "Parlament rokuje o rozpočte na budúci rok</h2></div>Poslanci začali debatu"));
        // Once the fetches are released, the full text replaces the cached title and perex inside
        // the page's style block.
        fetchAll();
        assertTrue(shows(a, "<style>body{font-family:sans-serif"));
        assertTrue(shows(a, "<p>Minister financií predstavil"));
        a.getPager().setCurrentItem(0); // the list's first article
        idle();
        assertTrue(shows(a, "<p>Vláda na mimoriadnom rokovaní"));
        // The page's progress view is gone once the text is shown.
        assertEquals(View.GONE, page(a).findViewById(R.id.page_progress).getVisibility());
        a.findViewById(R.id.header_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void swipingGoesOnAndTheNextBatchFillsTheLoadingPage() {
        // startApp, then tap row 1 of the title page (the section row), then row 2 of the
        // section's list.
        ArticleActivity a = open(tap(tap(startApp(), 1), 2)); // section Domáce, its article 2
        assertEquals("2 21", a.getPager().getCurrentItem() + " " + a.getPagerAdapter().getCount()); // 20, loading page
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        // Fetches are held back from here, so the page at index 20, after the first 20 articles,
        // can be seen while it is still loading; stepping one page at a time reaches it.
        for (int i = 3; i <= 20; i++) { a.getPager().setCurrentItem(i); idle(); }
        View loading = page(a).findViewById(R.id.page_progress);
        assertEquals(View.VISIBLE, loading.getVisibility());
        fetchAll();
        // One request for offset 20 with count 20. The 5 articles it returns join the 20 already
        // loaded, so 20 + 5 articles plus a new loading page make 26, and the old loading view is
        // hidden.
        assertEquals("1 26 " + View.GONE, requests("list=domace:all&listOffset=20&listCount=20") + " " + a.getPagerAdapter().getCount()
                + " " + loading.getVisibility());
        assertTrue(shows(a, "Krátka správa z domova č. 20</h2></div><p>Toto"));

        Activity home = startApp();
        ((ViewPager) home.findViewById(R.id.titlepage_pager)).getChildAt(1).performClick();
        ArticleActivity h = open(home);
        assertTrue(h.getPagerAdapter() instanceof ArticleHomeViewPagerAdapter);
        assertEquals("1 3", h.getPager().getCurrentItem() + " " + h.getPagerAdapter().getCount());
    }

    @Test
    public void menuAndPullRefetchTheArticle() throws Exception {
        ArticleActivity a = article1(false);
        // Counted from here, because opening the article already fetched it once.
        long before = requests("article=1&");
        // Clicking the menu item with id 1000 sends exactly one more article=1 request.
        shadowOf(a).clickMenuItem(1000);
        idle();
        assertEquals(before + 1, requests("article=1&"));
        // Laid out first so that there are views under the text for the pull to remove.
        WebView wv = laidOut(a);
        SwipeRefreshLayout spinner = page(a).findViewById(R.id.article_container);
        // pull calls the layout's refresh listener and idles, so the refetch is already counted
        // when the assertions run.
        pull(spinner);
        assertEquals(before + 2, requests("article=1&"));
        assertEquals(0, wv.getChildCount()); // laid anew at the next redraw
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void shareSendsTitleAndUrlOrToasts() {
        ArticleActivity a = article1(false);
        a.findViewById(R.id.header_share_btn).performClick();
        // The started intent carries the share intent in its EXTRA_INTENT extra.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Parlament rokuje o rozpočte na budúci rok (Lorsara)", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" http://spravy.lorsara.sk/domace/clanok/1-parlament-rokuje-o-rozpocte-na-buduci-rok/"));
        ArticleActivity b = article1(true); // no fetch has ended
        b.findViewById(R.id.header_share_btn).performClick();
        // With no fetch finished, no activity is started and a toast is shown instead.
        assertNull(shadowOf(b).getNextStartedActivity());
        assertEquals("Článok nemá adresu na zdieľanie", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsRowFetchesTheDiscussionAndLaysItUnderTheText() {
        ArticleActivity a = article1(false);
        WebView wv = laidOut(a);
        // The comments row exists only after laidOut; its label carries the discussion's count of
        // 3.
        View row = wv.findViewById(R.id.article_comments_show_more);
        assertEquals("Komentáre (3)|", texts(row));
        // A touch down at (1,1) is enough to fetch the discussion.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        // The posts are laid as rows after the text (author and time, then the post text) and end
        // with the add-comment row.
        assertTrue(texts(wv), texts(wv).matches(".*\\|Jana, \\S+ 09:30\\|Konečne sa o rozpočte hovorí verejne\\.\\|Peter, .*\\|Pridať komentár\\|"));
        ViewGroup peter = (ViewGroup) wv.getChildAt(wv.getChildCount() - 3);
        // Peter's first child has a 50 px left margin.
        assertEquals(50, ((ViewGroup.MarginLayoutParams) peter.getChildAt(0).getLayoutParams()).leftMargin);
        // The comment rows start at or below 800, the proxied content height, so they sit under
        // the text.
        assertTrue(peter.getTop() >= 800);
        peter.findViewById(R.id.comment_author_title).performClick();
        // Tapping Peter's author title opens his reply URL; the add-comment row below opens the
        // discussion URL.
        assertEquals("http://diskusia.lorsara.sk/d/501/reply/2", shadowOf(a).getNextStartedActivity().getDataString());
        wv.findViewById(R.id.comment_add).performClick();
        assertEquals("http://diskusia.lorsara.sk/d/501", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void galleryIsLaidWhereThePageSaysAndOpensFullSize() {
        ArticleActivity a = article1(false);
        WebView wv = laidOut(a);
        // The last loaded URL is a call such as getGalleryPosition('DIV', 3). Splitting it on a
        // quote, a comma-and-space or ')' puts the div id at index 1 and the index at index 3.
        String[] ask = shadowOf(wv).getLastLoadedUrl().split("'|, |\\)"); // getGalleryPosition('DIV', INDEX)
        // The HTML gives the gallery's div a fixed height of 125 px.
        assertTrue(shows(a, "<div id=\"" + ask[1] + "\" class=\"texy-gallery-standard-content\" style=\"height: 125px;"));
        ((WebAppInterface) shadowOf(wv).getJavascriptInterface("Android")).setGalleryPosition(Integer.parseInt(ask[3]), 150);
        // After the reply through the Android JavaScript interface with a position of 150, the
        // gallery becomes the WebView's last child, at top 150.
        idle();
        us.feras.ecogallery.EcoGallery gallery = (us.feras.ecogallery.EcoGallery) wv.getChildAt(wv.getChildCount() - 1);
        assertEquals("150 3", gallery.getTop() + " " + gallery.getAdapter().getCount());
        // Position 2 is the third picture, and the gallery activity opens on it.
        gallery.performItemClick(null, 2, 2);
        Intent shown = shadowOf(a).getNextStartedActivity();
        Picture third = ((ImageGallery) shown.getSerializableExtra("gallery")).getPicture(2);
        assertEquals("http://img.lorsara.sk/g/1-3.jpg http://img.lorsara.sk/g/1-3t.jpg", third.getPicUrl() + " " + third.getPicThumb());
        ViewPager pictures = Robolectric.buildActivity(ArticleGalleryActivity.class, shown).setup().get().findViewById(R.id.gallery_pager);
        // The full-size pager starts at the picture that was tapped; its texts are the caption and
        // then the author.
        assertEquals(2, pictures.getCurrentItem());
        assertTrue(texts(pictures).contains("Poslanci počas hlasovania|Katarína Dudová|"));
        pictures.setCurrentItem(0);
        idle();
        assertTrue(texts(pictures).contains("Rokovacia sála parlamentu|Ján Mrkvička|"));
        // This gallery markup is not well-formed XML (the img tag is never closed), so the page
        // leaves it unchanged.
        String loose = "<div class=\"texy-gallery-standard-content\"><a href=\"g.jpg\"><img src=\"t.jpg\"></a></div>";
        ((HTMLPage) ReflectionHelpers.getField(page(a), "mHTMLPage")).loadPage("<p>T</p>" + loose, true);
        assertTrue(shows(a, loose)); // not XML: the page shows it as it is
    }

    @Test
    public void linksOpenArticlesInTheAppOthersInTheBrowserVideosNowhere() {
        ArticleActivity a = article1(false);
        // the link patterns know the real hosts: the cached section takes such a URL
        LorsaraApplication.getDatabaseHandler().insertSection("domace", "Domáce", null, "http://spravy.pravda.sk/", "true");
        WebView wv = web(a);
        ArticleWebViewClient client = (ArticleWebViewClient) shadowOf(wv).getWebViewClient();
        // An article link of a cached section opens ArticleActivity in the app; true means the
        // WebView does not load the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://spravy.pravda.sk/domace/clanok/2-v-ziline/"));
        Intent two = shadowOf(a).getNextStartedActivity();
        // The article id 2 is the number before the slug in the link's path.
        assertEquals("2 2", two.getStringExtra("idArticle") + " " + two.getIntExtra("position", 0));
        // The clanok.asp?c= form also opens in the app, taking the id from c and the section from
        // the path.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://spravy.pravda.sk/domace/clanok.asp?c=A1"));
        Intent asp = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName() + " A1 domace", asp.getComponent().getClassName() + " "
                + asp.getStringExtra("idArticle") + " " + asp.getStringExtra("idSection"));
        // Links to other hosts open in the browser unchanged, and an article of a section that is
        // not cached opens its host's root.
        for (String[] link : new String[][] {{"http://www.example.com/a", "http://www.example.com/a"},
                {"http://sport.pravda.sk/futbal/clanok/41-zreb/", "http://sport.pravda.sk/"}}) { // section not cached
            assertTrue(client.shouldOverrideUrlLoading(wv, link[0]));
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + link[1], view.getAction() + view.getDataString());
        }
        // A video embed link is consumed without starting any activity.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://www.dailymotion.com/embed/video/x1"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void likeViewUnderTheTextHasTheArticleUrl() {
        ArticleActivity a = article1(false);
        com.facebook.share.widget.LikeView like = (com.facebook.share.widget.LikeView) laidOut(a).getChildAt(0);
        // At hdpi's density of 1.5, the like view's top is 800 - 175 * 1.5 = 537.5, cast to 537;
        // its object id is the article URL.
        assertEquals(page(a).getArticle().getArticleURL() + (int) (800 - 1.5 * 175), like.getObjectId() + like.getTop());
    }

    // ---- rules

    @Test
    public void articleIsFetchedAgainUnlessItsTextIsAsNewAsItsListing() {
        // An id that was never stored counts as modified.
        assertTrue(LorsaraDao.isArticleModified("404"));
        Article art = new Article();
        art.setIdArticle("7");
        art.setTitle("T");
        art.setPerex("P");
        art.setDatePublished("2026-01-02T09:00:00");
        art.setDateModified("2026-01-02T10:00:00");
        LorsaraApplication.getDatabaseHandler().insertArticle(art); // listed, never fetched
        assertTrue(LorsaraDao.isArticleModified("7"));
        // The updated date now equals the fetched text's time.
        art.setDateUpdated("2026-01-02T10:00:00");
        // Pairs of modified date and expected result: equal to updated gives not modified, an hour
        // later gives modified, and an empty or unparsable date gives not modified.
        String[] modifiedAndResult = {"2026-01-02T10:00:00", "false", "2026-01-02T11:00:00", "true", "", "false", "soon", "false"};
        for (int i = 0; i < modifiedAndResult.length; i += 2) {
            art.setDateModified(modifiedAndResult[i]);
            LorsaraApplication.getDatabaseHandler().updateArticle(art);
            assertEquals(modifiedAndResult[i], Boolean.parseBoolean(modifiedAndResult[i + 1]), LorsaraDao.isArticleModified("7"));
        }
    }

    @Test
    public void dayArticleNotCachedIsShownAloneAndTheDaysNextBatchIsAskedFor() {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Article 101 is opened as an entry of today's chronology although it is not in any cached
        // list.
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, new Intent(startApp(), ArticleActivity.class)
                .putExtra("idArticle", "101").putExtra("idSection", "sk_24h").putExtra("idRubric", "all").putExtra("date", today)).setup().get();
        ArticleViewPagerAdapter pager = (ArticleViewPagerAdapter) a.getPagerAdapter();
        assertEquals("Článok nie je v zozname, ďalšie články sa nedajú prezerať", ShadowToast.getTextOfLatestToast());
        // The pager holds just that one article, and -99 is returned for an id it does not hold.
        assertEquals("1 101 -99", pager.getCount() + " " + page(a).getIDArticle() + " " + pager.getPageIndexForArticleID("2"));
        // Reaching index 19 asks for the day's next window, at offset 20.
        pager.newArticleHasBeenLoaded(19);
        assertEquals(1, requests("list=sk_24h:all&date=" + today + "&listOffset=20&listCount=20"));
    }

    @Test
    public void discussionHandlerReadsPostsAndAuthorsAndTakesZeroForBadNumbers() throws Exception {
        XMLCommentaryHandler h = new XMLCommentaryHandler();
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        f.newSAXParser().parse(new InputSource(new StringReader("<pravdaapp><discussion viewUrl=\"V\" count=\"x\">"
                + "<post authorId=\"a1\" created=\"C\" answerUrl=\"R\" depth=\"2\"><text><![CDATA[<b>Hi</b> &]]> bye</text></post>"
                + "<post authorId=\"a2\"><text>Yo</text></post></discussion>"
                + "<authors><author id=\"a1\" avatarUrl=\"I\" screenName=\"Jana\"/></authors></pravdaapp>")), h);
        Comment c = h.getComments().get(0), d = h.getComments().get(1);
        // Only the first post has a depth; the second post's missing depth reads as 0, and so does
        // the discussion's non-numeric count "x". The CDATA text keeps its markup and is joined
        // with the text that follows it.
        assertEquals("V 0|a1 C R 2 <b>Hi</b> & bye|Yo 0|Jana I", h.getDisussionUrl() + " " + h.getDiscussionCount() + "|" + c.getAuthorId()
                + " " + c.getCreated() + " " + c.getAnswerUrl() + " " + c.getDepth() + " " + c.getText() + "|" + d.getText() + " "
                + d.getDepth() + "|" + h.getCommentAuthors().get(0).getScreenName() + " " + h.getCommentAuthors().get(0).getAvatarUrl());
    }
}
