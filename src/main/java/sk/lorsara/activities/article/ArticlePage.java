/*
 * One pager page that renders a single article as HTML inside an HTMLPage, with pull-to-refresh
 * and a loading progress bar. The constructor reads the article from LorsaraDao, and createBody
 * renders it. While data is missing it only manages the progress bar; with data it shows the title
 * and then either the full text or, on a first connected load, the perex. refresh rereads
 * LorsaraDao and renders again, and the activity calls it when the article's task finishes.
 * showComments inflates one row per comment and lets layout measure them, then moves each row into
 * the web view stacked by height.
 */
package sk.lorsara.activities.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.Comment;
import sk.lorsara.model.CommentAuthor;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

@SuppressLint("ViewConstructor")
public class ArticlePage extends LinearLayout
{
    /**
     * Hosts the rendered HTML; the swipe layout and the progress bar are looked up among the views
     * it contains.
     */
    private HTMLPage mHTMLPage;
    /**
     * Pager index, passed to the activity with load requests so that callbacks find this page.
     */
    private int mPosition;
    private Activity mActivity;
    private String mArticleID;
    /**
     * True until a render decides between perex and full text. It is cleared by any render that
     * has article data, and without data by a successful connectivity check on the first load.
     */
    private boolean mLoadingFirstTime;
    private SwipeRefreshLayout mSwipeLayout;
    private ProgressBar mLoadingProgressBar;
    private Article mArticle;
    private int mCommentsHeight = 0;

    public ArticlePage(Activity activity, String articleID, int positon)
    {
        super(activity);
        this.mActivity = activity;
        this.mArticleID = articleID;
        this.mPosition = positon;
        // Stays null until LorsaraDao holds the article, and createBody then only manages the
        // progress bar.
        this.mArticle = LorsaraDao.fetchArticle(mArticleID);
        this.mLoadingFirstTime = true;
        this.setOrientation(LinearLayout.VERTICAL);

        this.mHTMLPage = new HTMLPage(mActivity, this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(3, 3, 3, 3);
        this.setLayoutParams(lp);
        this.setGravity(Gravity.CENTER);
        this.addView(mHTMLPage);

        // These lookups search the children just added, so they must come after
        // addView(mHTMLPage).
        mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.article_container);
        mLoadingProgressBar = (ProgressBar) this.findViewById(R.id.page_progress);

        createBody();
    }

    /**
     * Builds the page head: two script functions the page can call, the article CSS from
     * LorsaraDao, and the title as an h2. One script function appends a spacer div of a given
     * pixel height; the other reports a div's top to the JavaScript object named Android. Returns
     * an empty string when no article is loaded, and callers treat that as the no-data signal.
     */
    private String showArticleTitle()
    {
        String html = "";

        if (mArticle != null)
        {
            html = "<html><head><script type=\"text/javascript\"> function addHeight(height) {  var elemDiv = document.createElement('div'); elemDiv.style.cssText = 'height:' + height + 'px;'; document.body.appendChild(elemDiv); } function getGalleryPosition(divId, position) { var r = document.getElementById(divId).getBoundingClientRect(); Android.setGalleryPosition(position, r.top); }</script>" + LorsaraDao.getArticleCss() + "</head> <body>";
            // Concatenation takes the plain text of the converted title, so entities are decoded
            // and tags are dropped.
            html = html + "<h2 style=\"color:black; font-weight: normal\">" + Html.fromHtml(mArticle.getTitle()) + "</h2></div>";
        }

        return html;
    }

