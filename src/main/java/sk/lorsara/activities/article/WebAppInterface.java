package sk.lorsara.activities.article;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import sk.lorsara.activities.misc.Utils;

/**
 * JavaScript Interface. Web pages call methods of this interface using the JavaScript object in the Js call.
 *
 * Use to return values and log information from WebView.
 *
 */
public class WebAppInterface {
    /**
     * Actual activity.
     */
    Activity mActivity;
    /**
     * Actual HTMLPage using the webView.
     */
    HTMLPage mHTMLPage;

    /** Instantiate the interface and set the context */
    WebAppInterface(Activity activity, HTMLPage parent) {
        mActivity = activity;
        mHTMLPage = parent;
    }

    /**
     * Function for webpage to call when finished loading.
     * @param height height returned from WebView
     */
    @JavascriptInterface
    public void onLoadCalled(int height) {
    }

    /**
     * Log desired message.
     * @param message information to be logged.
     */
    @JavascriptInterface
    public void log(String message) {
        Utils.logInformation(message);
    }

    /**
     * Add gallery on the desired position.
     * @param galleryNumber actual gallery number.
     * @param positionY top of the gallery in the webView.
     */
    @JavascriptInterface
    public void setGalleryPosition(int galleryNumber, int positionY){
        Utils.logInformation(galleryNumber + " " + positionY);
        mHTMLPage.addGalleryPosition(galleryNumber, positionY);
    }
}
