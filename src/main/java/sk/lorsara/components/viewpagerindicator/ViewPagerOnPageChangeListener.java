package sk.lorsara.components.viewpagerindicator;

import android.support.v4.view.ViewPager;

import sk.lorsara.activities.TrackedActivity;
import sk.lorsara.activities.misc.Utils;

public class ViewPagerOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
    protected TrackedActivity mTrackedActivity;
    protected String mCurrentlyTrackedView;
    protected int mCurrentPage;
    protected ViewPagerAdapter mAdapter;

    public ViewPagerOnPageChangeListener(TrackedActivity trackedActivity)
    {
        this.mTrackedActivity = trackedActivity;
        mCurrentlyTrackedView = "";
    }

    public void setAdapter(ViewPagerAdapter adapter)
    {
        this.mAdapter = adapter;
    }

    @Override
    public void onPageSelected(int position)
    {
        mCurrentPage = position;
        if (mAdapter == null)
            return;

        String curPageTitle = mAdapter.getCurrentPageTitle();
        if (!Utils.isEmpty(curPageTitle) && !mCurrentlyTrackedView.equals(curPageTitle))
        {
            Utils.logInformation("Tracking: " + curPageTitle);
            mCurrentlyTrackedView = curPageTitle;
        }
    }

    public int getCurrentPage()
    {
        return mCurrentPage;
    }

    public String getCurrentlyTrackedView()
    {
        return mCurrentlyTrackedView;
    }

}
