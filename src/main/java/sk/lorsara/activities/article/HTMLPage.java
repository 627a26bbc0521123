package sk.lorsara.activities.article;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.activities.article.gallery.ArticleGalleryActivity;
import sk.lorsara.activities.misc.Page;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.ImageGallery;
import sk.lorsara.model.Picture;
import sk.prosoft.lorsara.R;

import us.feras.ecogallery.EcoGallery;
import us.feras.ecogallery.EcoGalleryAdapterView;

/**
 * Application user interface for HTML article page.
 *
 */
public class HTMLPage extends Page {

    /**
     * Actual HTML content of the page.
     */
    private ArticleWebView mWebView;
    /**
     * Like view of the page.
     */
    private LikeView mLikeView;
    /**
     * LinearLayout for comments.
     */
    private LinearLayout mCommentsSection;
    /**
     * TextView for comments row.
     */
    private TextView articleCommentsTextView;
    /**
     * ProgressBar which is shown while the comments are loading.
     */
    private ProgressBar articleCommentsProgress;
    /**
     * Height of the page.
     */
    private int mPageHeight;
    /**
     * Was the request for comments sent on server.
     */
    private boolean isRequestForCommentsSent = false;
    /**
     * If current article is complete or not.
     */
    private boolean isCompleteArticle;


    private ArticlePage mArticlePage;


    /**
     * If page does not contain any information.
     */
    private boolean isEmpty;
    /**
     * List of galleries in article.
     */
    private ArrayList<ImageGallery> galleries = new ArrayList<>();
    /**
     * Galleries count.
     */
    private int galleriesCount;


    /**
     * Constructor.
     * @param activity  activity for page.
     * @param parent parent fo the page.
     */
    public HTMLPage(Activity activity, ArticlePage parent) {
        // Inflates the article page layout; the web view is looked up from it on the first
        // loadPage call.
        super(activity, R.layout.l_article_page);

        mActivity = activity;
        mArticlePage = parent;
        // Stays true until loadPage receives non-empty content, so checkForNoContents keeps the
        // no-contents view until then.
        isEmpty = true;
    }

