package sk.lorsara.components.asyncactivity;

/**
 * Interface between framework and activity
 * 
 */
public interface AsyncActivityInterface
{
    /**
     * Executes before async task starts.
     * 
     * @param aat
     */
    public void ata_onPreExecute(AsyncActivityTask aat);

    /**
     * Executes after async task finishes.
     * 
     * @param aat
     */
    public void ata_onPostExecute(AsyncActivityTask aat, Object result);

    /**
     * Give you control to update UI. (Load images, etc.)
     * 
     * @param aat
     */
    public void progressUpdate(AsyncActivityTask aat, Object[] values);

}
