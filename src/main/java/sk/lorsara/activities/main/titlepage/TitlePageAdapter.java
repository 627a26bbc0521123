/*
 * Lays out the home list by interleaving article rows and section title rows drawn from two
 * parallel lists, mArticles and mSections. getItemViewType decides each row's kind from its
 * position alone. getIdForPosition, called with an offset chosen per kind, turns a row into a list
 * index. Rows 1, 2 and 3 are the first three articles; after that, even rows are section titles,
 * each followed by an article of that section. getCount expects both lists to have the same length
 * n and yields 2n - 2 rows.
 */
package sk.lorsara.activities.main.titlepage;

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

import sk.lorsara.components.webimageview.WebImageView;
import sk.lorsara.model.Article;
import sk.lorsara.model.Section;
import sk.prosoft.lorsara.R;

/**
 * Adapter pre úpravu výzoru jednotlivých prvkov v zozname hlavnej stránky.
 */
public class TitlePageAdapter extends ArrayAdapter<Article> {

    /**
     * Values returned by getItemViewType; there are two of them, matching getViewTypeCount.
     */
    public static final int ARTICLE_VIEW_TYPE = 0;
    public static final int SECTION_VIEW_TYPE = 1;

    /**
     * Vnútornná trieda pre významné prvky, ktoré reprezentujú okná článkov na hlavnej stránke.
     */
    public static class ViewHolderArticle {
        public TextView twTitle;
        public WebImageView wivThumb;
    }

    /**
     * Vnútorná trieda pre menej významné prvky, ktoré sluzia pre odlišenie jednotlivých sekcií.
     */
    public static class ViewHolderSection {
        public TextView twSecTitle;
    }

    /**
     * Hlavná aktivita, do ktorej je prvok TextView pridáný.
     */
    protected Activity mActivity;

    /**
     * Inštancie layoutu pre úpravu výzoru okna s obsahom stránky.
     */
    protected LayoutInflater mInflater;

    /**
     * Zoznam dát, ktoré aktuálna stránka obsahuje.
     */
    protected List<Article> mArticles = new ArrayList<Article>();
    /**
     * Same length and order as mArticles; entry i is the section of article i.
     */
    protected List<Section> mSections = new ArrayList<Section>();

    public TitlePageAdapter(Activity a, int textViewResourceId, List<Article> articels, List<Section> sections) {
        super(a, textViewResourceId, articels);
        mActivity = a;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mArticles = articels;
        mSections = sections;
    }

    /**
     * Pomocná metóda pre porovnanie identifikátora žiadaného prvku so zadaným.
     */
    protected boolean compareID(View v, int id) {
        // A convertView is reused only if its id matches the given one; null leads to inflating a
        // new view.
        if (v == null) return false;
        else if (v.getId() == id) return true;
        else return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Example with 6 articles and 6 sections: 10 rows, with articles at rows 1, 2, 3, 5, 7 and
        // 9 and section titles at rows 0, 4, 6 and 8.
        return mArticles.size() + mSections.size() - 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ARTICLE_VIEW_TYPE:
                ViewHolderArticle sV;
                if (!compareID(convertView, R.id.rubric_ordinary)) {
                    convertView = mInflater.inflate(R.layout.v_rubric_list_item, null);

                    sV = new ViewHolderArticle();
                    sV.wivThumb = (WebImageView) convertView.findViewById(R.id.rubric_article_icon);
                    sV.twTitle = (TextView) convertView.findViewById(R.id.rubric_article_title);
                    convertView.setTag(sV);
                } else
                    sV = (ViewHolderArticle) convertView.getTag();

                int tempid;
                // Row 4 is a section, so from row 5 on the position is shifted by one before
                // halving: row 5 gives (5+1)/2 = 3 and row 9 gives 5.
                if (position < 5) tempid = getIdForPosition(position);
                else tempid = getIdForPosition(position + 1);

                sV.wivThumb.setImageUrl(mArticles.get(tempid).getIconURL());
                // Without a short text, only the bold title is shown.
                if (mArticles.get(tempid).getShortText() != null)
                    sV.twTitle.setText(Html.fromHtml("<b>" + mArticles.get(tempid).getTitle() + "</b> <br />" + mArticles.get(tempid).getShortText()));
                else
                    sV.twTitle.setText(Html.fromHtml("<b>" + mArticles.get(tempid).getTitle() + "</b>"));

                break;

            case SECTION_VIEW_TYPE:
                ViewHolderSection hM;

                // Row 4 gives (4+3)/2 = 3, and row 0 gives 3 - 1 = 2 because 3 falls in the
                // special case.
                tempid = getIdForPosition(position + 3);

                if (!compareID(convertView, R.id.rubric_ordinary)) {
                    convertView = mInflater.inflate(R.layout.v_titlepage_section, null);

                    hM = new ViewHolderSection();
                    hM.twSecTitle = (TextView) convertView.findViewById(R.id.section_title);
                    convertView.setTag(hM);
                } else
                    hM = (ViewHolderSection) convertView.getTag();
                hM.twSecTitle.setText(mSections.get(tempid).getTitle());
                break;

            default:
                // Not reached, since getItemViewType returns only the two types above.
                convertView = new View(mActivity);
                break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        //positions 1, 2 and 3 are articles, otherwise odd positions are articles
        //and even positions are sections
        if (position == 1 || position == 2 || position == 3)
            return ARTICLE_VIEW_TYPE;
        else if (position % 2 != 0)
            return ARTICLE_VIEW_TYPE;
        else
            return SECTION_VIEW_TYPE;
    }

    public int getIdForPosition(int position) {
        // pre poziciu 1, 2 a 3 je id position - 1,
        // pre ostatné platí id = position / 2
        if (position == 1 || position == 2 || position == 3) return position - 1;
        else return position / 2;
    }

}
