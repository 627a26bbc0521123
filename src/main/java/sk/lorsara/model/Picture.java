/*
 * One gallery picture as four strings. It is Serializable so an ImageGallery holding it can travel
 * in an Intent. ArticleGalleryActivity loads picUrl full size, and the adapter in ImageGallery
 * loads picThumb.
 */
package sk.lorsara.model;

import java.io.Serializable;

/**
 * One picture of an article gallery: the full size URL, its thumbnail, title and author.
 */
public class Picture implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form stable across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String picUrl;
    private String picThumb;
    private String picTitle;
    private String author;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicThumb() {
        return picThumb;
    }

    public void setPicThumb(String picThumb) {
        this.picThumb = picThumb;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
