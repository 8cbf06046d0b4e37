package king.james.bible.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * AsyncTask whose work is doExecute; the result or the exception it threw goes to the callback
 * handler on the UI thread. A cancelled task calls neither.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Both methods run on the UI thread from onPostExecute, and a finished task calls exactly one
     * of them.
     */
    public interface OnCallbackHandler<T> {
        void onSuccess(T result);

        void onError(Exception exception);
    }

    private OnCallbackHandler<Result> onCallbackHandler;
    private Exception exception;

    /**
     * The handler may be null: a task without one just does its work.
     */
    public BaseTask(Context context, OnCallbackHandler<Result> onCallbackHandler) {
        this.onCallbackHandler = onCallbackHandler;
    }

    protected abstract Result doExecute(Params... params) throws Exception;

    @Override
    protected Result doInBackground(Params... params) {
        try {
            return doExecute(params);
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            // Kept for onPostExecute, which runs after this on the UI thread; a null result alone
            // could not tell a failure from a task that returns null.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (onCallbackHandler == null) {
            return;
        }
        // The exception decides: a failed task reports onError, never onSuccess with its null
        // result.
        if (exception != null) {
            onCallbackHandler.onError(exception);
        } else {
            onCallbackHandler.onSuccess(result);
        }
    }

    /**
     * Runs on the thread pool, so a search and a hint lookup do not wait for each other.
     */
    @SafeVarargs
    public final void executeAsyncTask(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
