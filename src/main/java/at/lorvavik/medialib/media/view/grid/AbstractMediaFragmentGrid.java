/*
 * Builds a media fragment that shows its items in a grid. onCreateView inflates the grid layout,
 * gets the adapter from the subclass through getAdapter, refreshes it, and wires the GridView with
 * that adapter and with this fragment as its click and long-click listener. getNumColumns picks
 * the column count, and onResume applies it again. onResume uses gridView, so it needs
 * onCreateView to have run first.
 */
package at.lorvavik.medialib.media.view.grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import at.lorvavik.medialib.R;
import at.lorvavik.medialib.media.AbstractMediaAdapter;
import at.lorvavik.medialib.media.AbstractMediaFragment;
import at.lorvavik.medialib.media.data.AbstractMedia;

/**
 * use layout/grid.xml for your view
 * @param <MEDIA>
 */
public abstract class AbstractMediaFragmentGrid<MEDIA extends AbstractMedia> extends AbstractMediaFragment<MEDIA> {
	protected GridView	gridView;
	
	/**
	 * These preference keys hold column counts as strings, because getNumColumns parses them with
	 * Integer.parseInt.
	 */
	public static final String NUM_LANDSCAPE = "grid_num_landscape";
	public static final String NUM_PORTRAIT = "grid_num_portrait";
	/**
	 * Matched in any case against the orientation string resource. Any other value counts as
	 * portrait.
	 */
	private static final String LANDSCAPE = "landscape";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.grid, container, false);
		// The adapter has to exist before setAdapter below. getAdapter is the subclass's hook for
		// supplying it.
		adapter = this.getAdapter(vg.getContext());
		adapter.refresh(vg.getContext(), false);
		gridView = (GridView) vg.findViewById(R.id.gridView);
		gridView.setNumColumns(getNumColumns(vg.getContext()));
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setFastScrollEnabled(true);

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setAdapter(adapter);	
		return vg;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on resume, so a column count changed in the preferences shows without
		// rebuilding the view.
		gridView.setNumColumns(getNumColumns(getActivity()));
	}

	protected int getNumColumns(Context context) {
		Resources res = context.getResources();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int val = res.getInteger(R.integer.grid_cols);
		// Orientation comes from a string resource, not from the live configuration.
		boolean isLandscape = res.getString(R.string.orientation).toLowerCase().equals(LANDSCAPE);
		// The resource value is both the default and the fallback. For example, with a resource
		// value of 3, a stored "5" gives 5 and a stored "x" makes parseInt throw, so 3 is kept.
		try {
			if (isLandscape) {
				val = Integer.parseInt(pref.getString(NUM_LANDSCAPE,  String.valueOf(val)));
			} else {
				val = Integer.parseInt(pref.getString(NUM_PORTRAIT, String.valueOf(val)));
			}
		} catch (Exception e) {
			// ignore invalid values and return default value
		}
		return val;
	}
	
	/**
	 * has to be overwritten to fit the specific media list
	 * @param context
	 * @return
	 */
	protected abstract AbstractMediaAdapter<MEDIA> getAdapter(Context context);
	

}
