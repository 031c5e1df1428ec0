package at.lorvavik.medialib.media.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the full list and the displayed list side by side; without a filter subclass both hold the
 * same elements.
 */
public abstract class AbstractMediaData<MEDIA extends AbstractMedia> {
	protected List<MEDIA> filter = new ArrayList<MEDIA>();
	protected List<MEDIA> all = new ArrayList<MEDIA>();
	private IMediaDataChangedListener<MEDIA> listener;
	protected AbstractMediaTask<MEDIA> task;

	/**
	 * loescht alles
	 */
	public void clear() {
		all.clear();
		filter.clear();
		notifyDataSetChanged();
	}

	/**
	 * fuegt ein element hinzu
	 * 
	 * @param media
	 */
	public void add(MEDIA media) {
		all.add(media);
		filter.add(media);
		notifyDataSetChanged();
	}

	/**
	 * ersetzt alle Elemente durch die uebergebenen
	 * 
	 * @param medias
	 */
	public void addAll(List<MEDIA> medias) {
		all.clear();
		filter.clear();
		for (MEDIA media : medias) {
			all.add(media);
			filter.add(media);
		}
		notifyDataSetChanged();
	}

	public int getFilterCount() {
		return filter.size();
	}

	public int getCount() {
		return all.size();
	}

	/**
	 * setzt den listener
	 * 
	 * @param listener
	 */
	public void setListener(IMediaDataChangedListener<MEDIA> listener) {
		this.listener = listener;
	}

	/**
	 * informiert den listener, dass sich daten geändert haben
	 */
	protected void notifyDataSetChanged() {
		if (listener != null)
			listener.onMediaDataChanged();
	}

	/**
	 * laedt die Daten, wenn noch keine vorhanden sind oder force gesetzt ist
	 * 
	 * @param context
	 * @param force
	 *            daten werden zuerst neu geladen statt aus dem cache
	 */
	public void refresh(Context context, boolean force) {
		// Loads only when nothing is held yet or a reload is forced; a running task is cancelled
		// only when a new one starts.
		if (all.size() == 0 || force) {
			if (task != null)
				task.cancel(true);
			task = getTask(context, this, force);
			task.executeSafe();
		}
	}

	/**
	 * @return liefert den task zum laden der daten
	 */
	protected abstract AbstractMediaTask<MEDIA> getTask(Context context,
			AbstractMediaData<MEDIA> mediaData, boolean force);

	/**
	 * @param pos
	 * @return liefert ein item oder null, wenn es nicht gibt
	 */
	public MEDIA getItem(int pos) {
		// Any index outside the displayed list yields null instead of an exception.
		try {
			return filter.get(pos);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * sortiert die list
	 * 
	 * @param comparator
	 */
	public void sort(Comparator<MEDIA> comparator) {
		// Both lists are sorted so that the displayed order and the full order stay consistent.
		Collections.sort(filter, comparator);
		Collections.sort(all, comparator);
		notifyDataSetChanged();
	}

	/**
	 * Replaces only the first entry with the same id in the full list; the displayed list and
	 * listener are not touched.
	 */
	public void update(MEDIA media) {
		for (int m = 0; m < getCount(); m++) {
			MEDIA current = all.get(m);
			if (current.getId() == media.getId()) {
				all.set(m, media);
				break;
			}
		}
	}
}
