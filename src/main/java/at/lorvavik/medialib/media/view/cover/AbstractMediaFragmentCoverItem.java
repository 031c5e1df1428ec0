/*
 * A page fragment that shows one media item, found by the position stored in its arguments,
 * through a subclass-supplied view creator. getArgs builds that bundle. onCreate reads the
 * position, or -1 without arguments, and resolves the item early. If building the view throws, a
 * plain text view showing id and name replaces it.
 */
package at.lorvavik.medialib.media.view.cover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.lorvavik.medialib.media.AbstractMediaViewCreator;
import at.lorvavik.medialib.media.data.AbstractMedia;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class AbstractMediaFragmentCoverItem<MEDIA extends AbstractMedia> extends
		SherlockFragment {

	private static final String POS_EXTRA = "pos_extra";
	protected AbstractMediaViewCreator<MEDIA> creator;

	protected static Bundle getArgs(int pos) {
		Bundle args = new Bundle();
		args.putInt(POS_EXTRA, pos);
		return args;
	}

	private int pos = -1;
	private MEDIA media = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pos = getArguments() != null ? getArguments().getInt(POS_EXTRA) : -1;
		getMedia();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;
		MEDIA media = getMedia();
		if (creator == null) {
			creator = getViewCreator();
		}
		try {
			view = creator.createView(null, container, media);
		} catch (Exception e) {
			try {
				// einfache textanzeige, falls die view nicht erstellt werden kann
				TextView tv = new TextView(container.getContext());
				// If media is null this throws as well, the error is swallowed and null is
				// returned as the view.
				tv.setText(String.format("%d. %s", media.getId(), media.getName()));
				view = tv;
			} catch (Exception e1) {

			}
		}
		return view;
	}

	public MEDIA getMedia() {
		// Only a non-null result is kept, so a missing item is looked up again on each call.
		if (media == null) {
			media = getMedia(pos);
		}
		return media;
	}

	public abstract AbstractMediaViewCreator<MEDIA> getViewCreator();

	public abstract MEDIA getMedia(int position);
}
