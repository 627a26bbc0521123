package sk.lorsara.activities.article;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import sk.lorsara.activities.LorsaraApplication;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.components.viewpagerindicator.ViewPagerAdapter;
import sk.lorsara.components.viewpagerindicator.ViewPagerOnPageChangeListener;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

public class ArticleViewPagerAdapter extends ViewPagerAdapter {
	
	private int mOffset = 0;
	private String mIDSection;
	private String mIDRubric;
	private String mIDFirstArticle;
	private String mDate;	//Date of published articles, empty when browsing a rubric
	/**
	 * Page to be filled in by the next reloadLastView. -99 means resolve it through
	 * mIDFirstArticle, and -1 means nothing is pending.
	 */
	private int mViewToReloadIndex;
	private boolean mSingleArticle;	//Set when the requested article isn't in the list of articles,
									//so only this single article is shown without the loading page
	private int mCount;
	protected SparseArray<String> mArticlesIDs;						//keys are positions, values are ids
	protected SparseArray<ArticlePage> mUpdatableViews;
	
	/**
	 * Flag mapping which request has already been sent, so we limit redundant requests
	 */
	protected SparseBooleanArray mRequestForArticleSent;

	public ArticleViewPagerAdapter(Activity context, String IDRubric, String IDSection, String IDArticle, String date, ViewPagerOnPageChangeListener pageChangeListener) {
		super(context, pageChangeListener);
		mActivity = context;
		mIDSection = IDSection;
		mIDRubric = IDRubric;
		mIDFirstArticle = IDArticle;
		this.mDate = date;
		mArticlesIDs = new SparseArray<String>();
		mUpdatableViews = new SparseArray<ArticlePage>();
		mViewToReloadIndex = 0;
		mSingleArticle = false;
		getData();
	}
	
