/*
 * Shows media in a ViewPager inflated from the coverflow layout, with the pager adapter supplied
 * by the subclass.
 */
package at.lorvavik.medialib.media.view.cover;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import at.lorvavik.medialib.R;
import at.lorvavik.medialib.media.AbstractMediaFragment;
import at.lorvavik.medialib.media.AbstractMediaPagerAdapter;
import at.lorvavik.medialib.media.data.AbstractMedia;

/**
 * Fragment zum anzeigen der media als Cover
 */
public abstract class AbstractMediaFragmentCover<MEDIA extends AbstractMedia> extends
		AbstractMediaFragment<MEDIA> {

	protected AbstractMediaPagerAdapter<MEDIA> adapter;

	protected abstract AbstractMediaPagerAdapter<MEDIA> getAdapter(Context context);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.coverflow, container, false);

		ViewPager pager = (ViewPager) vg.findViewById(R.id.pager);
		pager.setAnimationCacheEnabled(true);
		// The adapter is built from the container's context, so this needs a non-null container.
		adapter = getAdapter(container.getContext());
		adapter.refresh(vg.getContext(), false);
		pager.setAdapter(adapter);

		// ViewPager keeps up to 10 pages on each side of the current one alive, so swiping through
		// nearby covers does not rebuild them.
		pager.setOffscreenPageLimit(10);
		return vg;
	}

	/**
	 * Reports true for every motion event, whatever its kind.
	 */
	@Override
	public boolean intercept(MotionEvent event) {
		return true;
	}
}
