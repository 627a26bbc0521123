/*
 * Base for pages that list one rubric's articles, either plain or filtered by a date. The
 * constructor stores the ids and at once runs getData, which copies the first mCount database rows
 * into mArticles. Subclasses build the list and adapter afterwards and return the adapter from
 * getListViewAdapter. Loading more raises mCount by 20 and asks the hosting activity for the next
 * page, and a later refreshListData rereads from offset 0 with the larger count. The refresh
 * methods toggle the loading text, the empty-state text and the swipe spinner.
 */
package sk.lorsara.activities.main.rubric;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.activities.LorsaraApplication;
import sk.lorsara.activities.misc.Page;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

/**
 * Frame pre stranku so zobrazenim rubrik.
 */
public abstract class RubricLoadingPage extends Page {
    protected Activity mActivity;
    protected int mPosition;
    protected String mIDRubric;
    protected String mIDSection;
    /**
     * When non-null, queries use the date-filtered variant, and cursor column 3 holds the publish
     * date instead of the short text.
     */
    protected String mCurrentDate;
    protected Cursor mArticlesCursor;
    /**
     * Number of rows copied by the last getData, equal to mArticles.size() after each run.
     */
    protected int mLoadedArticlesCount;
    /**
     * Reset to 0 at the start of every getData, so each load starts at the first row.
     */
    protected int mOffset;
    /**
     * Starts at 20 and grows by 20 with each loadNextArticles call.
     */
    protected int mCount;
    /**
     * The subclass adapter is handed this same list, and getData clears and refills it in place.
     */
    protected ArrayList<Article> mArticles = new ArrayList<Article>();
    protected ListView mListView;
    protected SwipeRefreshLayout mListContainer;

    public RubricLoadingPage(Activity activity, String IDRubric, String IDSection, int position, String currentDate) {
        super(activity, R.layout.l_rubric);
        mActivity = activity;
        mIDRubric = IDRubric;
        mIDSection = IDSection;
        mPosition = position;
        mLoadedArticlesCount = 0;
        mOffset = 0;
        mCount = 20;
        mCurrentDate = currentDate;
        // Looked up here because the subclass constructor wires its refresh listener onto it.
        mListContainer = (SwipeRefreshLayout) findViewById(R.id.list_container);

        // Runs inside the superclass constructor, before the subclass has created its adapter, so
        // getData must not touch the adapter.
        getData();
    }

    public RubricLoadingPage(Activity activity, String IDRubric, String IDSection, int position) {
        this(activity, IDRubric, IDSection, position, null);
    }

    protected abstract ArrayAdapter<Article> getListViewAdapter();

    /**
     * Metoda pre ziskanie metadat clankov.
     */
    protected void getData() {
        // Every load restarts at offset 0 and reads mCount rows, so after two loadNextArticles
        // calls one query returns up to 60 rows.
        mOffset = 0;

        mArticles.clear();
        mLoadedArticlesCount = 0;

        if (mCurrentDate == null)
            mArticlesCursor = LorsaraDao.fetchAllArticlesForRubric(mIDRubric, mIDSection, mOffset, mCount);
        else
            mArticlesCursor = LorsaraDao.fetchAllArticlesForRubric(mIDRubric, mIDSection, mOffset, mCount, mCurrentDate);

        // moveToFirst returns false for an empty result; mArticles then stays empty and
        // checkForNoContents shows the empty text.
        if (mArticlesCursor.moveToFirst()) {

            for (int i = 0; i < mArticlesCursor.getCount(); i++) {
                Article article = new Article();

                article.setIdArticle(mArticlesCursor.getString(0));
                article.setTitle(mArticlesCursor.getString(1));
                article.setIconURL(mArticlesCursor.getString(2));
                // Column 3 has a different meaning depending on whether a date filter is set.
                if (mCurrentDate == null)
                    article.setShortText(mArticlesCursor.getString(3));
                else
                    article.setDatePublished(mArticlesCursor.getString(3));

                mLoadedArticlesCount++;
                // Advances one row. The loop is bounded by the cursor count, so the last move past
                // the final row is never read.
                mArticlesCursor.move(1);
                mArticles.add(article);
            }

        }

        Utils.logInformation(getClass().getSimpleName() + " - loaded " + mLoadedArticlesCount + " articles, current offset " + mOffset + " and current count is " + mCount + " " + mIDSection + ":" + mIDRubric);

        // The cursor is closed once its rows have been copied into Article objects.
        mArticlesCursor.close();
    }