	public void getData() {
		mRequestForArticleSent = new SparseBooleanArray();
		// While the article list is still being fetched, only the requested article is shown, at
		// position 0.
		if(((ArticleActivity)mActivity).isRequestForListSent())
		{
			mArticlesIDs.put(0, mIDFirstArticle);
			// -99 makes reloadLastView look up mIDFirstArticle once the list has arrived, since
			// its position is not known yet.
			mViewToReloadIndex = -99;
			mItemsCount = 1;
		}
		else
		{
			if(Utils.isEmpty(mDate))
			{
				mCount = LorsaraApplication.getCountForRubricID(mIDSection, mIDRubric);
				mArticlesIDs = LorsaraDao.getArticlesIDsForRubric(mIDRubric, mIDSection, mOffset, mCount);
			}
			else
			{
				mCount = LorsaraApplication.getCountForRubricID(mIDSection, mIDRubric, mDate);
				mArticlesIDs = LorsaraDao.getArticlesIDsForRubric(mIDRubric, mIDSection, mOffset, mCount, mDate);
			}
			// Pages created before the IDs were known carry an empty ID, or the requested article
			// at position 0. They get the list's ID here and their article is requested.
			for(int i=0; i < mUpdatableViews.size(); i++)
			{
				int key = mUpdatableViews.keyAt(i);
				ArticlePage page = mUpdatableViews.get(key);
				if(Utils.isEmpty(page.getIDArticle()) || !page.getIDArticle().equals(mArticlesIDs.get(key)))
				{
					page.setIDArticle(mArticlesIDs.get(key));
					boolean result = ((ArticleActivity)mActivity).getArticle(mArticlesIDs.get(key), key);
					mRequestForArticleSent.put(key, result);
				}
			}
			//Add +1 because one EmptyArticle extra is added to the end of the list to allow loading of the next set of articles
			mItemsCount = mArticlesIDs.size() + 1;
			
			if(mIDFirstArticle != null)
			{
				boolean found = false;
				for(int i=0; i < mArticlesIDs.size(); i++)
				{
					int key = mArticlesIDs.keyAt(i);
					String id =  mArticlesIDs.valueAt(i);
					if(id.equals(mIDFirstArticle))
					{
						mViewToReloadIndex = key;
						// Cleared so that later getData calls don't search again or jump the pager
						// back to this article.
						mIDFirstArticle = null;
						found = true;
						break;
					}
				}
				// Not found: mSingleArticle and mItemsCount 1 keep getView from adding the
				// trailing loading page, and returning early skips the notify and the jump.
				if(!found)
				{
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.article_movement_not_possible), Toast.LENGTH_SHORT).show();
					mSingleArticle = true;
					//show only the requested article
					mArticlesIDs.put(0, mIDFirstArticle);
					mViewToReloadIndex = 0;
					((ArticleActivity)mActivity).getPager().setCurrentItem(0);
					mItemsCount = 1;
					return;
				}
				if(((ArticleActivity)mActivity).getPagerAdapter() != null)
				{
					((ArticleActivity)mActivity).getPagerAdapter().notifyDataSetChanged();
				}
				((ArticleActivity)mActivity).getPager().setCurrentItem(mViewToReloadIndex);
			}
		}
	}	//getData()
	
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// Creating a page can start loading the next batch through newArticleHasBeenLoaded.
		View view = getView(collection, position);
		Utils.logInformation("Object loaded " + position + ", current offset: " + mOffset + " current count: " + mCount);
		newArticleHasBeenLoaded(position);
		return view;
	}

	protected View getView(View collection, int position) {
		ArticlePage viewToBeAdded;
		// The last page is the loading page with an empty ID. It is remembered as the page to fill
		// in reloadLastView once the next batch arrives. While the list is loading (-99), the only
		// page shows the requested article.
		if(position == (mItemsCount-1) && !mSingleArticle && mViewToReloadIndex != -99)
		{	
			viewToBeAdded = new ArticlePage(mActivity, "", position);
			viewToBeAdded.startLoadingNextArticles();
			((ViewPager) collection).addView(viewToBeAdded, 0);
			mUpdatableViews.put(position, viewToBeAdded);
			mViewToReloadIndex = position;
		}
		else {
			viewToBeAdded = new ArticlePage(mActivity, mArticlesIDs.get(position), position);
			((ViewPager) collection).addView(viewToBeAdded, 0);
			mUpdatableViews.put(position, viewToBeAdded);
			// Each position is requested at most once. An unmodified article is marked as sent
			// without a request.
			if(!mRequestForArticleSent.get(position, false))
			{
				boolean result = true;
				if(LorsaraDao.isArticleModified(mArticlesIDs.get(position)))
				{
					result = ((ArticleActivity)mActivity).getArticle(mArticlesIDs.get(position), position);
				}
				mRequestForArticleSent.put(position, result);
			}
		}
		return viewToBeAdded;
	}
	
	public int getPageIndexForArticleID(String ID){
		if(ID != null
				&& mArticlesIDs != null){
			for(int i = 0; i < mArticlesIDs.size(); i++){
				int key = mArticlesIDs.keyAt(i);
				if(mArticlesIDs.get(key) != null
						&& mArticlesIDs.get(key).equals(ID)){
					return key;
				}
			}
		}
		Utils.logError(getClass().getSimpleName() + " - index for article with ID " + ID +" not found!");
		// -99 means not found, also returned for a null ID.
		return -99;
	}

	public void reloadLastView() {
		// -1 is set at the end of every reload, so a repeated call does nothing until getView or
		// getData sets a new page.
		if(mViewToReloadIndex == -1)
		{
			Utils.logError(getClass().getSimpleName() + " - index of the view to be reloaded is invalid!");
			return;
		}
		if(mViewToReloadIndex == -99)
		{
		
			int index = getPageIndexForArticleID(mIDFirstArticle);
			if(index != -99)
			{
				//The view is present in the pager
				((ArticleActivity)mActivity).getPager().setCurrentItem(index);
				if(mUpdatableViews.get(index) != null)
				{
					mUpdatableViews.get(index).refresh();
				}
			}
			else
			{
				//mIDFirstArticle wasn't found in the pager, show only this article
				mSingleArticle = true;
				mArticlesIDs.put(0, mIDFirstArticle);
				mViewToReloadIndex = 0;
				((ArticleActivity)mActivity).getPager().setCurrentItem(0);
				//Forget all views because we want to navigate only to this article
				mUpdatableViews.clear();
				mItemsCount = 1;
			}
		}
		if(mUpdatableViews.get(mViewToReloadIndex) != null)
		{
			mUpdatableViews.get(mViewToReloadIndex).setIDArticle(mArticlesIDs.get(mViewToReloadIndex));
			mUpdatableViews.get(mViewToReloadIndex).stopLoadingNextArticles();
		}
		boolean result = true;
		String id = mArticlesIDs.get(mViewToReloadIndex);
		
		// Only track when the reloaded page is on screen and its title isn't the one already
		// tracked, so a view isn't counted twice.
		if(getCurrentPageIndex() == mViewToReloadIndex)
		{
			String title = getCurrentPageTitle();
			if(!Utils.isEmpty(title)
					&& !title.equals(mViewPagerListener.getCurrentlyTrackedView()))
					{
						//Track the article
						Utils.trackView(mActivity, title);
					}
		}
		
		//Do not send request more than once for article that's not modified
		if(id != null && LorsaraDao.isArticleModified(id))
		{
			result = ((ArticleActivity)mActivity).getArticle(id, mViewToReloadIndex);
		}
		mRequestForArticleSent.put(mViewToReloadIndex, result);
		mViewToReloadIndex = -1;
	}	//reloadLastView()
	
	public String getArticleIDForPageIndex(int index) {
		// Assumes the keys run 0..size-1 without gaps, because the index is compared with the
		// count.
		return index < mArticlesIDs.size() ? mArticlesIDs.get(index) : null;
	}
	
	/**
	 * Returns the ArticlePage at the current page index
	 */
	public ArticlePage getCurrentPage() {
		return mUpdatableViews.get(getCurrentPageIndex());
	}
	
	/**
	 * Returns title of the article or null, if the article title couldn't be found.
	 */
	@Override
	public String getCurrentPageTitle(){
		String result = null;
		String articleID = mArticlesIDs.get(getCurrentPageIndex());
		if(articleID != null){
			String articleTitle = LorsaraDao.getArticleTitleForID(articleID);
			if(!Utils.isEmpty(articleTitle)){
				// Format "Článok: <id> - <title>", compared with the tracked view to avoid double
				// tracking.
				result = "Článok: "+articleID+" - "+articleTitle;
			}
		}
		return result;
	}
	
	public SparseArray<ArticlePage> getUpdatableViews() {
		return mUpdatableViews;
	}
	
	@Override 
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void newArticleHasBeenLoaded(int indexOfLoadedArticle){
		// Fires when the page at position mCount-1 is created, not when it is shown. The cached
		// count then grows by 20 and the next batch is asked for by page number. For example,
		// mCount 20 and position 19 give mCount 40 and page (40/20)-1 = 1.
		if(indexOfLoadedArticle == (mCount - 1))
		{
			//If the loaded article was the last in the series, 
			//start downloading the next series of 20 articles
			mCount += 20;
			Utils.logInformation("Current offset: " + mOffset + " current count: " + mCount);
			if(Utils.isEmpty(mDate))
			{
				// The stored count is what getData reads back, so the next getData call fetches
				// the larger range of IDs.
				LorsaraApplication.insertRubricAndCount(mIDRubric, mIDSection, mCount);
				((ArticleActivity)mActivity).getRubricNext(mIDSection, mIDRubric, (mCount/20) - 1);
			}
			else
			{
				LorsaraApplication.insertRubricAndCount(mIDRubric, mIDSection, mDate, mCount);
				((ArticleActivity)mActivity).getChronologyNext(mIDSection, mIDRubric, (mCount/20) - 1, mDate);
 			}
		}
	}
}	//ArticleViewPagerAdapter
