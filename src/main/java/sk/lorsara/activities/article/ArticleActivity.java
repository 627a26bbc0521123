/*
 * Shows a swipeable set of articles and opens on the one whose ID arrives in the launching intent.
 * onCreate reads the intent extras and, when launched from the title page, resolves the rubric and
 * lowers that rubric's unseen count, then builds the header and the pager. The adapter depends on
 * the section: "HomePage" gets ArticleHomeViewPagerAdapter and every other section gets
 * ArticleViewPagerAdapter. Article, list and discussion loads run as XMLLorsaraParser tasks, and
 * their start and end come back through ata_onPreExecute and ata_onPostExecute. Those callbacks
 * find the affected ArticlePage by the task's position in the adapter's updatable views.
 */
package sk.lorsara.activities.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.activities.LorsaraApplication;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.activities.xmlparser.XMLParsingTask;
import sk.lorsara.activities.xmlparser.XMLLorsaraParser;
import sk.lorsara.components.asyncactivity.AsyncActivityTask;
import sk.lorsara.components.viewpagerindicator.ViewPagerAdapter;
import sk.lorsara.components.viewpagerindicator.ViewPagerOnPageChangeListener;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

/**
 * Article screen: a ViewPager of ArticlePage views, one per article. XMLLorsaraParser tasks fill
 * the pages and report back through ata_onPreExecute and ata_onPostExecute.
 */
public class ArticleActivity extends LorsaraActivity
{
    /**
     * Created once in createBody; the page-change listener attached there receives this activity.
     */
    private ViewPager mPager;
    /**
     * Set by ata_onPreExecute for a task that carries a rubric ID, meaning a list request, and
     * cleared again in ata_onPostExecute for such a task.
     */
    private boolean mRequestForListSent;
    private ArticleViewPagerAdapter mPagerAdapter;
    private String mIDSection;
    private String mIDRubric;
    private String mIDArticle;
    private String mDate;
    private boolean isFromTitlePage;
    /**
     * Points at this same activity, so the anonymous listeners and the adapters can reach it.
     */
    private Activity mActivity;

