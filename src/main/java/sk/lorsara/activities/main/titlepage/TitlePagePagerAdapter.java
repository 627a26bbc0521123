/*
 * Adapts the title page's main-article list to a ViewPager. Each page is inflated, filled with the
 * article's big image and its HTML-rendered title, given a click listener that knows its position,
 * and added to the container. The list is held by reference, and because getItemPosition reports
 * every page as gone, notifyDataSetChanged rebuilds all pages from the current list.
 */
package sk.lorsara.activities.main.titlepage;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import sk.lorsara.components.webimageview.WebImageView;
import sk.lorsara.model.Article;
import sk.prosoft.lorsara.R;

/**
 * Pager of the title page's main articles: one page an article, its big image under its title.
 */
public class TitlePagePagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private ArrayList<Article> mMainArticles;

    public TitlePagePagerAdapter(Activity activity, ArrayList<Article> mainArticles, ViewPager viewPager) {
        mActivity = activity;
        // The list is stored as given, not copied, so getCount reads its current size.
        mMainArticles = mainArticles;
    }

    @Override
    public int getCount() {
        return mMainArticles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Article article = mMainArticles.get(position);
        View page = mActivity.getLayoutInflater().inflate(R.layout.v_titlepage_pager_item, container, false);
        ((WebImageView) page.findViewById(R.id.titlepage_pager_image)).setImageUrl(article.getBigImage());
        ((TextView) page.findViewById(R.id.titlepage_pager_title)).setText(Html.fromHtml(article.getTitle()));
        // The listener receives the position along with the article, so a tap knows which main
        // article was chosen.
        page.setOnClickListener(new TitlePageArticleOnClickListener(mActivity, position, article));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are built anew after the main articles are reloaded.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy each page on notifyDataSetChanged and call
        // instantiateItem again, rebuilding even pages whose article is unchanged.
        return POSITION_NONE;
    }
}
