package sk.lorsara.components.asyncactivity;

import android.os.AsyncTask;

/**
 * Class for adding AsyncTask to an Activity. It just provide some more structure around
 * AsyncTask. For the usage look at {@link AsyncActivity}.
 * 
 */
public abstract class AsyncActivityTask extends AsyncTask<Object, Object, Object>
{

    /**
     * Data fields
     */
    private AsyncActivityInterface mListener;
    /**
     * You'll need to set this field so we pass it to {@link AsyncActivityInterface}
     * implementation
     */
    protected Object mResult;

    protected void setListener(AsyncActivityInterface async)
    {
        mListener = async;
    }

    /**
     *Executes before Task starts.
     */
    protected abstract void preExecute();

    /**
     *The main task runs this method. You need to override it and implement all functionality
     * here.
     */
    @Override
    protected abstract Object doInBackground(Object... params);

    @Override
    protected final void onPreExecute()
    {
        mListener.ata_onPreExecute(this);
        preExecute();
    }

    /**
     * Executes after the task finishes.
     */
    protected abstract void postExecute(Object result);

    @Override
    protected final void onPostExecute(Object result)
    {
        mListener.ata_onPostExecute(this, mResult);
        postExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Object... values)
    {
        mListener.progressUpdate(this, values);
    }

    protected final void setResult(Object result)
    {
        mResult = result;
    }
}
