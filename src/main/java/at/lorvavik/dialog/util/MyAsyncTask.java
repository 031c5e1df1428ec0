package at.lorvavik.dialog.util;

import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask that runs on the thread pool from API 11 on, where plain execute would queue every
 * task of the app on one serial thread.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public AsyncTask<Params, Progress, Result> executeSafe(Params... params) {
		// executeOnExecutor exists only from API 11; older versions fall back to plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		return execute(params);
	}
}
