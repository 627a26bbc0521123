/*
 * Holds one gallery's pictures in insertion order, together with the id of the div it came from.
 * It is Serializable along with its Picture list, so it can be passed as an Intent extra.
 * setGalleryComponent backs an EcoGallery with an adapter over this same list, which it reads on
 * every call.
 */
package sk.lorsara.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

import us.feras.ecogallery.EcoGallery;

/**
 * A gallery found in an article's HTML. It is handed to ArticleGalleryActivity as an Intent extra.
 */
public class ImageGallery implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form matching while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String galleryDivId;
    /**
     * Every element must be Serializable for the gallery to go into an Intent; Picture is.
     */
    private ArrayList<Picture> pictures = new ArrayList<Picture>();

    public ImageGallery(String galleryDivId) {
        this.galleryDivId = galleryDivId;
    }

    public String getGalleryDivId() {
        return galleryDivId;
    }

    public void addPicture(Picture picture) {
        pictures.add(picture);
    }

    public Picture getPicture(int index) {
        return pictures.get(index);
    }

    public ArrayList<Picture> getPictures() {
        // Returns the internal list itself, so changes made through it change the gallery.
        return pictures;
    }

    /**
     * Fills the native gallery with the thumbnails of this gallery's pictures.
     */
    public void setGalleryComponent(final Activity activity, EcoGallery gallery) {
        gallery.setAdapter(new BaseAdapter() {
            public int getCount() {
                return pictures.size();
            }

            public Object getItem(int position) {
                return pictures.get(position);
            }

            public long getItemId(int position) {
                // The position serves as the id, so ids refer to the same picture only while the
                // list is not reordered.
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a fresh view, and Picasso loads the thumbnail into it in the
                // background.
                ImageView imageView = new ImageView(activity);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(activity).load(pictures.get(position).getPicThumb()).into(imageView);
                return imageView;
            }
        });
    }
}
