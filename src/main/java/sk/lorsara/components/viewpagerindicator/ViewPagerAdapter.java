package sk.lorsara.components.viewpagerindicator;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are views. The page change listener gets this adapter, so it can track
 * the title of each page selected.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {
    protected Activity mActivity;
    protected int mItemsCount;
    protected ViewPagerOnPageChangeListener mViewPagerListener;

    public ViewPagerAdapter(Activity activity, ViewPagerOnPageChangeListener pageChangeListener) {
        mActivity = activity;
        mViewPagerListener = pageChangeListener;
        mViewPagerListener.setAdapter(this);
    }

    @Override
    public int getCount() {
        return mItemsCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCurrentPageIndex() {
        return mViewPagerListener.getCurrentPage();
    }

    /**
     * @return the title tracked for the page on screen, or null
     */
    public abstract String getCurrentPageTitle();
}
