/*
 * Feeds small XML documents through the feed handlers and reads the stored results back through
 * LorsaraDao and LorsaraApplication. parse wraps each body in a pravdaapp root and runs a
 * namespace-aware SAX parser. list builds an article list for section domace, rubric all, and
 * column drains one cursor column into strings. Handlers write through the LorsaraDao instance
 * from LorsaraApplication, while the checks use LorsaraDao's static fetch methods. The
 * SharedPreferences file "test" is handed to the handlers, and the sections test reads the hash
 * back from it.
 */
package sk.lorsara.activities.xmlparser;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import sk.lorsara.activities.LorsaraApplication;
import sk.lorsara.model.LorsaraDao;
import sk.lorsara.model.Section;

/** What the feed handlers write to the cache, read back as the pages read it. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("test", Context.MODE_PRIVATE);

    private static void parse(DefaultHandler handler, String body) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // The wrapper root lets a test pass several sibling elements, such as sections and css, as
        // one document.
        factory.newSAXParser().parse(new InputSource(new StringReader("<pravdaapp>" + body + "</pravdaapp>")), handler);
    }

    /**
     * Each id appears twice. First as a reference under lists, section domace, rubric all, which
     * sets the order. Then as an article with title T<id>, short text S<id> and a fixed publish
     * time. For ("a","b") this yields two references followed by two articles.
     */
    private static String list(String... ids) {
        StringBuilder refs = new StringBuilder();
        StringBuilder articles = new StringBuilder();
        for (String id : ids) {
            refs.append("<article idArticle='").append(id).append("'/>");
            articles.append("<article idArticle='").append(id).append("' title='T").append(id)
                    .append("' perex='P' short='S").append(id).append("' published='2026-12-17T08:15:00'/>");
        }
        return "<articleslists><lists><section idSection='domace'><rubric idRubric='all'>" + refs
                + "</rubric></section></lists><articles>" + articles + "</articles></articleslists>";
    }

    /**
     * Walks every row from the cursor's start, then closes it, so each cursor passed in can be
     * read only once.
     */
    private static List<String> column(Cursor cursor, int column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(column));
        }
        cursor.close();
        return values;
    }

    @Test
    public void aNextPageIsOrderedAfterTheFirst() throws Exception {
        LorsaraDao dao = LorsaraApplication.getDatabaseHandler();
        // The third argument is the page. Page 1 with c,d is parsed before page 0 with a,b, yet
        // the fetch lists a, b, c, d: rows follow page number and then position, not the order
        // they were stored.
        parse(new XMLLorsaraHandler(dao, prefs, 1), list("c", "d"));
        parse(new XMLLorsaraHandler(dao, prefs, 0), list("a", "b"));
        assertEquals("[a, b, c, d]", column(LorsaraDao.fetchAllArticlesForRubric("all", "domace", 0, 20), 0).toString());
        // In this fetch column 3 is the short text, S plus the id.
        assertEquals("[Sa, Sb, Sc, Sd]", column(LorsaraDao.fetchAllArticlesForRubric("all", "domace", 0, 20), 3).toString());
        // The dated fetch with 1 in place of 20 returns one row. Its column 3 holds the publish
        // time, with the T between date and time replaced by a space.
        assertEquals("[2026-12-17 08:15:00]",
                column(LorsaraDao.fetchAllArticlesForRubric("all", "domace", 0, 1, "2026-12-17"), 3).toString());
    }

    @Test
    public void sectionsReplaceTheOldOnesWithTheirRubricsHashAndCss() throws Exception {
        LorsaraDao dao = LorsaraApplication.getDatabaseHandler();
        parse(new XMLLorsaraHandler(dao, prefs, 0), "<sections hash='h1'><section idSection='old' title='Old' url='u0'"
                + " showInMenu='true'><rubric idRubric='all' title='All' url='r0'/></section></sections>");
        parse(new XMLLorsaraHandler(dao, prefs, 0), "<sections hash='h2'>"
                + "<section idSection='svet' title='Svet' url='u1' showInMenu='true'><rubric idRubric='all' title='All'"
                + " url='r1'/><rubric idRubric='europa' title='Európa' url='r2'/></section>"
                + "<section idSection='hidden' title='H' url='u2' showInMenu='false'/></sections>"
                + "<css hash='c'><![CDATA[<style>b{}</style>]]></css>");
        // Only svet comes back: old was replaced by the second sections element, and hidden has
        // showInMenu false. Rubric index 1 is europa, the second in document order, with svet as
        // its foreign key.
        List<Section> sections = LorsaraDao.fetchAllSectionsWithRubrics();
        assertEquals(1, sections.size());
        assertEquals("svet", sections.get(0).getID());
        assertEquals("europa", sections.get(0).get(1).getID());
        assertEquals("svet", sections.get(0).get(1).getFK());
        // The newer hash h2 is kept, the CSS is stored without its CDATA wrapper, and rubric url
        // r2 maps back to europa.
        assertEquals("h2", prefs.getString("sectionsHash", null));
        assertEquals("<style>b{}</style>", LorsaraDao.getArticleCss());
        assertEquals("europa", LorsaraDao.getRubricIDFromURL("r2"));
    }

    @Test
    public void anArticlesBodyStoresItsTextAndDiscussion() throws Exception {
        LorsaraDao dao = LorsaraApplication.getDatabaseHandler();
        // The CDATA inside article_data becomes the article text. The discussion element's id
        // becomes the discussion url, and its count 3 the discussion count.
        parse(new XMLLorsaraHandler(dao, prefs, 0), "<articles><article idArticle='7' title='T' perex='P'"
                + " url='http://x/7' updated='2026-12-17T08:00:00' modified='2026-12-17T08:00:00' published='2026-12-17T08:00:00'>"
                + "<article_data><![CDATA[<p>Text</p>]]></article_data><discussion enabled='1' id='d7' count='3'/></article></articles>");
        assertEquals("<p>Text</p>", LorsaraDao.fetchArticle("7").getText());
        assertEquals("d7", LorsaraDao.fetchArticle("7").getDiscussionUrl());
        assertEquals(3, LorsaraDao.fetchArticle("7").getDiscussionCount());
    }

    @Test
    public void aTitlePageReplacesTheLastOne() throws Exception {
        LorsaraDao dao = LorsaraApplication.getDatabaseHandler();
        // The domace section is stored first, so title page rows can carry its title, Domáce, in
        // column 4.
        parse(new XMLLorsaraHandler(dao, prefs, 0), "<sections hash='h'><section idSection='domace' title='Domáce'"
                + " url='u' showInMenu='true'/></sections>");
        // The two %s take the first and second arguments in turn, and %1$s and %2$s name them
        // again. So ("1","2") puts article 1 on HomePage as Main and article 2 under domace as
        // Row.
        String page = "<lists><section idSection='HomePage'><rubric idRubric='all'><article idArticle='%s'/></rubric></section>"
                + "<section idSection='domace'><rubric idRubric='all'><article idArticle='%s'/></rubric></section></lists>"
                + "<articles><article idArticle='%1$s' title='Main' perex='p' sphp_icon='big' published='2026-12-17T08:00:00'/>"
                + "<article idArticle='%2$s' title='Row' perex='p' iconurl='icon' published='2026-12-17T08:00:00'/></articles>";
        parse(new XMLTitlePageHandler(dao), String.format(page, "1", "2"));
        // A second title page with 3 and 4 replaces the first: only one main article, with icon
        // big, and only row 4 remain.
        parse(new XMLTitlePageHandler(dao), String.format(page, "3", "4"));
        assertEquals("[big]", column(LorsaraDao.fetchMainArticlesForTitlePage(), 2).toString());
        assertEquals("[4]", column(LorsaraDao.fetchArticlesForTitlePage(), 0).toString());
        assertEquals("[Domáce]", column(LorsaraDao.fetchArticlesForTitlePage(), 4).toString());
    }

    @Test
    public void rubricCountsKeepDatedAndUndatedWindowsApart() {
        // With nothing stored, the count for domace/all is 20. insertRubricAndCount takes rubric
        // then section, while getCountForRubricID takes section then rubric.
        assertEquals(20, LorsaraApplication.getCountForRubricID("domace", "all"));
        LorsaraApplication.insertRubricAndCount("all", "domace", 40);
        // The dated count is kept apart from the undated one: 40 undated, 60 for the given day. A
        // day with no entry falls back to 20.
        LorsaraApplication.insertRubricAndCount("all", "domace", "2026-12-17", 60);
        assertEquals(40, LorsaraApplication.getCountForRubricID("domace", "all"));
        assertEquals(60, LorsaraApplication.getCountForRubricID("domace", "all", "2026-12-17"));
        assertEquals(20, LorsaraApplication.getCountForRubricID("domace", "all", "2026-12-16"));
        // removeCount without a day drops only the undated count, back to 20; the dated 60 stays.
        LorsaraApplication.removeCount("all", "domace");
        assertEquals(20, LorsaraApplication.getCountForRubricID("domace", "all"));
        assertEquals(60, LorsaraApplication.getCountForRubricID("domace", "all", "2026-12-17"));
    }
}
