package sk.lorsara.components.webimageview;

/**
 * Enables logging from webimageview library into your app's log.
 * 
 */
public interface DebugLogger
{

    /**
     * Checks whether the debug mode is enabled.
     * 
     * @return Whether debug mode is enabled.
     */
    boolean isDebugEnabled();

    /**
     * Logs the supplied message.
     * 
     * @param tag
     * @param message
     * @param stuff
     */
    void logIfDebug(String tag, String message, Object... stuff);
}
