/*
 * Builds the list page of a media pager. onCreateView inflates a ListView, takes the adapter from
 * the subclass's getAdapter, refreshes it, and wires this fragment as click and long-click
 * listener before attaching the adapter.
 */
package at.lorvavik.medialib.media.view.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.lorvavik.medialib.R;
import at.lorvavik.medialib.media.AbstractMediaAdapter;
import at.lorvavik.medialib.media.AbstractMediaFragment;
import at.lorvavik.medialib.media.data.AbstractMedia;

/**
 * use layout/list.xml for your view
 * @param <MEDIA>
 */
public abstract class AbstractMediaFragmentList<MEDIA extends AbstractMedia> extends AbstractMediaFragment<MEDIA> {
	protected ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment returns the view and the framework adds it.
		listView = (ListView) inflater.inflate(R.layout.list, container, false);
		// Fills the inherited adapter field, so it stays null until the view is created.
		adapter = this.getAdapter(listView.getContext());
		adapter.refresh(listView.getContext(), false);
		// A transparent cache colour hint stops the list from painting a solid backdrop while it
		// scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFastScrollEnabled(true);

		// This fragment must implement both item listeners.
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapter);
		return listView;
	}

	/**
	 * has to be overwritten to fit the specific media list
	 * @param context
	 * @return
	 */
	protected abstract AbstractMediaAdapter<MEDIA> getAdapter(Context context);

}
