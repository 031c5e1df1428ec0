/*
 * Keeps every item in all and rebuilds the visible list by passing all through the subclass's
 * filter after each add or replace, then notifies the listener.
 */
package at.lorvavik.medialib.media.data;

import java.util.List;

public abstract class AbstractMediaFilterData<MEDIA extends AbstractMedia>
		extends AbstractMediaData<MEDIA> {

	public abstract AbstractMediaFilter<MEDIA> getMediaFilter();

	public void add(MEDIA media) {
		all.add(media);
		filter();
	}

	public void addAll(List<MEDIA> medias) {
		all.clear();
		filter.clear();
		for (MEDIA media : medias) {
			all.add(media);
		}
		filter();
	}

	public void filter() {
		filter.clear();
		filter = getMediaFilter().filter(all);
		notifyDataSetChanged();
	}
}