    /**
     * Loads article HTML into the web view. The gallery placeholders and the like and comments
     * spacers are added only when isComplete is true.
     */
    public void loadPage(String content, boolean isComplete) {
        isCompleteArticle = isComplete;

        // The web view is looked up and configured only on the first call. Later calls reuse these
        // settings.
        if (mWebView == null) {
            mWebView = (ArticleWebView)findViewById(R.id.article_web_view);
            mWebView.setWebViewClient(new ArticleWebViewClient(mActivity));
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.setVerticalFadingEdgeEnabled(false);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Page script reaches WebAppInterface as "Android"; its setGalleryPosition calls back
            // into addGalleryPosition here.
            mWebView.addJavascriptInterface(new WebAppInterface(mActivity, this), "Android");

        }

        mWebView.setParent(this);


        // isEmpty(content) also sets the isEmpty field that checkForNoContents reads, so it must
        // run first. For null or "" nothing is loaded and the previous page stays.
        if (!isEmpty(content)) {
            // Order matters: galleries are replaced inside the body first, then the like spacer
            // and the comments spacer are appended, so the comments marker ends the document.
            if(isComplete){
                content = substituteGalleries(content);
                content = addSpaceForLikeView(content);
                content = addSpaceForComments(content);
            }
            this.mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        checkForNoContents();
    }

    /**
     * Replaces each standard gallery div with an empty placeholder div that native galleries are
     * later overlaid on. The non-greedy match stops at the first closing div, so the inner markup
     * must hold no nested div. Returns the content unchanged when no gallery is collected.
     */
    private String substituteGalleries(String content){
        Pattern pattern = Pattern.compile(
                Pattern.quote("<div class=\"texy-gallery-standard-content\">") + "(.*?)" + Pattern.quote("</div>"),
                Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);

        StringBuffer sb = new StringBuffer();
         while(matcher.find()){
             String extractedText = matcher.group(1);
             /* Parse the Xml out of the matched group from the original html using an Xml Pull Parser*/
            try {
                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                xmlFactoryObject.setNamespaceAware(false);
                XmlPullParser xpp = xmlFactoryObject.newPullParser();

                // The id continues from the list's current size, so the first gallery is
                // "android-gallery-1". The list is not cleared here, so a second call keeps
                // counting.
                ImageGallery img = new ImageGallery( "android-gallery-"+ (galleries.size()+1) );

                Picture pic = null;
                xpp.setInput(new StringReader(extractedText));
                int eventType = xpp.getEventType();

                // An img fills in the Picture created by the most recent a tag, so each thumbnail
                // must follow its link.
                int currentPictureIndex = -1;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        if (xpp.getName().equals("a")) {
                            pic = new Picture();
                            pic.setPicUrl(xpp.getAttributeValue(null, "href"));
                            img.addPicture(pic);
                            currentPictureIndex++;
                        }
                        if (xpp.getName().equals("img")) {
                            pic = img.getPicture(currentPictureIndex);

                            pic.setPicThumb(xpp.getAttributeValue(null, "src"));
                            pic.setPicTitle(xpp.getAttributeValue(null, "title"));
                            pic.setAuthor(xpp.getAttributeValue(null, "data-author"));
                        }
                    }
                    eventType = xpp.next();
                }

                galleries.add(img);

            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                // The gallery's markup stays in the page as it is, without a placeholder.
                continue;
            }
            try {
                // After the add above, galleries.size() equals the number in the ImageGallery id,
                // so the placeholder id matches it. The fixed 125px height reserves room for the
                // overlaid gallery.
                matcher.appendReplacement(sb, "<div id=\"android-gallery-" + (galleries.size()) + "\" class=\"texy-gallery-standard-content\" style=\"height: 125px; !important \"></div>");
            } catch(IndexOutOfBoundsException | IllegalArgumentException e){
                // Dropping every gallery makes the method return the original content.
                galleries.clear();
            }

        }

         matcher.appendTail(sb);

