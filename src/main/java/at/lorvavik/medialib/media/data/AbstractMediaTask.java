/*
 * Loads media for an AbstractMediaData in the background. onPreExecute signals loading start, and
 * doInBackground chooses between a fresh load and the cache. onPostExecute passes a non-null list
 * to the data object's addAll, then signals loading end. Subclasses implement loadData, loadCache
 * and saveCache; a null from loadData counts as a failure and triggers an error signal.
 */
package at.lorvavik.medialib.media.data;

import android.content.Context;

import at.lorvavik.dialog.util.MyAsyncTask;
import at.lorvavik.medialib.media.LoadingUtil;

import java.util.List;

public abstract class AbstractMediaTask<MEDIA extends AbstractMedia> extends
		MyAsyncTask<Void, List<MEDIA>, List<MEDIA>> {
	protected AbstractMediaData<MEDIA> mediaData;
	private Context context;
	protected boolean force = false;

	public AbstractMediaTask(Context context, AbstractMediaData<MEDIA> mediaData, boolean force) {
		super();
		this.context = context;
		this.mediaData = mediaData;
		this.force = force;
	}

	@Override
	protected void onPreExecute() {
		LoadingUtil.startLoading(context);
	}

	@Override
	public List<MEDIA> doInBackground(Void... params) {
		List<MEDIA> ret = null;
		// With force, the fresh load comes first, and a failure falls back to the cache. Without
		// force, the cache is used unless it is null or empty.
		if (force) {
			ret = loadData();
			if (ret == null) {
				sendError();
				ret = loadCache();
			} else {
				saveCache(ret);
				ret = loadCache();
			}
		} else {
			ret = loadCache();
			if (ret == null || ret.size() == 0) {
				ret = loadData();
				if (ret == null) {
					sendError();
				} else {
					saveCache(ret);
					ret = loadCache();
				}
			}
		}
		return ret;
	}

	@Override
	protected void onPostExecute(List<MEDIA> result) {
		if (result != null)
			mediaData.addAll(result);
		LoadingUtil.stopLoading(context);
	}

	protected abstract List<MEDIA> loadData();

	protected abstract List<MEDIA> loadCache();

	protected abstract void saveCache(List<MEDIA> ret);

	protected Context getContext() {
		return context;
	}

	protected void sendError() {
		LoadingUtil.errorLoading(context);
	}

}
