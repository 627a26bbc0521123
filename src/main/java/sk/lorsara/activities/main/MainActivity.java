/*
 * Drives the main screen, where the FrameLayout mContent holds one page at a time and showPage
 * swaps it. The header's menu button builds a popup from mSections, which is read from LorsaraDao.
 * onCreate reads the stored sections, builds the header and the title page, then starts the
 * sections/CSS fetch and the title page fetch. loadRubric and loadChronology swap the page and
 * start their own fetch. Each fetch is an XMLLorsaraParser task that calls back ata_onPreExecute
 * and ata_onPostExecute, which dispatch on the parser's task kind to the page that owns it.
 */
package sk.lorsara.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.activities.LorsaraApplication;
import sk.lorsara.activities.main.chronology.ChronologyPage;
import sk.lorsara.activities.main.reporter.ReporterActivity;
import sk.lorsara.activities.main.rubric.RubricLoadingPage;
import sk.lorsara.activities.main.rubric.RubricPage;
import sk.lorsara.activities.main.titlepage.TitlePage;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.activities.xmlparser.XMLLorsaraParser;
import sk.lorsara.components.asyncactivity.AsyncActivityTask;
import sk.lorsara.model.LorsaraDao;
import sk.lorsara.model.Section;
import sk.prosoft.lorsara.R;

/**
 * The launcher activity: the title page first, then the rubric lists and the chronology that the
 * sections menu opens. Each feed fetch reports back here and refreshes the page it belongs to.
 */
public class MainActivity extends LorsaraActivity {

    /**
     * The value returned by getSectionsHash is appended to this URL before the fetch.
     */
    public static final String SECTIONS_URL = "http://phoneexport.lorsara.sk/perex_smartphone/index.php?sections&useCssService&hash=";
    public static final String TITLE_PAGE_URL = "http://feed.example/perex_smartphone/?spHp&v=2&listCount=1";
    /**
     * This id sits far above the section and rubric ids, which step by 1000 for each section, so
     * the reporter entry can't be mistaken for one of them.
     */
    private static final int MENU_REPORTER = Integer.MAX_VALUE;

