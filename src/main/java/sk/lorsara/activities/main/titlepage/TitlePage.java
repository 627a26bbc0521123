/*
 * Builds the home screen: a ViewPager header with the main articles above a ListView that mixes
 * article rows and section title rows. getData fills four lists from the local database:
 * mMainArticles for the pager, and mArticles, mSections and mRubrics as parallel lists where index
 * i holds one article with its section and rubric id. createBody runs after the first getData and
 * hands these list objects to the adapters, so later reloads refill them in place and only need
 * notifyDataSetChanged. Item clicks undo the header offset and the adapter's row layout to find
 * the article to open or the section to show.
 */
package sk.lorsara.activities.main.titlepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.activities.article.ArticleActivity;
import sk.lorsara.activities.main.MainActivity;
import sk.lorsara.activities.misc.Page;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.LorsaraDao;
import sk.lorsara.model.Section;
import sk.prosoft.lorsara.R;

public class TitlePage extends Page {

    /**
     * Inflated once and added as the ListView header, which shifts every adapter row down by one
     * in click positions.
     */
    private View mHeaderView;
    private ListView mListView;

    private TitlePagePagerAdapter mViewPagerAdapter;
    private TitlePageAdapter mTitlePageAdapter;

    private SwipeRefreshLayout mListContainer;
    private ViewPager mViewPager;

    /**
     * Feeds the ViewPager header; each entry carries only an id, a title and a big image.
     */
    private ArrayList<Article> mMainArticles = new ArrayList<Article>();
    private ArrayList<Article> mArticles = new ArrayList<Article>();
    /**
     * Indexed like mArticles: mSections.get(i) and mRubrics.get(i) belong to mArticles.get(i).
     */
    private ArrayList<Section> mSections = new ArrayList<Section>();
    private ArrayList<String> mRubrics = new ArrayList<String>();

    public TitlePage(Activity activity) {
        super(activity, R.layout.l_titlepage);

        getData();
        createBody();
    }

