/*
 * Concrete rubric page. After the base constructor loads the articles, createBody sets the section
 * title in the header, logs a tracking view, configures the list and binds a RubricListViewAdapter
 * to the shared mArticles list. Clicks open ArticleActivity with the base bundle and skip the
 * header row of a specific rubric. A pull-to-refresh asks the hosting activity to reload the
 * rubric.
 */
package sk.lorsara.activities.main.rubric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.activities.article.ArticleActivity;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

/**
 * Frame pre stranu rubric.
 */
public class RubricPage extends RubricLoadingPage {
    private RubricListViewAdapter mRubricAdapter;

    public RubricPage(Activity activity, String IDRubric, String IDSection, int position) {
        super(activity, IDRubric, IDSection, position);

        createBody();
    }

    public void refreshListData(boolean changedRubric) {
        // The adapter ids are updated before the reload, so its header and row count match the
        // rubric being loaded.
        mRubricAdapter.setIdSection(mIDSection);
        mRubricAdapter.setIdRubric(mIDRubric);

        refreshListData();

        if (changedRubric) {
            Utils.changeHeaderTitleSection(mActivity, LorsaraDao.getSectionTitleFromID(mIDSection));
            // The reset comes after the reload, so this reload still used the previous count and
            // only later loads start from 20 again.
            mCount = 20;
        }
    }

    private void createBody() {
        Utils.changeHeaderTitleSection(mActivity, LorsaraDao.getSectionTitleFromID(mIDSection));
        Utils.trackView(mActivity, "Sekcia " + LorsaraDao.getSectionTitleFromID(mIDSection) + " rubrika: " + LorsaraDao.getRubricTitleFromID(mIDSection, mIDRubric));

        // Configured only while mListView is unset.
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.rubric_list);
            mListView.setTextFilterEnabled(true);
            mListView.setCacheColorHint(0);
            mListView.setSmoothScrollbarEnabled(true);
            mListView.setDivider(Utils.getDrawable(mActivity, R.drawable.rubric_divider));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // pre konkretnu rubriku je na pozicii 0 header
                    Intent intent = new Intent(mActivity, ArticleActivity.class);
                    if (mIDRubric.equals("all")) {
                        intent.putExtras(getBundleForActivity(position));
                        mActivity.startActivity(intent);
                    } else if (position - 1 >= 0) {
                        intent.putExtras(getBundleForActivity(position - 1));
                        mActivity.startActivity(intent);
                    }
                }
            });
        }


        mRubricAdapter = new RubricListViewAdapter(mActivity, R.layout.v_rubric_list_item, mArticles, mIDSection, mIDRubric);
        mListView.setAdapter(mRubricAdapter);

        // The refresh itself is delegated to the hosting activity, which must be a
        // LorsaraActivity.
        mListContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                ((LorsaraActivity) mActivity).getRubric(mIDSection, mIDRubric, false, mListContainer);
            }
        });

        checkForNoContents();
    }

    @Override
    protected ArrayAdapter<Article> getListViewAdapter() {
        return mRubricAdapter;
    }

}
