package sk.lorsara.components.asyncactivity;

import android.os.AsyncTask;

import sk.lorsara.activities.TrackedActivity;

public abstract class AsyncActivity extends TrackedActivity
{

    /**
     * Start the task with the given listener
     * 
     * @param async
     *            the listener notified about the task's progress
     * @param task
     *            the task to run
     */
    public final AsyncTask<Object, Object, Object> ata_startAsyncTask(AsyncActivityInterface async,
            AsyncActivityTask task)
    {
        task.setListener(async);
        return task.execute();
    }

    public static final Object ata_checkResponse(Object o, Class<?> className, boolean nullOK)
            throws Exception
    {
        if (nullOK || o != null)
            if (o == null || className.isInstance(o))
                return o;
            else
            {
                if (Exception.class.isInstance(o))
                    throw (Exception) o;
                else
                    throw new Exception("Invalid response type. Expected "
                            + className.getName() + ", got " + o.getClass().getName());
            }
        else
            throw new Exception("null response");
    }

    public static final boolean ata_isRunning(AsyncTask<Object, Object, Object> lastTask)
    {
        return lastTask != null && lastTask.getStatus() != AsyncTask.Status.FINISHED;
    }

}