        return (galleries.size() > 0 )? sb.toString() : content;
    }

    private String addSpaceForComments(String content) {
        // The 100px spacer reserves room for the native comments section. The zero-height div with
        // id "comments" marks the end of the article.
        String newContent = content + "<div style=\"height: 100px; !important \">&nbsp;</div>";
        newContent += "<div id=\"comments\" style=\"height: 0px; !important background-color: black;\">&nbsp;</div>";

        return newContent;
    }

    /**
     * Add space for like view.
     * @param content page content
     * @return updated content.
     */
    private String addSpaceForLikeView(String content) {
        // Reserves 75px at the bottom for the native LikeView overlaid later.
        return content + "<div style=\"height: 75px; !important background-color: orange;\">&nbsp;</div>";
    }

    @Override
    public void checkForNoContents() {
        // Only hides the no-contents view; nothing here shows it again.
        if (!isEmpty) {
            hideNoContentsTextView();
        }
    }

    @Override
    protected View getViewToBeHidden() {
        return mWebView;
    }

    /**
     * Return actual webview.
     * @return actual used WebView.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Is page empty.
     * @param content page content
     * @return if page is empty or contains data.
     */
    private boolean isEmpty(String content) {
        isEmpty = ((content == null) || content.equals(""));
        return isEmpty;
    }

    public boolean isCompleteArticle() {
        return isCompleteArticle;
    }

    /**
     * Update the position of likeView according to the new webView height.
     * @param currentHeightValue    actual height of the WebView.
     */
    public void updateLikeViewPosition(int currentHeightValue) {

        // If the LikeView has not been added yet, only mPageHeight is updated.
        mPageHeight = currentHeightValue;
        float ratio = mActivity.getResources().getDisplayMetrics().density;
        // Top offset, for example: height 3000, density 2, comments height 400 gives 3000 - 350 -
        // 400 = 2250.
        int height = (int) (mPageHeight - (ratio * 175) - mArticlePage.getCommentsHeight());
        AbsoluteLayout.LayoutParams absLayoutParams =
                new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        0, height);
        if (mLikeView != null){
            mLikeView.setLayoutParams(absLayoutParams);

            Utils.logInformation("Updating likeView position " + currentHeightValue);
        }
    }

    /**
     * Update the position of comments according to the new webView height.
     * @param currentHeightValue    actual height of the WebView.
     */
    public void updateCommentsPosition(int currentHeightValue) {

        mPageHeight = currentHeightValue;
        float ratio = mActivity.getResources().getDisplayMetrics().density;
        // 125 dp rather than 175, so the comments section sits 50 density units below the
        // LikeView. Example: 3000 - 250 - 400 = 2350.
        int height = (int) (mPageHeight - (ratio * 125) - mArticlePage.getCommentsHeight());
        AbsoluteLayout.LayoutParams absLayoutParams =
                new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        0, height);
        if (mCommentsSection != null){
            mCommentsSection.setLayoutParams(absLayoutParams);

            Utils.logInformation("Updating comments position " + currentHeightValue);
        }
    }

    /**
     * Add newly create LikeView into the WebView using the pageHeight.
     * @param pageHeight    height of the actual webview.
     */
    public void addLikeView(int pageHeight) {
        mPageHeight = pageHeight;
        // Views can be added only on the UI thread. mPageHeight is read when the runnable runs, so
        // a later update changes the offset used.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float ratio = mActivity.getResources().getDisplayMetrics().density;
                int height = (int) (mPageHeight - (ratio * 175) - mArticlePage.getCommentsHeight());
                AbsoluteLayout.LayoutParams absLayoutParams =
                        new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                                0, height);
                mLikeView = new LikeView(mActivity);
                // Without an article the LikeView has no object id until updateLikeViewObjectId
                // runs.
                if (getArticle() != null) mLikeView.setObjectIdAndType(getArticle().getArticleURL(), LikeView.ObjectType.PAGE);
                mWebView.addView(mLikeView, absLayoutParams);
            }
        });

    }

    /**
     * Add newly created comments section with a loading progress spinner into the WebView using pageHeight.
     * @param pageHeight    height of the actual webview.
     */
    public void addCommentsView(int pageHeight) {
        mPageHeight = pageHeight;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float ratio = mActivity.getResources().getDisplayMetrics().density;
                int height = (int) (mPageHeight - (ratio * 125) - mArticlePage.getCommentsHeight());
                AbsoluteLayout.LayoutParams absLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                                0, height);
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                mCommentsSection = (LinearLayout) inflater.inflate(R.layout.l_article_comments, null);

                // The text and progress views are bound only here, when an article exists.
                // updateDiscussionCount and showLoadingProgressBar require this to have run.
                if (getArticle() != null){
                    articleCommentsTextView = (TextView) mCommentsSection.findViewById(R.id.article_comments_show_more);
                    articleCommentsProgress = (ProgressBar)mCommentsSection.findViewById(R.id.comments_progress);
                    articleCommentsTextView.setText(articleCommentsTextView.getText() + " ("+ getArticle().getDiscussionCount() + ")");
                    articleCommentsTextView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The discussion is requested only once, until
                            // setRequestForCommentsSent(false). Returning false leaves the touch
                            // unconsumed.
                            if (!isRequestForCommentsSent){
                                ((LorsaraActivity) mActivity).getArticleDiscussion(mArticlePage.getArticle().getDiscussionUrl(), mArticlePage.getPosition());
                                isRequestForCommentsSent = true;
                            }
                            return false;
                        }
                    });
                }


                mWebView.addView(mCommentsSection, absLayoutParams);
            }
        });

    }

    /**
     * Update object Id of the LikeView.
     */
    public void updateLikeViewObjectId() {
        if (mLikeView != null && getArticle() != null){
            Utils.logInformation("Like view Object id updated" + getArticle().getTitle());
            mLikeView.setObjectIdAndType(getArticle().getArticleURL(), LikeView.ObjectType.PAGE);
        }
    }

    /**
     * Return article for this page.
     * @return  article.
     */
    public Article getArticle() {
        return mArticlePage.getArticle();
    }

    /***
     * Add view into the webView using desired position.
     * @param value view to be added
     * @param position desired position of the view.
     */

    public void addViewIntoWebView(final View value, final int position) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbsoluteLayout.LayoutParams absLayoutParams =
                        new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                                0, position);
                mWebView.addView(value, absLayoutParams);
            }
        });
    }

    /***
     * Add view into the webView using desired position and height.
     * @param value view to be added
     * @param position desired position of the view.
     */

    public void addViewIntoWebView(final View value, final int position, final int height) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbsoluteLayout.LayoutParams absLayoutParams =
                        new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height,
                                0, mPageHeight + position);
                mWebView.addView(value, absLayoutParams);
            }
        });
    }

    /**
     * Extend webView with specific height.
     * @param value desired height.
     */

    public void extendWebViewWithComments(int value) {
        // Calls the page's addHeight script function with the converted size plus a 25 margin.
        mWebView.loadUrl("javascript:addHeight(" + (Utils.calculateRealSizeForWebView(mActivity, value) + 25) + ")");
        Utils.logInformation("Extending WebView: " + value);
    }

    /**
     * Ask the web page for the position of each gallery.
     */
    public void getGalleriesPosition(){
        int iteration = 0;
        for(ImageGallery currentGallery : galleries){
            // Passes a 0-based index, while the div ids are 1-based. The page is expected to
            // report back through setGalleryPosition with this index.
            mWebView.loadUrl("javascript:getGalleryPosition('" + currentGallery.getGalleryDivId() + "', " + iteration++ + ")");
        }
    }

    /**
     * Sets if the page is loading comments.
     * @param isLoadingComments flag
     */
    public void setLoadingComments(boolean isLoadingComments){
        mWebView.setLoadingComments(isLoadingComments);
    }

    /**
     * Update comments count.
     * @param size desired count.
     */
    public void updateDiscussionCount(int size){
        articleCommentsTextView.setVisibility(View.VISIBLE);
        articleCommentsProgress.setVisibility(View.GONE);
        articleCommentsTextView.setText(mActivity.getResources().getString(R.string.article_comments) + " ("+ size + ")");

    }

    /**
     * Show the loading progress bar instead of the text.
     */

    public void showLoadingProgressBar(){
        articleCommentsTextView.setVisibility(View.GONE);
        articleCommentsProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Set information about request for comments sent.
     * @param value flag.
     */

    public void setRequestForCommentsSent(boolean value){
        isRequestForCommentsSent = value;
    }

    public void removeAddedView() {
        // Removes every overlaid view: LikeView, comments section and galleries. The fields still
        // reference the removed views.
        mWebView.removeAllViews();
        mWebView.resetAddedValues();
    }

    /**
     * Add gallery component to the webView on the specific position.
     * @param galleryNumber currently getting added gallery.
     * @param positionY top of the gallery in the page.
     */
    public void addGalleryPosition(int galleryNumber, int positionY) {

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        EcoGallery gallery = (EcoGallery)inflater.inflate(R.layout.v_article_gallery, null);
        // galleryNumber must be a valid 0-based index into galleries, or get throws
        // IndexOutOfBoundsException.
        final ImageGallery currentGallery = galleries.get(galleryNumber);
        currentGallery.setGalleryComponent(mActivity, gallery);
        gallery.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mActivity, ArticleGalleryActivity.class);
                i.putExtra("gallery", currentGallery);
                i.putExtra ("imagePosition", position);
                mActivity.startActivity(i);
            }
        });
        // The float density is kept here, not truncated. For example, positionY 400 at density
        // 2.625 gives a 1050 px offset.
        final float ratio = mActivity.getResources().getDisplayMetrics().density;
        // This method is reached from the JavaScript bridge, so the view is added on the UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbsoluteLayout.LayoutParams absLayoutParams =
                        new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                                (int)(mActivity.getResources().getDimension(R.dimen.d120dp)), 0, (int)(positionY * ratio ));
                mWebView.addView(gallery, absLayoutParams);
            }
        });
    }
}
