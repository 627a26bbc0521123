/*
 * Feeds a rubric's article list to a ListView and may add one header row. When the rubric id is
 * anything but "all", row 0 shows the rubric title and every later row sits one below its article.
 * With "all", rows map straight to articles. Item rows reuse recycled views through a ViewHolder
 * kept in the view tag, and binding an item also reports its article index to the hosting
 * MainActivity.
 */
package sk.lorsara.activities.main.rubric;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sk.lorsara.activities.main.MainActivity;
import sk.lorsara.components.webimageview.WebImageView;
import sk.lorsara.model.Article;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

/**
 * ArrayAdapter pre zoznam clankov rubriky
 * Header listu sa vytvara len pre konkretnu rubriku (nie pre "all")
 */
public class RubricListViewAdapter extends ArrayAdapter<Article> {

    /**
     * Caches the title and thumbnail views of an item row, so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView twTitle;
        public WebImageView wivThumb;
    }

    protected Activity mActivity;

    protected LayoutInflater mInflater;

    protected List<Article> mArticles = new ArrayList<Article>();//data

    protected String mIdSection;
    protected String mIdRubric;

    public RubricListViewAdapter(Activity a, int textViewResourceId, List<Article> articels, String section, String rubric) {
        super(a, textViewResourceId, articels);
        mActivity = a;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArticles = articels;
        mIdSection = section;
        mIdRubric = rubric;
    }


    /**
     * Testuje, ci sa da view recyklovat ako polozka zoznamu.
     */
    protected boolean compareID(View v, int id) {
        // Returns true only for a non-null view whose id equals the given one; getView uses it to
        // decide whether convertView is an item row it can reuse.
        if (v == null) return false;
        else if (v.getId() == id) return true;
        else return false;
    }

	public void setIdSection(String mIdSection) {
		this.mIdSection = mIdSection;
	}

	public void setIdRubric(String mIdRubric) {
		this.mIdRubric = mIdRubric;
	}

	/**
	 * A specific rubric has one row more than articles: its header.
	 */
	@Override
	public int getCount() {
		// Example: 20 articles give 21 rows in a specific rubric and 20 rows in "all".
		return mIdRubric.equals("all") ? super.getCount() : super.getCount() + 1;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // header alebu polozka
        if (position == 0 && !mIdRubric.equals("all")) {
            // The header is inflated anew on every call and is never taken from convertView.
            convertView = mInflater.inflate(R.layout.l_rubric_header, null);

            TextView mTWRubricTitle = (TextView) convertView.findViewById(R.id.rubric_title);
            mTWRubricTitle.setText(LorsaraDao.getRubricTitleFromID(mIdSection, mIdRubric));

        } else {

            // Any other view, including null, gets a freshly inflated item layout and a new holder
            // stored in its tag.
            if (!compareID(convertView, R.id.rubric_ordinary)) {

                convertView = mInflater.inflate(R.layout.v_rubric_list_item, null);

                holder = new ViewHolder();
                holder.wivThumb = (WebImageView) convertView.findViewById(R.id.rubric_article_icon);
                holder.twTitle = (TextView) convertView.findViewById(R.id.rubric_article_title);
                convertView.setTag(holder);

            } else
                holder = (ViewHolder) convertView.getTag();

            // Turns the row index into an article index; row 1 becomes article 0 when a header
            // occupies row 0.
            if (!mIdRubric.equals("all")) position--;

            ((MainActivity) mActivity).loadNextArticlesRubricList(position);

            holder.wivThumb.setImageUrl(mArticles.get(position).getIconURL());
            // Renders the title in bold, then a line break and the short text, from HTML.
            holder.twTitle.setText(Html.fromHtml("<b>" + mArticles.get(position).getTitle() + "</b> <br />" + mArticles.get(position).getShortText()));
        }
        return convertView;
    }
}
