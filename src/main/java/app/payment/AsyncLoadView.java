/*
 * Runs a subclass's loading work off the UI thread. display creates a fresh LoadTask and executes
 * it: onPreExecute sets loading to true, doInBackground calls loadInBackground on a worker thread,
 * and onPostExecute calls onLoadFinished and then clears loading on the UI thread.
 */
package app.payment;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

public abstract class AsyncLoadView extends RowView {

    protected Context context;
    protected boolean loading = false;

    public AsyncLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    protected abstract void loadInBackground();

    protected abstract void onLoadStart();

    protected abstract void onLoadFinished();


    public final void display() {

        // Each call replaces task with a new instance, because an AsyncTask can be executed only
        // once.
        this.task = new LoadTask();
        this.task.execute();
    }

    private LoadTask task;

    public final class LoadTask extends AsyncTask<Void, Void, Void> {

        private AsyncLoadView view = AsyncLoadView.this;

        protected LoadTask() {
        }

        @Override
        protected final Void doInBackground(Void... params) {
            // Perform background work.
            view.loadInBackground();

            return null;
        }

        @Override
        protected final void onPreExecute() {
            view.loading = true;
        }

        @Override
        protected final void onPostExecute(Void infos) {
            // Notify that loading has finished.
            view.onLoadFinished();
            view.loading = false;
        }
    }
}
