/*
 * Pager adapter for the "HomePage" section, whose pages are LorsaraDao's home-page article IDs
 * keyed by page index. getData reloads that ID list, recomputes the page count and forgets which
 * pages already requested their article. getView builds an ArticlePage for an index and records it
 * in the updatable views. It then asks the activity to load that article at most once per index,
 * and only when LorsaraDao reports the article as modified.
 */
package sk.lorsara.activities.article;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import sk.lorsara.activities.misc.Utils;
import sk.lorsara.components.viewpagerindicator.ViewPagerOnPageChangeListener;
import sk.lorsara.model.LorsaraDao;

/**
 * Pager adapter for the "HomePage" section. Its pages come from LorsaraDao's home-page article IDs
 * rather than from a rubric and date.
 */
public class ArticleHomeViewPagerAdapter extends ArticleViewPagerAdapter
{

    public ArticleHomeViewPagerAdapter(Activity activity, String articleID, ViewPagerOnPageChangeListener articleViewPagerListener)
    {
        // Passes rubric "all", section "HomePage" and a null date to the base constructor. The
        // fields are then reset and getData fills them from the home-page list.
        super(activity, "all", "HomePage", articleID, null, articleViewPagerListener);
        mActivity = activity;
        mArticlesIDs = new SparseArray<String>();
        mUpdatableViews = new SparseArray<ArticlePage>();

        getData();
    }

    @Override
    public void getData()
    {
        // A fresh map means every page asks for its article again the next time it is
        // instantiated.
        mRequestForArticleSent = new SparseBooleanArray();
        mArticlesIDs = LorsaraDao.getArticlesIDsForHomePage();
        // The page count follows the ID list size; an empty list gives zero pages.
        mItemsCount = mArticlesIDs.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int object)
    {
        View view = getView(container, object);
        Utils.logInformation("Object loaded " + object);
        return view;
    }

    @Override
    protected View getView(View container, int position)
    {
        ArticlePage view = new ArticlePage(mActivity, mArticlesIDs.get(position), position);

        ((ViewPager) container).addView(view, 0);
        mUpdatableViews.put(position, view);

        // An unmodified article is marked as done without a request, because success stays true. A
        // failed getArticle stores false, so the next instantiation of that position tries again.
        if (mRequestForArticleSent.get(position, false) == false)
        {
            boolean success = true;

            if (LorsaraDao.isArticleModified(mArticlesIDs.get(position)) == true)
            {
                success = ((ArticleActivity) mActivity).getArticle(mArticlesIDs.get(position), position);
            }

            mRequestForArticleSent.put(position, success);
        }

        return view;
    }

    @Override
    public void reloadLastView()
    {
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the fixed prefix followed by the article ID and its stored title, for example ID 123
     * with title "Foo" ends in "123 - Foo". Returns null when the current index has no ID or the
     * title is empty.
     */
    @Override
    public String getCurrentPageTitle()
    {
        String articleID = mArticlesIDs.get(getCurrentPageIndex());

        if (articleID != null)
        {
            String title = LorsaraDao.getArticleTitleForID(articleID);

            if (Utils.isEmpty(title) == false)
            {
                return "\u010cl\u00e1nok: " + articleID + " - " + title;
            }
        }

        return null;
    }
}
