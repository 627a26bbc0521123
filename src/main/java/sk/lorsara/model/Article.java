/*
 * Holds one article as plain fields with getters and setters. All dates are kept as strings, and
 * only getDatePublishedAsDate turns one into a Date. toString joins the id, title and publication
 * date with single spaces; any unset field prints as "null".
 */
package sk.lorsara.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Article {
    private String idArticle;
    private String title;
    /**
     * The three date fields are stored as received, as text with no parsing or checks.
     */
    private String dateModified;
    private String datePublished;
    private String dateUpdated;
    private String authorName;
    private String perex;
    private String text;
    private String shortText;
    private String iconURL;
    /**
     * The image URL that TitlePagePagerAdapter loads into each title page pager item.
     */
    private String bigImage;
    private String articleURL;
    /**
     * Stored as an int exactly as set; nothing here limits its values.
     */
    private int discussionEnabled;
    private String discussionUrl;
    /**
     * Stored as set; nothing here keeps it in step with any list of comments.
     */
    private int discussionCount;

    public String getIdArticle() {
        return idArticle;
    }

    public void setIdArticle(String idArticle) {
        this.idArticle = idArticle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    /**
     * Parses the date as DATETIME(date_published) returns it, e.g. "2015-03-05 14:05:00".
     * Returns null when the date is missing or in another form.
     */
    public Date getDatePublishedAsDate() {
        try {
            // A new formatter is built on each call, and it uses the default locale and time zone.
            // DateFormat.parse reads from the start of the string and may stop before the end, so
            // text after the seconds is ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datePublished);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPerex() {
        return perex;
    }

    public void setPerex(String perex) {
        this.perex = perex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getArticleURL() {
        return articleURL;
    }

    public void setArticleURL(String articleURL) {
        this.articleURL = articleURL;
    }

    public int getDiscussionEnabled() {
        return discussionEnabled;
    }

    public void setDiscussionEnabled(int discussionEnabled) {
        this.discussionEnabled = discussionEnabled;
    }

    public String getDiscussionUrl() {
        return discussionUrl;
    }

    public void setDiscussionUrl(String discussionUrl) {
        this.discussionUrl = discussionUrl;
    }

    public int getDiscussionCount() {
        return discussionCount;
    }

    public void setDiscussionCount(int discussionCount) {
        this.discussionCount = discussionCount;
    }

    @Override
    public String toString() {
        // Used for logging and debugging.
        return idArticle + " " + title + " " + datePublished;
    }
}
