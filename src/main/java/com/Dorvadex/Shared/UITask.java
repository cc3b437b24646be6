/*
 * Runs doBackgroundTask on AsyncTask's worker thread, then doPostExecuteTask on the UI thread once
 * it returns; neither takes parameters nor passes a result.
 */
package com.Dorvadex.Shared;

import android.os.AsyncTask;

public abstract class UITask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        doBackgroundTask();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        doPostExecuteTask();
    }

    protected abstract void doBackgroundTask();

    protected abstract void doPostExecuteTask();
}