    /**
     * Vytvorenie novej inštancie ArrayAdaptera a odoslanie dát do Adaptera.
     */
    private void createBody() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.rubric_list);
            mListView.setTextFilterEnabled(true);
            mListView.setCacheColorHint(0);
            mListView.setDivider(Utils.getDrawable(mActivity, R.drawable.rubric_divider));
            mListView.setHeaderDividersEnabled(false);
            mListView.setSmoothScrollbarEnabled(true);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView counts the header as row 0, while the adapter does not.
                    position -= 1; //adjust for header

                    //this is an article item
                    if (mTitlePageAdapter.getItemViewType(position) == TitlePageAdapter.ARTICLE_VIEW_TYPE) {
                        int positionReal;
                        // Same mapping as TitlePageAdapter.getView: adapter rows 1, 2 and 3 give
                        // articles 0 to 2, row 5 gives article 3 and row 7 gives article 4.
                        if (position < 5) positionReal = mTitlePageAdapter.getIdForPosition(position);
                        else positionReal = mTitlePageAdapter.getIdForPosition(position + 1);
                        Intent intent = new Intent(mActivity, ArticleActivity.class);
                        intent.putExtras(getBundleForActivity(positionReal));
                        mActivity.startActivity(intent);

                    } else { //this is a section item
                        // Adapter row 4 resolves to section 3 and row 6 to section 4, which is the
                        // section of the article shown just below that row.
                        int positionReal = mTitlePageAdapter.getIdForPosition(position + 3);
                        Section sE = mSections.get(positionReal);
                        ((MainActivity) mActivity).loadRubric(sE, "all");
                    }
                }
            });
        }

        if (mHeaderView == null) {
            mHeaderView = inflater.inflate(R.layout.v_titlepage_pager, null);
            mViewPager = (ViewPager) mHeaderView.findViewById(R.id.titlepage_pager);
        }

        mTitlePageAdapter = new TitlePageAdapter(mActivity, R.layout.v_rubric_list_item, mArticles, mSections);
        // On older platform releases, ListView only accepts a header that is added before
        // setAdapter.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mTitlePageAdapter);

        // Created after the first getData, which is why getData checks it for null before
        // notifying.
        mViewPagerAdapter = new TitlePagePagerAdapter(mActivity, mMainArticles, mViewPager);
        mViewPager.setAdapter(mViewPagerAdapter);

        mListContainer = (SwipeRefreshLayout) findViewById(R.id.list_container);
        // Pull-to-refresh hands the download of the title page feed to the hosting activity, which
        // must be a LorsaraActivity.
        mListContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                ((LorsaraActivity) mActivity).getTitlePage("http://feed.example/perex_smartphone/?spHp&v=2&listCount=1", false, mListContainer);
            }
        });

        checkForNoContents();
    }

    /**
     * Vráti view, ktoré sa má skryť.
     *
     * @return view so zoznamom článkov.
     */
    @Override
    protected View getViewToBeHidden() {
        return mListContainer;
    }

    /**
     * Implementácia kontroly pre Title page.
     */
    @Override
    protected void checkForNoContents() {
        if (mArticles.isEmpty())
            showNoContentsTextView();
        else
            hideNoContentsTextView();
    }

    /**
     * Získanie informácií článkov pre zobrazenie v aktivite.
     */
    public Bundle getBundleForActivity(int position) {
        Bundle sArgs = new Bundle();
        sArgs.putString("idArticle", mArticles.get(position).getIdArticle());
        sArgs.putString("title", mArticles.get(position).getTitle());
        // position is an index into mArticles, so the same index picks the article's rubric and
        // section.
        sArgs.putString("idRubric", mRubrics.get(position));
        sArgs.putString("idSection", mSections.get(position).getID());
        sArgs.putBoolean("fromTitlePage", true);
        sArgs.putInt("position", position);
        return sArgs;
    }


    /**
     * Získanie dát z databázy.
     */
    private void getData() {
        //clear current data
        mMainArticles.clear();
        mArticles.clear();
        mSections.clear();
        mRubrics.clear();


        // - MAIN ARTICLES
        Cursor titlePageMainArticles = LorsaraDao.fetchMainArticlesForTitlePage();

        // Columns 0 to 2 hold the id, title and big image; an empty result leaves the pager list
        // empty.
        if (titlePageMainArticles.moveToFirst()) {
            for (int i = 0; i < titlePageMainArticles.getCount(); i++) {
                Article rM = new Article();

                rM.setIdArticle(titlePageMainArticles.getString(0));
                rM.setTitle(titlePageMainArticles.getString(1));
                rM.setBigImage(titlePageMainArticles.getString(2));

                titlePageMainArticles.move(1);
                mMainArticles.add(rM);
            }
        }
        titlePageMainArticles.close();

        // Null on the first call from the constructor, because createBody creates the pager
        // adapter afterwards.
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.notifyDataSetChanged();
        }

        // - OTHER ARTICLES
        Cursor titlePageArticles = LorsaraDao.fetchArticlesForTitlePage();

        if (titlePageArticles.moveToFirst()) {
            for (int i = 0; i < titlePageArticles.getCount(); i++) {
                Article rA = new Article();
                rA.setIdArticle(titlePageArticles.getString(0));
                rA.setTitle(titlePageArticles.getString(1));
                rA.setIconURL(titlePageArticles.getString(2));
                rA.setShortText(titlePageArticles.getString(3));

                // Columns 4 and 5 give the section title and id, and column 6 gives the rubric id;
                // all three are appended at the same index as the article.
                Section rS = new Section();
                rS.setTitle(titlePageArticles.getString(4));
                rS.setID(titlePageArticles.getString(5));

                mRubrics.add(titlePageArticles.getString(6));

                titlePageArticles.move(1);
                mArticles.add(rA);
                mSections.add(rS);
            }
        }
        titlePageArticles.close();
    }

    public void refreshClicked(boolean withAnimation) {
        if (withAnimation)
            showLoadingText();
    }

    /**
     * Znovu načítanie dát po obnove článkov.
     */
    public void refreshFinished() {
        // Reloads into the same lists, then notifies the list adapter so it redraws.
        getData();
        mTitlePageAdapter.notifyDataSetChanged();

        hideLoadingText();
        mListContainer.setRefreshing(false);
        checkForNoContents();
    }

}