    /**
     * Read from the "position" extra, which gives 0 when the extra is absent.
     * ArticlePage.onPreExecute compares it with -99 to decide whether to show the title and perex
     * while an article loads.
     */
    private int mOriginalPositionForAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_article);

        mActivity = this;

        // The launching intent is expected to carry extras, with at least idArticle and idSection;
        // createBody dereferences idSection.
        Bundle extras = getIntent().getExtras();

        mIDArticle = extras.getString("idArticle");

        Utils.sendGemiusHit(this, "GEMIUS_IDENTIFIER_PLACEHOLDER", mIDArticle);

        mIDSection = extras.getString("idSection");
        mIDRubric = extras.getString("idRubric");

        // Defaults to false when the extra is missing.
        isFromTitlePage = extras.getBoolean("fromTitlePage", false);
        mDate = extras.getString("date");

        mOriginalPositionForAnimation = extras.getInt("position");

        // Starts cleared; only ata_onPreExecute sets it.
        mRequestForListSent = false;

        // if article was clicked from titlePage, mIDRubric must be changed, because request is then sent based on mIDRubric
        if (isFromTitlePage)
        {
            getRubric(mIDSection, mIDRubric, true);

            //decrement titlePage count for given rubric, because the user now has seen it
            LorsaraApplication.removeCount(mIDRubric, mIDSection);
        }

        createHeader();

        // Runs after all extras are read, because the adapter is built from mIDRubric, mIDSection,
        // mIDArticle and mDate.
        createBody();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Item ID 1000 is the refresh entry that onMenuItemSelected handles.
        menu.add(0, 1000, 0, R.string.refresh);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        switch (item.getItemId())
        {
            case 1000:
                Utils.logInformation(this.getClass().getSimpleName() + " - refreshing data");
                // Refresh reloads only the current page. The page index is mapped back to its
                // article ID, and the same index goes to getArticle so the completion callback
                // finds that page among the updatable views.
                int currentIndex = mPagerAdapter.getCurrentPageIndex();
                getArticle(mPagerAdapter.getArticleIDForPageIndex(currentIndex), currentIndex);
                return true;

            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Shares the current page's title and article URL as plain text through the system chooser. It
     * shows a toast and returns early when the page has no article yet or the URL is empty.
     */
    public void menuShareClicked()
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        ArticlePage articlePage = mPagerAdapter.getCurrentPage();
        if (articlePage.getArticle() == null || Utils.isEmpty(articlePage.getArticle().getArticleURL()))
        {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.article_no_data_for_sharing), Toast.LENGTH_SHORT).show();
            return;
        }
        String title = articlePage.getArticle().getTitle();
        String articleURL = articlePage.getArticle().getArticleURL();

        // The leading space separates the article title from the subject suffix in EXTRA_SUBJECT.
        String shareSubject = " " + getResources().getString(R.string.share_subject);
        String shareBody = getResources().getString(R.string.share_body);

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title + shareSubject);
        // The shared text is the body string, a space, the URL, a blank line, then the footer
        // string.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + articleURL + "\n\n" + getResources().getString(R.string.share_footer));
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_intent)));
    }

    @Override
    protected void createBody()
    {
        // The guard builds the pager and adapter only once, even if createBody runs again.
        if (mPagerAdapter == null)
        {
            // swiping done in ViewPager
            mPager = (ViewPager) findViewById(R.id.article_body_pager);
            ViewPagerOnPageChangeListener articleViewPagerListener = new ViewPagerOnPageChangeListener(this);
            mPager.addOnPageChangeListener(articleViewPagerListener);

            // The "HomePage" section uses the home adapter, which lists articles from LorsaraDao
            // instead of rubric, section and date.
            if (!mIDSection.equals("HomePage"))
            {
                mPagerAdapter = new ArticleViewPagerAdapter(mActivity, mIDRubric, mIDSection, mIDArticle, mDate, articleViewPagerListener);
            }
            else
            {
                mPagerAdapter = new ArticleHomeViewPagerAdapter(mActivity, mIDArticle, articleViewPagerListener);
            }

            // Keeps one page on each side of the current one instantiated, so neighbouring
            // articles are already built and requested before a swipe.
            mPager.setOffscreenPageLimit(1);

            mPager.setPersistentDrawingCache(ViewPager.PERSISTENT_SCROLLING_CACHE);
            mPager.setAlwaysDrawnWithCacheEnabled(true);

            // The adapter must be set before setCurrentItem, otherwise there are no pages to
            // select.
            mPager.setAdapter(mPagerAdapter);

            //set current position to default article
            int defaultPage = mPagerAdapter.getPageIndexForArticleID(mIDArticle);
            // The adapter maps the launching article ID to its page index, so the pager opens on
            // the article that was tapped.
            mPager.setCurrentItem(defaultPage);

            // notify the listener of the initially selected page
            articleViewPagerListener.onPageSelected(defaultPage);
        }
    }

    @Override
    protected void createHeader()
    {
        //set different header title for each section
        if (mIDSection != null && (!mIDSection.equals("sk_24h")) && (!mIDSection.equals("HomePage")))
        {
            String secName = LorsaraDao.getSectionTitleFromID(mIDSection);
            Utils.changeHeaderTitleSection(mActivity, secName);
        }
        else
        {
            Utils.changeHeaderTitleDefault(mActivity, false);
        }

        //show share and back buttons, hide menu, and set their listeners
        findViewById(R.id.header_share_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.header_back).setVisibility(View.VISIBLE);
        findViewById(R.id.header_menu).setVisibility(View.GONE);


        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        findViewById(R.id.header_share_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                menuShareClicked();
            }
        });
    }

    /**
     * Discussion tasks only show the comments progress bar on their page. Other tasks set
     * mRequestForListSent when they carry a rubric ID. Otherwise the page at the task's position
     * gets onPreExecute, provided the adapter, its view map and the page all exist; a missing page
     * is only logged.
     */
    @Override
    public void ata_onPreExecute(AsyncActivityTask task)
    {
        // Every task delivered here is cast to XMLLorsaraParser, and any other task type throws.
        XMLLorsaraParser lorsaraTask = (XMLLorsaraParser) task;
        if (lorsaraTask.getTask() == XMLParsingTask.PARSING_ARTICLE_DISCUSSION)
        {
            ArticlePage view = mPagerAdapter.getUpdatableViews().get(lorsaraTask.getPosition());
            view.showLoadingProgressBar();
        }
        else
        {
            // a rubric ID marks a request for the list; the animation is skipped for it
            if (lorsaraTask.getIDRubric() != null)
            {
                mRequestForListSent = true;
            }

            if (mPagerAdapter != null)
            {
                SparseArray<ArticlePage> views = mPagerAdapter.getUpdatableViews();

                if (views != null)
                {
                    // The position is the pager index the task was started for, the same key under
                    // which the adapter stores its pages.
                    int position = lorsaraTask.getPosition();
                    ArticlePage view = views.get(position);

                    if (lorsaraTask.getIDRubric() != null)
                    {
                        Utils.logInformation(getClass().getSimpleName() + " - skipping animation - request for list was sent");
                    }
                    else if (view == null)
                    {
                        Utils.logError(getClass().getSimpleName() + " - tried to animate a view which doesn't exist yet - ArticleViewPager, position " + position);
                    }
                    else
                    {
                        view.onPreExecute();
                    }
                }
            }
        }
    }

    /**
     * Completes what ata_onPreExecute started. A discussion result is handed to its page as
     * comments, authors, discussion URL and count. A finished list request clears the flag and
     * reloads the adapter. A finished article request refreshes its page.
     */
    @Override
    public void ata_onPostExecute(AsyncActivityTask task, Object result)
    {
        XMLLorsaraParser lorsaraTask = (XMLLorsaraParser) task;
        if (lorsaraTask.getTask() == XMLParsingTask.PARSING_ARTICLE_DISCUSSION)
        {
            ArticlePage view = mPagerAdapter.getUpdatableViews().get(lorsaraTask.getPosition());
            // The page may no longer be among the updatable views; the comments are then dropped.
            if (view != null)
            {
                view.showComments(lorsaraTask.getHandler().getComments(), lorsaraTask.getHandler().getCommentAuthors(), lorsaraTask.getHandler().getDisussionUrl(), lorsaraTask.getHandler().getDiscussionCount());
            }
        }
        else
        {
            if (lorsaraTask.getIDRubric() != null)
            {
                Utils.logInformation(this.getClass().getSimpleName() + " - skipping animation stop - request for list was sent");
                mRequestForListSent = false;
                // reload adapter data and notify it about change
                mPagerAdapter.getData();
                mPagerAdapter.notifyDataSetChanged();

                // The home-page adapter overrides reloadLastView with an empty body, so there this
                // call has no effect.
                mPagerAdapter.reloadLastView();
            }
            else
            {
                SparseArray<ArticlePage> views = mPagerAdapter.getUpdatableViews();
                int position = lorsaraTask.getPosition();
                ArticlePage view = views.get(position);
                if (view == null)
                {
                    Utils.logInformation(this.getClass().getSimpleName() + " - view is not available from the ArticleViewPager, position " + position);
                }
                else if (view.getIDArticle().equals(lorsaraTask.getIDArticle()) == false)
                {
                    Utils.logError(this.getClass().getSimpleName() + " - trying to stop animation for article with wrong ID (" + lorsaraTask.getIDArticle() + " ), position " + position);
                } else
                {
                    Utils.logInformation("Article loaded " + mIDArticle);
                    // refresh rereads the article from LorsaraDao, stops the swipe indicator and
                    // rebuilds the page.
                    view.refresh();
                    Utils.logInformation(this.getClass().getSimpleName() + " - refreshing page and stopping animation for article with ID: " + view.getIDArticle() + ", position " + position);
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // ------------------------------------------- GETTERS & SETTERS --------------------------------------
    // ----------------------------------------------------------------------------------------------------

    public ViewPager getPager()
    {
        return mPager;
    }

    /**
     * Returned as the base ViewPagerAdapter type.
     */
    public ViewPagerAdapter getPagerAdapter()
    {
        return mPagerAdapter;
    }

    public int getOriginalPositionForAnimation()
    {
        return mOriginalPositionForAnimation;
    }

    public boolean isRequestForListSent()
    {
        return mRequestForListSent;
    }

    @Override
    public String getActivityName()
    {
        return "Aktivita: \u010cl\u00e1nok";
    }

}
