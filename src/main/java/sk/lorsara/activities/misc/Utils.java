package sk.lorsara.activities.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import com.gemius.sdk.MobilePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.model.CommentAuthor;
import sk.prosoft.lorsara.R;

/**
 * Helpers shared by the activities and pages.
 */
public class Utils {
    private static final String TAG = "Lorsara";

    private static final String[] MONTHS = { "Január", "Február", "Marec", "Apríl", "Máj", "Jún", "Júl",
            "August", "September", "Október", "November", "December" };

    /**
     * Links that ArticleWebViewClient always opens in the browser.
     */
    public static final List<String> ALLOWED_URLS = Collections.emptyList();

    /**
     * Result of the last validateNetworkConnectivity call.
     */
    public static boolean isConnected = false;

    public static void logInformation(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Tells whether a network is connected. Without one, a LorsaraActivity shows its no-internet
     * alert.
     */
    public static boolean validateNetworkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        isConnected = info != null && info.isConnected();
        if (!isConnected && context instanceof LorsaraActivity) {
            ((LorsaraActivity) context).showNoInternetConnectionAlert((Activity) context);
        }
        return isConnected;
    }

    public static void changeHeaderTitleSection(Activity activity, String title) {
        ((TextView) activity.findViewById(R.id.header_title)).setText(title);
    }

    /**
     * Shows the application's name in the header.
     */
    public static void changeHeaderTitleDefault(Activity activity, boolean isTitlePage) {
        changeHeaderTitleSection(activity, activity.getString(R.string.app_name));
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Returns the author with the given id, or an empty author when the list has none.
     */
    public static CommentAuthor getAuthor(String authorId, ArrayList<CommentAuthor> authors) {
        for (CommentAuthor author : authors) {
            if (author.getAuthorId() != null && author.getAuthorId().equals(authorId)) {
                return author;
            }
        }
        return new CommentAuthor();
    }

    /**
     * @param month 0-based month, as Calendar.MONTH gives it
     * @return the Slovak name of the month
     */
    public static String getMonth(int month) {
        return MONTHS[month];
    }

    /**
     * Converts a height in screen pixels into the CSS pixels of a WebView page.
     */
    public static int calculateRealSizeForWebView(Context context, int pixels) {
        return convertPxToDp(context, pixels);
    }

    public static int convertPxToDp(Context context, int pixels) {
        return (int) (pixels / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Counts a page view of the article through the hit-counting service.
     */
    public static void sendGemiusHit(Context context, String identifier, String articleId) {
        Intent intent = new Intent(context, MobilePlugin.class);
        intent.putExtra(MobilePlugin.IDENTIFIER, identifier);
        intent.putExtra(MobilePlugin.EXTRAPARAMS, articleId);
        intent.putExtra(MobilePlugin.HITTYPE, MobilePlugin.PVTYPE_FULL);
        context.startService(intent);
    }

    /**
     * Views and hits are only logged: the app has no analytics service.
     */
    public static void trackView(Context context, String view) {
        logInformation("Tracking view: " + view);
    }

    public static void trackHit(Context context, String category, String action) {
        logInformation("Tracking hit: " + category + " - " + action);
    }
}