    /**
     * Reloads, updates the empty state, then notifies the adapter so the list redraws from the
     * refilled mArticles.
     */
    public void refreshListData() {
        getData();
        checkForNoContents();

        getListViewAdapter().notifyDataSetChanged();
    }

    /**
     * Funkcia pre znovu nacitanie dat a aktualizaciu zoznamu.
     */
    public void reloadOnResume() {
        refreshListData();
        getListViewAdapter().notifyDataSetChanged();
    }

    /**
     * Implementacia kontroly pre Rubric page.
     */
    @Override
    protected void checkForNoContents() {
        if (mArticles.isEmpty())
            showNoContentsTextView();
        else
            hideNoContentsTextView();
    }

    /**
     * Metoda pre spravnu konstrukciu balika informacii pre na zobrazenie v aktivite.
     *
     * @param position aktualna pozicia zoznamu clankov.
     * @return balik informacii pre vlozenie informacii, ktore su nevyhnutne na zobrazenie v aktivite.
     */
    public Bundle getBundleForActivity(int position) {
        Bundle sArgs = new Bundle();

        // position indexes mArticles directly; callers whose list has a header row subtract one
        // first.
        sArgs.putString("idArticle", mArticles.get(position).getIdArticle());
        sArgs.putString("title", mArticles.get(position).getTitle());
        sArgs.putString("idRubric", mIDRubric);
        sArgs.putString("idSection", mIDSection);
        sArgs.putInt("position", position);
        // Null when the page is not date-filtered.
        sArgs.putString("date", mCurrentDate);

        return sArgs;
    }

    public String getIDRubric() {
        return mIDRubric;
    }

    public String getCurrentDate() {
        return mCurrentDate;
    }

    public String getIDSection() {
        return mIDSection;
    }

    /**
     * Vrati view, ktore sa ma skryt.
     *
     * @return view so zoznamom clankov.
     */
    @Override
    protected View getViewToBeHidden() {
        return mListContainer;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Metoda pre reaguovanie na klik tlacidla obnovy.
     *
     * @param withAnimation zobrazenie textu nacitavania.
     */
    public void refreshClicked(boolean withAnimation) {
        // Only shows the loading text when asked to; it starts no loading itself.
        if (withAnimation)
            showLoadingText();

    }

    /**
     * Ukoncenie obnovy clankov.
     */
    public void refreshFinished() {
        hideLoadingText();
        checkForNoContents();
        // Stops the swipe spinner shown during a pull-to-refresh.
        mListContainer.setRefreshing(false);
    }

    /**
     * Metoda pre nacitanie dalsich clankov.
     */
    public void loadNextArticles() {
        mCount += 20;
        Utils.logInformation("Current offset: " + mOffset + " current count: " + mCount);

        if (mCurrentDate == null) {
            ((LorsaraActivity) mActivity).getRubricNext(mIDSection, mIDRubric, mCount / 20 - 1);

            // Stores the new count in the application under this rubric and section; the date
            // branch also keys it by date.
            LorsaraApplication.insertRubricAndCount(mIDRubric, mIDSection, mCount);
        } else {
            ((LorsaraActivity) mActivity).getChronologyNext(mIDSection, mIDRubric, mCount / 20 - 1, mCurrentDate);

            LorsaraApplication.insertRubricAndCount(mIDRubric, mIDSection, mCurrentDate, mCount);
        }
    }

    public void setRubricId(String IDRubric) {
        mIDRubric = IDRubric;
    }

    public void setSectionId(String IDSection) {
        mIDSection = IDSection;
    }

    /**
     * Posun zoznamu na zaciatok.
     */
    public void scrollToBeginning() {
        // Requires the subclass to have set mListView.
        mListView.smoothScrollToPosition(0);
    }

}
