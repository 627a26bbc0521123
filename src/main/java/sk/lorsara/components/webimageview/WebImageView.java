package sk.lorsara.components.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows the picture at a web address.
 */
public class WebImageView extends ImageView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at the URL; an empty URL clears the view.
     */
    public void setImageUrl(String url) {
        if (url == null || url.length() == 0) {
            setImageDrawable(null);
        } else {
            ImageLoader.load(url, this);
        }
    }
}
