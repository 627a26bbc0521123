/*
 * Checks the title page built from FeedServer's feed: the rubric list's rows below its header, an
 * image request for an article thumbnail, and the pager of lead articles.
 */
package sk.lorsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import sk.lorsara.activities.main.MainActivity;
import sk.prosoft.lorsara.R;

public class StartTest extends FeedTestCase {

    @Test
    public void titlePageShowsTheFeedsArticlesAndSections() {
        MainActivity activity = startApp();

        ListView list = activity.findViewById(R.id.rubric_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Starts after the header views, so rows.get(0) is the first section row and not the
        // pager.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        // A section row, then the section's three articles, then a section and an article in turn.
        assertEquals(10, rows.size());
        assertEquals("Domáce|", rows.get(0));
        assertTrue(rows.get(1).startsWith("Parlament rokuje o rozpočte na budúci rok"));
        assertEquals("Svet|", rows.get(4));
        assertTrue(rows.get(5).startsWith("Summit v Bruseli sa zaoberá energetikou"));
        assertEquals("Ekonomika|", rows.get(8));
        // The thumbnail was fetched through the JVM proxy, so image loads reach FeedServer as
        // well.
        assertTrue(server.getRequests().contains("http://img.lorsara.sk/t/1.jpg"));

        ViewPager pager = activity.findViewById(R.id.titlepage_pager);
        // Three lead articles; page 0's text views hold only its title.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Vláda schválila nový balík opatrení pre rodiny|", texts(pager.getChildAt(0)));
    }
}
