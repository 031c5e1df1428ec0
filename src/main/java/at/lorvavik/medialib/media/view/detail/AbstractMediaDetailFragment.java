/*
 * Fragment showing one media item named by an id in its arguments. onCreate enables its options
 * menu and sets the id. Setting the id immediately shows the cached item and then asks the
 * subclass for a fresh load.
 */
package at.lorvavik.medialib.media.view.detail;

import android.os.Bundle;

import at.lorvavik.medialib.media.data.AbstractMedia;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class AbstractMediaDetailFragment<MEDIA extends AbstractMedia> extends
		SherlockFragment {

	private String mediaId = "";
	private static final String ID_EXTRA = "id_extra";

	protected static Bundle getArgs(String id) {
		Bundle args = new Bundle();
		args.putString(ID_EXTRA, id);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setMediaId(getArguments() != null ? getArguments().getString(ID_EXTRA) : "");
	}

	protected abstract MEDIA loadCache(String id);

	protected abstract void loadData(String id);

	protected void refresh(String id) {
		// Null or empty ids skip loading entirely, so refresh(MEDIA) is never called for a
		// fragment without an id.
		if (id != null && !id.equals("")) {
			MEDIA media = loadCache(id);
			refresh(media);
			loadData(id);
		}
	}

	public abstract void refresh(MEDIA media);

	public String getMediaId() {
		return mediaId;
	}

	/**
	 * setzt die id und laedt die daten neu
	 * 
	 * @param id
	 *            vom media
	 */
	protected void setMediaId(String id) {
		this.mediaId = id;
		refresh(this.mediaId);
	}
}