    private void createBody()
    {
        // Pull-to-refresh asks the activity to reload this article and passes the swipe layout
        // along. It also resets the comments-sent flag and removes the view added to the web view,
        // so comments are fetched and added again.
        this.mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                ((ArticleActivity) mActivity).getArticle(getIDArticle(), mPosition, mSwipeLayout);
                mHTMLPage.setRequestForCommentsSent(false);
                mHTMLPage.removeAddedView();
            }
        });

        if (this.mArticle == null)
        {
            //if article doesn't have data yet, show the progress bar
            if (mLoadingFirstTime)
            {
                if (Utils.validateNetworkConnectivity(mActivity))
                {
                    mLoadingFirstTime = false;
                }
                else
                {
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                mLoadingProgressBar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            String html = showArticleTitle();
            //show full text, or only the perex on the first load while connected

            String text = mArticle.getText();
            // Worked cases: text present gives the full text, marked complete. No text with the
            // flag already cleared gives the title with empty text, also marked complete. No text
            // on a connected first load gives title plus perex, not complete. No text on an
            // offline first load gives the title only.
            boolean isCompleteArticle = false;

            if (text != null)
            {
                mLoadingFirstTime = false;
                isCompleteArticle = true;
            }

            if (mLoadingFirstTime == false)
            {
                html = html + ifNull(text);
                isCompleteArticle = true;
            }
            else if (Utils.isConnected == true)
            {
                mLoadingFirstTime = false;
                html = html + mArticle.getPerex();
            }
            else
            {
                mLoadingFirstTime = false;
            }

            mHTMLPage.loadPage(html, isCompleteArticle);
        }
    }

    private String ifNull(String str)
    {
        return str == null ? "" : str;
    }

    /**
     * Rereads the article, ends the swipe indicator, updates the like view and renders again; the
     * flag left by earlier renders decides between perex and full text.
     */
    public void refresh()
    {
        this.mArticle = LorsaraDao.fetchArticle(mArticleID);
        mSwipeLayout.setRefreshing(false);
        mHTMLPage.updateLikeViewObjectId();
        createBody();
    }

    public View getViewToBeAnimated()
    {
        return mLoadingProgressBar;
    }

    public void onPreExecute()
    {
        // A position extra of -99 turns this off. Otherwise, while a load runs, the page shows the
        // title and perex. An empty title HTML means there is no article yet, so the perex is not
        // read.
        if (((ArticleActivity) mActivity).getOriginalPositionForAnimation() != -99)
        {
            String html = showArticleTitle();
            if (Utils.isEmpty(html) == false)
            {
                html = html + mArticle.getPerex();
                mHTMLPage.loadPage(html, false);
            }
        }
    }

    // ----------------------------------------------------------------
    // ------------------------------GETTERS & SETTERS-----------------
    // ----------------------------------------------------------------

    public String getIDArticle()
    {
        return this.mArticleID;
    }

    public void setIDArticle(String idArticle)
    {
        this.mArticleID = idArticle;
    }

    public Article getArticle()
    {
        return this.mArticle;
    }

    public int getPosition()
    {
        return this.mPosition;
    }

    /**
     * Shows only the title and makes the progress bar visible; stopLoadingNextArticles undoes this
     * by refreshing and hiding the bar.
     */
    public void startLoadingNextArticles()
    {
        String html = showArticleTitle();
        mHTMLPage.loadPage(html, false);
        View vTo = getViewToBeAnimated();
        vTo.setVisibility(View.VISIBLE);
    }

    public void stopLoadingNextArticles()
    {
        refresh();
        mHTMLPage.setVisibility(View.VISIBLE);
        getViewToBeAnimated().setVisibility(View.GONE);
    }

    private String getHTMLForText(int string_id)
    {
        return "<p style=\"line-height: 160%; font-size: 120%;" +
                "\twidth:94%; " +
                "\tfont-family: Verdana;  " +
                "\tcolor:#403c3d;  " +
                "\tpadding-top:2%; " +
                "\tpadding-bottom:2%; " +
                "\tpadding-left:3%; padding-right:3%;\">" + mActivity.getResources().getString(string_id) + "</p>";
    }

    public void showLoadingProgressBar()
    {
        mHTMLPage.showLoadingProgressBar();
    }

    /**
     * Renders the discussion. Each comment becomes an inflated row with avatar, author, date and
     * text, followed by one row that links to viewUrl for adding a comment. The rows go into the
     * web view, which then grows to fit them.
     */
    public void showComments(ArrayList<Comment> comments, ArrayList<CommentAuthor> commentAuthors, final String viewUrl, int discussionCount)
    {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        final RelativeLayout commentsContainer = new RelativeLayout(mActivity);

        for (final Comment comment : comments)
        {
            LinearLayout vComment = (LinearLayout) inflater.inflate(R.layout.v_comment, null);
            RelativeLayout rlContainer = (RelativeLayout) vComment.findViewById(R.id.comment_container);

            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // set margin
            rlp.setMargins(comment.getDepth() * 50, 0, 0, 0);

            rlContainer.setLayoutParams(rlp);

            // ---------------------------------------------------------
            // ------------------- SET TITLE ---------------------------
            // ---------------------------------------------------------

            final CommentAuthor author = Utils.getAuthor(comment.getAuthorId(), commentAuthors);

            ImageView iv = (ImageView) vComment.findViewById(R.id.comment_author_image);

            //downloads image from cache if exists
            Picasso.with(mActivity)
                    .load(author.getAvatarUrl())
                    .into(iv);

            TextView tvTitle = (TextView) vComment.findViewById(R.id.comment_author_title);

            // Converts the yyyy-MM-dd'T'HH:mm:ss creation time to dd.MM.yyyy HH:mm. If parsing
            // fails, the raw value is kept and shown.
            DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            DateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

            String dateCreated = comment.getCreated();

            try
            {
                Date date = srcDf.parse(dateCreated);

                dateCreated = targetFormat.format(date);

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            tvTitle.setText(Html.fromHtml("<b>" + author.getScreenName() + "</b>, " + dateCreated));

            // ---------------------------------------------------------
            // ------------------- SET TEXT ----------------------------
            // ---------------------------------------------------------

            TextView tvText = (TextView) vComment.findViewById(R.id.comment_author_text);
            tvText.setText(Html.fromHtml(comment.getText()));

            // ---------------------------------------------------------
            // ------------------- ADD ON CLICK LISTENER ---------------
            // ---------------------------------------------------------

            tvTitle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(comment.getAnswerUrl()));
                    mActivity.startActivity(intent);
                }
            });

            // ---------------------------------------------------------
            // ------------------- ADD INTO CONTAINER ------------------
            // ---------------------------------------------------------

            commentsContainer.addView(vComment);
        }

        // ---------------------------------------------------------
        // ------------------- ADD COMMENT LINK --------------------
        // ---------------------------------------------------------

        LinearLayout vComment = (LinearLayout) inflater.inflate(R.layout.v_comment_add, null);
        vComment.findViewById(R.id.comment_add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewUrl));
                mActivity.startActivity(intent);
            }
        });

        commentsContainer.addView(vComment);

        // The container is first added at offset 0 so it gets laid out and its rows are measured;
        // the rows are moved out after that layout pass.
        mHTMLPage.addViewIntoWebView(commentsContainer, 0);
        mHTMLPage.updateDiscussionCount(discussionCount);

        // ---------------------------------------------------------
        // ------------------- VIEW WAS CREATED --------------------
        // ------------- CALCULATE HEIGHT OF THE WEBVIEW -----------
        // ---------------------------------------------------------

        ViewTreeObserver vto = commentsContainer.getViewTreeObserver();
        if (vto.isAlive())
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The listener removes itself first so this block runs once.
                    // removeGlobalOnLayoutListener is the name used before API 16.
                    if (Build.VERSION.SDK_INT < 16)
                    {
                        commentsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        commentsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    mHTMLPage.setLoadingComments(true);

                    int totalHeight = 0;

                    // Rows are taken from index 0 until none remain, so each one is placed below
                    // the previous one. For example, heights of 120 and 80 give offsets 0 and 120
                    // and a total of 200.
                    while (commentsContainer.getChildCount() > 0)
                    {
                        View v = commentsContainer.getChildAt(0);
                        commentsContainer.removeView(v);

                        mHTMLPage.addViewIntoWebView(v, totalHeight, v.getHeight());

                        totalHeight += v.getHeight();
                    }

                    // The web view is extended by the summed row height so the stacked rows have
                    // room.
                    mHTMLPage.extendWebViewWithComments(totalHeight);
                }
            });
        }
    }

    public int getCommentsHeight()
    {
        return mCommentsHeight;
    }
}
