/*
 * Renders each article as a list row with a thumbnail, its publication time as HH:mm and its
 * HTML-decoded title. Rows are recycled through a ViewHolder kept in the view's tag. Every getView
 * call also hands the row position to MainActivity.loadNextArticlesChronologyList before the row
 * is filled. Rows read from the same list instance that is passed to ArrayAdapter.
 */
package sk.lorsara.activities.main.chronology;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sk.lorsara.activities.main.MainActivity;
import sk.lorsara.components.webimageview.WebImageView;
import sk.lorsara.model.Article;
import sk.prosoft.lorsara.R;

public class ChronologyListViewAdapter extends ArrayAdapter<Article>
{
    protected Activity mActivity;
    protected LayoutInflater mInflater;
    protected List<Article> mArticles = new ArrayList<Article>();
    private DateFormat mArticlesDateFormat;

    public ChronologyListViewAdapter(Activity pActivity, int pRowID, List<Article> pArticles)
    {
        super(pActivity, pRowID, pArticles);
        mActivity = pActivity;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mArticles = pArticles;
        mArticlesDateFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * Returns false for a null view, so a missing convertView counts as a mismatch and leads to a
     * fresh inflation.
     */
    protected boolean compareID(View pView, int pID)
    {
        return (pView != null && pView.getId() == pID);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View viewToDisplay = convertView;
        ViewHolder viewHolder;

        // A recycled view is reused only when its id equals R.id.rubric_ordinary. Any other view,
        // and null, gets a newly inflated row with its own holder.
        if (!compareID(viewToDisplay, R.id.rubric_ordinary))
        {
            viewToDisplay = mInflater.inflate(R.layout.v_chronology_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.wivThumb = (WebImageView) viewToDisplay.findViewById(R.id.rubric_article_icon);
            viewHolder.twPublished = (TextView) viewToDisplay.findViewById(R.id.rubric_article_date);
            viewHolder.twTitle = (TextView) viewToDisplay.findViewById(R.id.rubric_article_title);

            // The holder is stored in the tag so that the reuse branch can fetch the three child
            // views without calling findViewById again.
            viewToDisplay.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) viewToDisplay.getTag();
        }

        ((MainActivity) mActivity).loadNextArticlesChronologyList(position);
        viewHolder.wivThumb.setImageUrl(mArticles.get(position).getIconURL());
        // Only hours and minutes are shown; for example, an article published at 9:05 displays
        // "09:05".
        viewHolder.twPublished.setText(mArticlesDateFormat.format(mArticles.get(position).getDatePublishedAsDate()));
        viewHolder.twTitle.setText(Html.fromHtml(mArticles.get(position).getTitle()));

        return viewToDisplay;
    }

    public static class ViewHolder
    {
        public WebImageView wivThumb;
        public TextView twPublished;
        public TextView twTitle;
    }
}
