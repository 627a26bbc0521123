/*
 * A static wrapper over Picasso: initialize stores the application context and an optional logger,
 * then load hands each URL to Picasso for the target view, logging it first when debug logging is
 * on. load relies on initialize having run, because Picasso is given sContext.
 */
package sk.lorsara.components.webimageview;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads web images into image views, in the background and through Picasso's cache.
 */
public class ImageLoader {
    private static Context sContext;
    private static DebugLogger sLogger;

    public static void initialize(Context context, DebugLogger logger) {
        // The application context is kept so this static field holds no activity.
        sContext = context.getApplicationContext();
        sLogger = logger;
    }

    public static void load(String url, ImageView imageView) {
        if (sLogger != null && sLogger.isDebugEnabled()) {
            sLogger.logIfDebug("ImageLoader", "Loading %s", url);
        }
        Picasso.with(sContext).load(url).into(imageView);
    }
}