    private FrameLayout mContent;
    private TitlePage mTitlePage;
    private RubricPage mRubricPage;
    private ChronologyPage mChronologyPage;
    /**
     * Holds sections read from the database, each carrying its rubrics. The list is replaced when
     * the sections fetch finishes, so the next popup built shows the new data.
     */
    private ArrayList<Section> mSections;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a_main);
        checkDBVersion();
        mSections = LorsaraDao.fetchAllSectionsWithRubrics();

        createHeader();
        createBody();

        getSectionsAndCss(SECTIONS_URL + getSectionsHash());
        getTitlePage(TITLE_PAGE_URL, true);
    }

    /**
     * Back from an article, the rubric list or chronology on screen reads its articles again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // showPage clears mContent before adding a page, so child 0 is always the page on screen.
        View page = mContent.getChildAt(0);
        if (page instanceof RubricLoadingPage) {
            ((RubricLoadingPage) page).reloadOnResume();
        }
    }

    @Override
    protected void createHeader() {
        Utils.changeHeaderTitleDefault(this, true);
        findViewById(R.id.header_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSectionsMenu(view);
            }
        });
    }

    @Override
    protected void createBody() {
        mContent = (FrameLayout) findViewById(R.id.main_content);
        mTitlePage = new TitlePage(this);
        showPage(mTitlePage);
    }

    private void showPage(View page) {
        mContent.removeAllViews();
        mContent.addView(page);
        // The comparison is by identity. mChronologyPage is null until the chronology is first
        // opened, so before then the calendar button is always hidden.
        findViewById(R.id.header_calendar_btn).setVisibility(page == mChronologyPage ? View.VISIBLE : View.GONE);
    }

    /**
     * Each section is followed by its rubrics; a section opens its rubric "all".
     */
    private void showSectionsMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            // The menu id encodes position: the section gets i * 1000, and each rubric gets i *
            // 1000 + j + 1. For example, the third rubric (j = 2) of the second section (i = 1)
            // gets 1003. This scheme holds only while a section has fewer than 1000 rubrics.
            popup.getMenu().add(0, i * 1000, 0, section.getTitle());
            for (int j = 0; j < section.size(); j++) {
                popup.getMenu().add(0, i * 1000 + j + 1, 0, "    " + section.get(j).getTitle());
            }
        }
        popup.getMenu().add(0, MENU_REPORTER, 0, R.string.reporter);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_REPORTER) {
                    startActivity(new Intent(MainActivity.this, ReporterActivity.class));
                    return true;
                }
                // Decoding mirrors the encoding: 1003 / 1000 = 1 picks the second section, and
                // 1003 % 1000 = 3 picks rubric index 2. A remainder of 0 means the section's own
                // entry was chosen.
                Section section = mSections.get(item.getItemId() / 1000);
                int rubric = item.getItemId() % 1000;
                // Any entry under this section, including its rubrics, opens the chronology
                // instead of a rubric list.
                if (section.getID().equals("sk_24h")) {
                    loadChronology();
                } else {
                    loadRubric(section, rubric == 0 ? "all" : section.get(rubric - 1).getID());
                }
                return true;
            }
        });
        popup.show();
    }

    public void loadRubric(Section section, String idRubric) {
        // The RubricPage is created once and then reused: later calls retarget it, reload its list
        // from stored data and scroll it back to the top.
        if (mRubricPage == null) {
            mRubricPage = new RubricPage(this, idRubric, section.getID(), 0);
        } else {
            mRubricPage.setSectionId(section.getID());
            mRubricPage.setRubricId(idRubric);
            mRubricPage.refreshListData(true);
            mRubricPage.scrollToBeginning();
        }
        showPage(mRubricPage);
        // The page is shown with stored data first, and this fetch refreshes it later through
        // ata_onPostExecute.
        getRubric(section.getID(), idRubric, true);
    }

    private void loadChronology() {
        // Today's date is formatted in local time as yyyy-MM-dd. Unlike the rubric page, a new
        // chronology page is built on each call.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        mChronologyPage = new ChronologyPage(this, today);
        showPage(mChronologyPage);
        Utils.changeHeaderTitleSection(this, LorsaraDao.getSectionTitleFromID("sk_24h"));
        getChronology(today, true);
    }

    /**
     * Called with the position of each rubric row drawn: the last row of the loaded window asks
     * for the next 20 articles.
     */
    public void loadNextArticlesRubricList(int position) {
        if (position == mRubricPage.getCount() - 1) {
            mRubricPage.loadNextArticles();
        }
    }

    public void loadNextArticlesChronologyList(int position) {
        // Same rule as the rubric list: only the position getCount() - 1 asks for more.
        if (position == mChronologyPage.getCount() - 1) {
            mChronologyPage.loadNextArticles();
        }
    }

    @Override
    public void ata_onPreExecute(AsyncActivityTask task) {
        // Every task reporting here must be an XMLLorsaraParser, or this cast throws.
        XMLLorsaraParser parser = (XMLLorsaraParser) task;
        // The sections fetch has no page, so it falls through to default and shows no refresh
        // state.
        switch (parser.getTask()) {
            case PARSING_TITLE_PAGE:
                mTitlePage.refreshClicked(parser.shouldAnimate());
                break;
            case PARSING_RUBRIC:
            case PARSING_RUBRIC_NEXT:
                mRubricPage.refreshClicked(parser.shouldAnimate());
                break;
            case PARSING_CHRONOLOGY:
            case PARSING_CHRONOLOGY_NEXT:
                mChronologyPage.refreshClicked(parser.shouldAnimate());
                break;
            default:
                break;
        }
    }

    @Override
    public void ata_onPostExecute(AsyncActivityTask task, Object result) {
        XMLLorsaraParser parser = (XMLLorsaraParser) task;
        // A failed task is only logged and still goes through the switch below, so its page leaves
        // its refreshing state.
        if (result instanceof Exception) {
            Utils.logError(getClass().getSimpleName() + " - " + parser.getTask() + " failed: " + result);
        }
        switch (parser.getTask()) {
            case PARSING_SECTIONS:
                // The list is read again from the database after the sections fetch has finished.
                mSections = LorsaraDao.fetchAllSectionsWithRubrics();
                break;
            case PARSING_TITLE_PAGE:
                mTitlePage.refreshFinished();
                break;
            case PARSING_RUBRIC:
                // A fresh load deleted the rubric's rows: start again from one page of 20.
                mRubricPage.setCount(20);
                // The count stored in LorsaraApplication for this rubric and section is dropped as
                // well.
                LorsaraApplication.removeCount(mRubricPage.getIDRubric(), mRubricPage.getIDSection());
            // There is no break above, so a fresh rubric load also runs the list refresh below.
            case PARSING_RUBRIC_NEXT:
                mRubricPage.refreshListData();
                mRubricPage.refreshFinished();
                break;
            case PARSING_CHRONOLOGY:
            case PARSING_CHRONOLOGY_NEXT:
                mChronologyPage.refreshListData();
                mChronologyPage.refreshFinished();
                break;
            default:
                break;
        }
    }

    @Override
    public String getActivityName() {
        return "Aktivita: Hlavná";
    }
}
